/*
 * Shows the second wizard step, which scans each selected catalog in the background for XMP-filter
 * record fields that are missing or are not yet written on save, and logs progress in a disabled
 * list. initData starts a worker that reads the catalog list from the wizard data and fills a map
 * from each catalog to the field entries that need work. The worker appends messages through the
 * event dispatch thread, and finished() clears the scanning flag and revalidates the wizard. store
 * then hands that map to the next step under the ID_FIELDS key.
 */
package com.norridex.cumulus.ejp.preparecatalog.xmppanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.PrepareCatalogForXMP;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class AHSChangeDescriptor extends DefaultWizardPanel {

	/**
	 * List model whose add takes only strings, so every row shown is a message.
	 */
	private static class MyListModel extends DefaultListModel {
		public void add(String message) {
			super.addElement(message);
		}
	}

	private JList list;
	private WizardManager wizardManager;
	/**
	 * Starts true, so next and previous stay disabled until the first scan has run; allowNext and
	 * allowPrevious return its negation.
	 */
	private boolean scanning = true;
	private MultiItemCollection multiItemCollection;
	private MyListModel dataModel;
	/**
	 * Only catalogs with at least one field to add or update get a key. store hands out this same
	 * map object, so a later initData clear also empties what was stored.
	 */
	private Map<Catalog, List<FieldListEntry>> catalog2fieldListEntriesToAdd;

	public AHSChangeDescriptor(final WizardManager wizardManager, final MultiItemCollection multiItemCollection) {
        super();
		this.multiItemCollection = multiItemCollection;
		this.wizardManager = wizardManager;
		catalog2fieldListEntriesToAdd = new HashMap<Catalog, List<FieldListEntry>>();
        initComponents();
	}

	public void initComponents() {
		setLayout(new BorderLayout());
		JPanel content = new JPanel(new GridBagLayout());

		dataModel = new MyListModel();
		// Placeholder row, removed when initData clears the model.
		dataModel.add(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.pleasewait.label"));
		list = new JList(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		// Disabled so the list only displays progress and takes no selection.
		list.setEnabled(false);
		content.add(new JScrollPane(list),
			new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

		add(content, BorderLayout.CENTER);
	}

	public boolean allowNext() {
		return !scanning;
	}

	public boolean allowPrevious() {
		return !scanning;
	}

	public String getTitleDescription() {
		return bundleHelper.getStringFromBundle("preparexmp.changedescriptor.title.description.label");
	}

	public String getTitleHeader() {
		return bundleHelper.getStringFromBundle("preparexmp.changedescriptor.title.header.label");
	}

	public void initData(final WizardManager wizardManager, final Map data) {
		scanning = true;
		// Resetting both lets each entry into this step rescan from scratch instead of appending
		// to an earlier result.
		catalog2fieldListEntriesToAdd.clear();
		dataModel.clear();
		SwingWorker swingWorker = new SwingWorker() {
	
			public Object construct() {
				RegistryManager registryManager = RegistryManager.getInstance();
				ModuleRegistry moduleRegistry = registryManager.getNativeModuleRegistry();
				// All record fields the native module registry offers for this session; only those
				// owned by the XMP filter module are considered below.
				FieldList fieldList = moduleRegistry.getAvailableRecordFields(multiItemCollection.getCumulusSession());

				// Expects a list of Catalog objects put into the wizard data by an earlier step.
				List catalogs = (List) data.get("DATA_ID_CATALOG_LIST");
				for (Object catalogObject : catalogs) {
					Catalog catalog = (Catalog) catalogObject;
					appendMessage(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.scanning", false, new Object[]{catalog.getName()}));
					List<FieldListEntry> fields = new ArrayList<FieldListEntry>();

					CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
					CatalogFieldList catalogFieldList = catalogSettingsRoot.getCatalogRecordFieldList();

					int c = fieldList.countFieldListEntries();
					for (int j = 0; j < c; j++) {
						FieldListEntry listEntry = fieldList.getFieldListEntry(j);
						if (listEntry.getModuleClassUID().equals(PrepareCatalogForXMP.XMP_FILTER_GUID)) {
							GUID guid = listEntry.getFieldUID();
							// Catalog fields are looked up by the GUID's string form; null means
							// the catalog lacks this field.
							CatalogField catalogField = catalogFieldList.getCatalogField(guid.toString());
							if (catalogField == null) {
								fields.add(listEntry);
								appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.changedescriptor.fieldmissing",
															false,
															new Object[] { listEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())) }));
							} else if (updateNecessary(catalogField)) {
								fields.add(listEntry);
								appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.changedescriptor.fieldupdated",
															false,
															new Object[] { listEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())) }));
							}
						}
					}
					// Catalogs with nothing to change are left out of the map, so the work step
					// never touches them.
					if (!fields.isEmpty()) {
						catalog2fieldListEntriesToAdd.put(catalog, fields);
					} else {
						appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.changedescriptor.nofieldmissing"));
					}
				}
				appendMessage(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.done"));
				return null;
			}

			public void finished() {
				// Unlocks next and previous once every catalog has been scanned.
				scanning = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
	}

	/**
	 * True when the field is neither the file format nor the thumbnail field, and it is either not
	 * written on save or not user-editable. For example, whenSaving true with userEditable false
	 * gives true, so the field is listed; both true gives false, so it is skipped.
	 */
	private boolean updateNecessary(CatalogField catalogField) {
		return !catalogField.getGUID().equals(PrepareCatalogForXMP.GUID_FILE_FORMAT) && !catalogField.getGUID().equals(PrepareCatalogForXMP.GUID_THUMBNAIL)
				&& (!catalogField.getWhenSaving() || !catalogField.isUserEditable());
	}

	private void appendMessage(final String message) {
		// Called from the worker, so the model change and scroll are queued onto the event
		// dispatch thread as Swing requires. After the add, the newest row sits at size minus one,
		// and that row is scrolled into view.
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				dataModel.add(message);
				list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
			}
		});
	}

	public void store(Map data) {
		// Passes the map itself under the key the work step reads.
		data.put("ID_FIELDS", catalog2fieldListEntriesToAdd);
	}

	public String getNextButtonLabel() {
		// Labelled start because the step after this one applies the changes.
		return bundleHelper.getStringFromBundle("preparexmp.defaults.start");
	}

	/**
	 * Draws each entry as its string text, or as an icon alone for an Icon value, using the list's
	 * colours, font and orientation.
	 */
	private class ListCellRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setComponentOrientation(list.getComponentOrientation());
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			if (value instanceof Icon) {
				setIcon((Icon) value);
				setText("");
			} else {
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}
			setFont(list.getFont());
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
			return this;
		}

	}

}
