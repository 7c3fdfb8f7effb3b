/*
 * Shows a progress log while it checks each selected catalog for EXIF module fields that the
 * catalog does not have yet. initData reads the Object array stored under "ID_CATALOGS". It then
 * scans in a SwingWorker and posts one message per catalog and per missing field through
 * appendMessage. It collects the missing FieldListEntry objects per catalog in
 * catalog2fieldListEntriesToAdd. store publishes that map under "ID_FIELDS". The scanning flag
 * keeps Next and Previous disabled from the start of initData until the worker's finished callback
 * clears it.
 */
package com.norridex.cumulus.ejp.preparecatalog.exifpanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.PrepareCatalogForEXIF;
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

import org.apache.log4j.Logger;

/**
 * Scans the selected catalogs for EXIF fields they are missing.
 */
public class CatalogChangesScannerPanel extends DefaultWizardPanel
{
	private static final Logger log = Logging.getLogger(CatalogChangesScannerPanel.class);

	private JList list;
	private WizardManager wizardManager;
	/**
	 * Starts true, so navigation stays blocked before the first scan has run. initData sets it to
	 * true again on every rescan.
	 */
	private boolean scanning = true;
	private JPanel content;
	private MultiItemCollection multiItemCollection;
	private MyListModel dataModel;
	/**
	 * Holds only catalogs with at least one missing field, each mapped to its missing entries in
	 * the order the registry lists them. store hands over this same instance, so the clear in the
	 * next initData also empties whatever was stored before.
	 */
	private Map<Catalog, List<FieldListEntry>> catalog2fieldListEntriesToAdd;

	/**
	 * @param wizardManager      the wizard manager
	 * @param multiItemCollection the multi item collection
	 */
	public CatalogChangesScannerPanel(WizardManager wizardManager, MultiItemCollection multiItemCollection)
	{
		this.multiItemCollection = multiItemCollection;
		this.wizardManager = wizardManager;

		catalog2fieldListEntriesToAdd = new HashMap<>();

		initComponents();
	}

	/**
	 * Initializes this component
	 */
	public void initComponents()
	{
		setLayout(new BorderLayout());
		content = new JPanel(new GridBagLayout());
		dataModel = new MyListModel();
		// A placeholder row that stays visible until initData clears the model.
		dataModel.add(bundleHelper.getStringFromBundle("prepareexif.changedescriptor.pleasewait.label"));
		list = new JList<>(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		// The list is a read-only progress log, so user interaction with it is turned off.
		list.setEnabled(false);

		content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

		add(content, BorderLayout.CENTER);
	}

	@Override
	public boolean allowNext()
	{
		return !scanning;
	}

	@Override
	public boolean allowPrevious()
	{
		return !scanning;
	}

	@Override
	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("prepareexif.changedescriptor.title.description.label");
	}

	@Override
	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("prepareexif.changedescriptor.title.header.label");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initData(final WizardManager wizardManager, final Map data)
	{
		// Resets all scan state first, so returning to this page rebuilds the result from scratch
		// instead of appending to the previous run.
		scanning = true;
		catalog2fieldListEntriesToAdd.clear();

		//clears the list
		dataModel.clear();

		// construct does the whole scan and finished re-enables navigation. The model is never
		// touched directly from construct; every row goes through appendMessage.
		SwingWorker swingWorker = new SwingWorker()
		{
			@Override
			public Object construct()
			{
				// get module registry
				RegistryManager registryManager = RegistryManager.getInstance();
				ModuleRegistry moduleRegistry = registryManager.getNativeModuleRegistry();

				//the cumulus fields that the native modules have
				FieldList fieldList = moduleRegistry.getAvailableRecordFields(multiItemCollection.getCumulusSession());

				// Expects the array that CatalogSelector.store puts under "ID_CATALOGS". An empty
				// selection skips the loop, and only the final done message appears.
				Object catalogs[] = (Object[]) data.get("ID_CATALOGS");
				//for every catalog check for the fields we want to use
				for (Object catalogObject : catalogs)
				{
					Catalog catalog = (Catalog) catalogObject;

					appendMessage(bundleHelper.getStringFromBundle("prepareexif.changedescriptor.scanning", false, new Object[]{catalog.getName()}));

					List<FieldListEntry> fields = new ArrayList<>();
					CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
					CatalogFieldList catalogFieldList = catalogSettingsRoot.getCatalogRecordFieldList();
					// Walks every record field the native modules offer for this session, not only
					// the EXIF ones, and filters them in the loop.
					int c = fieldList.countFieldListEntries();
					for (int j = 0; j < c; j++)
					{
						FieldListEntry listEntry = fieldList.getFieldListEntry(j);
						// Only fields whose module class UID is
						// PrepareCatalogForEXIF.EXIF_FILTER_GUID count. Fields of other modules
						// are never reported or added.
						if (listEntry.getModuleClassUID().equals(PrepareCatalogForEXIF.EXIF_FILTER_GUID))
						{
							GUID guid = listEntry.getFieldUID();
							// Catalog fields are looked up by the GUID's string form, and null
							// means the catalog lacks the field. For example, if the EXIF module
							// offers three fields and the catalog already has one, two entries
							// land in fields.
							CatalogField catalogField = catalogFieldList.getCatalogField(guid.toString());
							if (catalogField == null)
							{
								//field is missing
								fields.add(listEntry);
								// The ten leading spaces indent field rows under their catalog's
								// "scanning" row.
								appendMessage("          " + bundleHelper.getStringFromBundle("prepareexif.changedescriptor.fieldmissing", false, new Object[]{listEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault()))}));
							}//endif
						}//endif - check for EXIF-module
					}//endloop - fields

					// A catalog with nothing missing is left out of the map, so the work step
					// never opens or saves it.
					if (!fields.isEmpty())
					{
						catalog2fieldListEntriesToAdd.put(catalog, fields);
					}
					else
					{
						appendMessage("          " + bundleHelper.getStringFromBundle("prepareexif.changedescriptor.nofieldmissing"));
					}//endif
				}//endloop - catalogs

				appendMessage(bundleHelper.getStringFromBundle("prepareexif.changedescriptor.done"));

				return null;
			}//endmethod

			@Override
			public void finished()
			{
				// Clears the flag and asks the wizard manager to revalidate, so allowNext and
				// allowPrevious are queried again.
				scanning = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
	}

	/**
	 * Adds a message to the listpanel and makes sure that the newest message is visible
	 *
	 * @param message The message to append
	 */
	private void appendMessage(final String message)
	{
		// Wraps the model update in a Runnable for invokeLaterOnEventDispatchThread, because
		// construct calls this from the worker.
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				dataModel.add(message);
				// Scrolls to the cell bounds of the last index, which is the row just added, so
				// the newest message stays in view.
				list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
			}
		});
	}

	/**
	 * Stores the data given by the user in this wizardpanel
	 *
	 * @param data the context
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void store(Map data)
	{
		// Stores the map itself, not a copy, so the work panel sees exactly the entries this scan
		// collected.
		data.put("ID_FIELDS", catalog2fieldListEntriesToAdd);
	}

	@Override
	public String getNextButtonLabel()
	{
		return bundleHelper.getStringFromBundle("prepareexif.defaults.start");
	}

	/**
	 * Specialized DefaultListModel
	 */
	private static class MyListModel extends DefaultListModel
	{
		/**
		 * <p>Create a new instance of MyListModel</p>
		 */
		public MyListModel()
		{
		}

		/**
		 * Appends a message to the model
		 *
		 * @param message The string to add
		 */
		public void add(String message)
		{
			// Delegates to addElement, which appends the row at the end and notifies the list.
			super.addElement(message);
		}
	}//endclass

	/**
	 * Renders each row like DefaultListCellRenderer does. The list's selection or normal colours
	 * and font apply, an Icon value is shown as an icon with no text, and any other value is shown
	 * through toString with null as empty text. The focus highlight border appears only on the
	 * focused cell.
	 */
	private class ListCellRenderer extends DefaultListCellRenderer
	{
		/**
		 * <p>Create a new instance of ListCellRenderer</p>
		 */
		public ListCellRenderer()
		{
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setComponentOrientation(list.getComponentOrientation());

			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			if (value instanceof Icon)
			{
				setIcon((Icon) value);
				setText("");
			}
			else
			{
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}

			setFont(list.getFont());

			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

			return this;
		}
	}
}
