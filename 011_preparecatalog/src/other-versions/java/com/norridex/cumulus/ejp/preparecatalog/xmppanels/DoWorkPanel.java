/*
 * Runs the final wizard step, which applies the changes found by the scan step and reports
 * progress in a disabled list. initData starts a background worker that goes through each catalog
 * in the ID_FIELDS map, creates or adjusts each listed field through createField, and saves that
 * catalog's settings. The worker then turns on writing metadata to assets for each asset handling
 * set named in DATA_ID_AHS_LIST and saves the server preferences once. Messages reach the list
 * through the event dispatch thread, and finished() clears the working flag so the close button
 * unlocks. The close action hides and disposes the wizard dialog.
 */
package com.norridex.cumulus.ejp.preparecatalog.xmppanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.PrepareCatalogForXMP;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.AssetHandlingSetList;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class DoWorkPanel extends DefaultWizardPanel {

	private static final Logger log = Logging.getLogger(DoWorkPanel.class);

	private static class MyListModel extends DefaultListModel {
		public void add(final String message) {
			super.addElement(message);
		}
	}

	private JList list;
	private WizardManager wizardManager;
	/**
	 * True while the worker runs; allowNext returns its negation.
	 */
	private boolean working = true;
	private MultiItemCollection multiItemCollection;
	private MyListModel dataModel;
	/**
	 * Decides which field types get sorted and contains indexes when a field is created.
	 */
	private FieldTypesHelper fieldTypesHelper;

	public DoWorkPanel(final WizardManager wizardManager, final MultiItemCollection multiItemCollection) {
        super();
		this.multiItemCollection = multiItemCollection;
		this.wizardManager = wizardManager;
		fieldTypesHelper = FieldTypesHelper.getInstance(getClass().getClassLoader());
        initComponents();
	}

	public void initComponents() {
		setLayout(new BorderLayout());
		JPanel content = new JPanel(new GridBagLayout());

		dataModel = new MyListModel();
		// Stays as the first row, since initData does not clear the model.
		dataModel.add(bundleHelper.getStringFromBundle("preparexmp.dowork.pleasewait.label"));
		list = new JList(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		list.setEnabled(false);
		content.add(new JScrollPane(list),
			new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		
		add(content, BorderLayout.CENTER);
	}

	public boolean allowNext() {
		return !working;
	}

	public boolean allowPrevious() {
		// Always false, like allowCancel, so once this step is shown the only way out is the close
		// button after the work ends.
		return false;
	}

	public boolean allowCancel() {
		return false;
	}

	public String getNextButtonLabel() {
		return bundleHelper.getStringFromBundle("preparexmp.defaults.close");
	}

	public Action getNextAction() {
		// Closing replaces advancing: the dialog is hidden and disposed rather than moved on to
		// another panel.
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				wizardManager.getWizardDialog().setVisible(false);
				wizardManager.getWizardDialog().dispose();
			}
		};
	}

	public void store(final Map data) {
		// Nothing to do, as there is no more wizard panel
	}

	public String getTitleDescription() {
		return bundleHelper.getStringFromBundle("preparexmp.dowork.title.description.label");
	}

	public String getTitleHeader() {
		return bundleHelper.getStringFromBundle("preparexmp.dowork.title.header.label");
	}

	public void initData(final WizardManager wizardManager, final Map data) {
		// Keeps close disabled until finished() runs.
		working = true;
		SwingWorker swingWorker = new SwingWorker() {

			public Object construct() {
				// Output Fields and update
				Map dataMap = (Map) data.get("ID_FIELDS");
				for (Object entryObject : dataMap.entrySet()) {
					Map.Entry entry = (Map.Entry) entryObject;
					// For each catalog
					Catalog catalog = (Catalog) entry.getKey();
					CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
					CatalogFieldList catalogFieldList = catalogSettingsRoot.getCatalogRecordFieldList();
					List fieldsToAdd = (List) entry.getValue();
					appendMessage(DoWorkPanel.bundleHelper.getStringFromBundle("preparexmp.dowork.updatingcatalog",
										false,
										new Object[] { catalog.getName() }));
					// For each FieldListEntry to add or update
					Iterator fieldIterator = fieldsToAdd.iterator();
					while (fieldIterator.hasNext()) {
						FieldListEntry fieldListEntry = (FieldListEntry) fieldIterator.next();
						// createField returns true only for a newly created field, so an existing
						// field that only had its flags changed gets the updated message.
						if (createField(fieldListEntry, catalogFieldList)) {
							DoWorkPanel.this.appendMessage("          " + DoWorkPanel.bundleHelper.getStringFromBundle("preparexmp.dowork.fieldadded", 
																	false, 
																	new Object[] {fieldListEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault()))} ));
						} else {
							// The message is confusing, but, at least, something is reported for output
							DoWorkPanel.this.appendMessage("          " + DoWorkPanel.bundleHelper.getStringFromBundle("preparexmp.dowork.fieldupdated", 
																	false, 
																	new Object[] {fieldListEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault()))} ));
						}
					}
					// Store catalog
					appendMessage(DoWorkPanel.bundleHelper.getStringFromBundle("preparexmp.dowork.savingcatalog"));
					try {
						// Saved once per catalog after all of its fields. A failure is logged and
						// shown, and the loop goes on to the next catalog and then to the asset
						// handling sets.
						catalogSettingsRoot.save();
					} catch (Throwable e) {
						DoWorkPanel.log.error(e.getMessage(), e);
						String err = e.getLocalizedMessage();
						// Falls back to the plain message when the localized one is empty.
						if (Str.isEmpty(err)) { err = e.getMessage(); }
						DoWorkPanel.this.appendMessage(DoWorkPanel.bundleHelper.getStringFromBundle("preparexmp.dowork.error", 
								false, new Object[] { err }));
					}
				}
				// Names, as strings, of the asset handling sets chosen earlier.
				List assetSetsToModify = (List) data.get("DATA_ID_AHS_LIST");
				ServerRoot serverRoot = (ServerRoot) multiItemCollection.getCumulusSession().getPreferences().getPreferences("/");
				// The current active user's sets are searched as well, but only when a name is
				// missing from the server list.
				AssetHandlingSetList userAssetHandlingSetList = serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()).getAssetHandlingSetList();
				AssetHandlingSetList serverAssetHandlingSetList = serverRoot.getServerSettings().getAssetHandlingSetList();
				Iterator iterator = assetSetsToModify.iterator();
				while (iterator.hasNext()) {
					String set = (String) iterator.next();
					appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.updatingahs", false, new Object[]{set}));
					// Enable writing metadata to assets, server set first, then user set
					AssetHandlingSet ahsObj = serverAssetHandlingSetList.getAssetHandlingSet(set);
					if (ahsObj == null) {
						ahsObj = userAssetHandlingSetList.getAssetHandlingSet(set);
					}
					// A set found in neither list is skipped once its message has been shown. A
					// set whose flag is already non-zero is left as it is.
					if ((ahsObj != null) && (ahsObj.getWriteMDToAssets() == 0)) {
						ahsObj.setWriteMDToAssets(1);
					}
				}
				appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.savingahs"));
				try {
					// One save covers all changed sets, server and user alike, since both lists
					// were reached through this serverRoot.
					serverRoot.save();
				} catch (Throwable e) {
					DoWorkPanel.log.error(e.getMessage(), e);
					String err = e.getLocalizedMessage();
					if (Str.isEmpty(err)) { err = e.getMessage(); }
					DoWorkPanel.this.appendMessage(DoWorkPanel.bundleHelper.getStringFromBundle("preparexmp.dowork.error", 
							false, new Object[] { err }));
				}
				appendMessage(DoWorkPanel.bundleHelper.getStringFromBundle("preparexmp.dowork.done"));
				return null;
			}

			public void finished() {
				working = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
	}

	private void appendMessage(final String message) {
		// Called from the worker, so the model change and the scroll to the newest row at size
		// minus one are queued onto the event dispatch thread.
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				dataModel.add(message);
				list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
			}
		});
	}

	/**
	 * Makes sure the catalog has a field for the entry and returns true only if it had to create
	 * one. A new field gets the entry's GUID, type, value interpretation, indexes, visibility
	 * flags and names, plus enum labels when the type is 7. Any field, new or existing, then gets
	 * whenSaving and userEditable set, unless it is the file format, thumbnail or XMP metadata
	 * field.
	 */
	private boolean createField(final FieldListEntry fieldListEntry, final CatalogFieldList catalogFieldList) {
		boolean fieldCreated = false;
		// Set name
		String noLanguageName = fieldListEntry.getName(1);
		if (Str.isEmpty(noLanguageName)) {
			noLanguageName = fieldListEntry.getName();
		}
		// Get GUID
		GUID guid = fieldListEntry.getFieldUID();
		// Get Type
		int fieldType = fieldListEntry.getFieldType();
		int valueInterpretation = fieldListEntry.getValueInterpretation();
		// Look up catalog field
		CatalogField catalogField = catalogFieldList.getCatalogField(guid.toString());
		// If there is no catalog field, create new CatalogField
		if (catalogField == null) {
			fieldCreated = true;
			catalogField = catalogFieldList.createCatalogField(guid, fieldType, valueInterpretation);

			catalogField.setAutoExtendMatchingFieldList(true);

			// Set Index
			catalogField.setSortedIndex(fieldTypesHelper.hasSortIndex(fieldType, valueInterpretation) && !guid.equals(GUID.UID_REC_XMP_METADATA));
			catalogField.setContainsIndex(fieldTypesHelper.hasContainsIndex(guid, fieldType, valueInterpretation) && !guid.equals(GUID.UID_REC_XMP_METADATA));

			// Set visibility
			catalogField.setUserEditable(false);
			catalogField.setReadAllWhenAdding(false);
			catalogField.setReadAllWhenUpdating(false);
			catalogField.setWhenAdding(true);
			catalogField.setWhenUpdating(true);
			// Always set names
			catalogField.setName(0, noLanguageName);

			LanguageManager languageManager = LanguageManager.getInstance();
			// Set possible enum values
			if (fieldType == 7) {
				// First the values without language
				List<Integer> stringEnumIDs = fieldListEntry.getStringEnumIDs(0);
				CatalogFieldEnumListValueContainer enumValues = catalogField.getCatalogFieldEnumListValueContainer();
				// Each enum ID listed for language 0 has its label copied under the same ID.
				for (Integer enumIdObject : stringEnumIDs) {
					int stringEnumID = ((Integer) enumIdObject).intValue();
					enumValues.setEnumName(stringEnumID, 0, fieldListEntry.getStringEnumName(stringEnumID, 0));
				}
				// Then the translated values
				List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
				// Repeated for every language LanguageManager returns, so each translated label
				// lands under its own language ID.
				for (LanguageManager.LanguageDescriptor language : languages) {
					int langID = language.getLanguageID();
					stringEnumIDs = fieldListEntry.getStringEnumIDs(langID);
					for (Object enumIdObject : stringEnumIDs) {
						int stringEnumID = ((Integer) enumIdObject).intValue();
						enumValues.setEnumName(stringEnumID, langID, fieldListEntry.getStringEnumName(stringEnumID, langID));
					}
				}
			}
			// For each language
			for (LanguageManager.LanguageDescriptor languageDescriptor : languageManager.getLanguages()) {
				int languageID = languageDescriptor.getLanguageID();
				String langName = fieldListEntry.getName(languageID);
				// Only names that are non-empty and differ from name 0 are stored; for example, a
				// language whose name equals noLanguageName gets no entry of its own.
				if (!Str.isEmpty(langName) && !noLanguageName.equals(langName)) {
					catalogField.setName(languageID, langName);
				}
			}
		}
		GUID catalogFieldGuid = catalogField.getGUID();
		// Also runs for existing fields, which is how a field the scan flagged as not written on
		// save or not editable gets changed. For the three excluded fields, a newly created one
		// keeps userEditable false.
		if ((!catalogFieldGuid.equals(PrepareCatalogForXMP.GUID_FILE_FORMAT)) 
			&& (!catalogFieldGuid.equals(PrepareCatalogForXMP.GUID_THUMBNAIL))
			&& (!catalogFieldGuid.equals(GUID.UID_REC_XMP_METADATA))) {
			catalogField.setWhenSaving(true);
			catalogField.setUserEditable(true);
		}
		return fieldCreated;
	}

	/**
	 * Same drawing as the scan step: string text, or an icon alone for an Icon value, in the
	 * list's colours and font.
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
