/*
 * Applies the changes that AHSChangeDescriptor.store put under ID_FIELDS and ID_FIELDS_ALL. For
 * each catalog it creates or adjusts the queued XMP fields and saves the catalog settings. It then
 * turns on writing metadata to assets for the asset handling sets named under DATA_ID_AHS_LIST and
 * saves the server preferences. All of this runs in a SwingWorker started from initData, with
 * progress and errors posted to a read-only list through appendMessage. createField builds a
 * catalog field from a field list entry, recursing into child entries from the ID_FIELDS_ALL map,
 * and then enables writing on save. The panel cannot be left backwards or cancelled, and Next
 * becomes a close action once the worker has finished.
 */
package com.norridex.cumulus.ejp.preparecatalog.xmppanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

public class DoWorkPanel extends DefaultWizardPanel
{
	private static final Logger			log	= Logging.getLogger( DoWorkPanel.class );
	private JList								list;
	private WizardManager 					wizardManager;
	/**
	 * True while the worker runs; Next is held back until finished clears it.
	 */
	private boolean								working = true;
	private MultiItemCollection					multiItemCollection;
	private MyListModel							dataModel; 
	
	/**
     * Constructs a new wizard panel
     */
	public DoWorkPanel(WizardManager wizardManager, final MultiItemCollection multiItemCollection)
	{
		this.multiItemCollection = multiItemCollection;
		this.wizardManager = wizardManager;
        initComponents();
	}
	
	public void initComponents()
	{
		setLayout(new BorderLayout());
		JPanel content = new JPanel(new GridBagLayout());
		
		dataModel = new MyListModel();
		dataModel.add(bundleHelper.getStringFromBundle("preparexmp.dowork.pleasewait.label"));
		list = new JList(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		list.setEnabled( false );
		content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));	
		
		add(content, BorderLayout.CENTER);
	}
	
	public boolean allowNext()
	{
		return !working;
	}
	
	public boolean allowPrevious()
	{
		// Going back after changes have been written is never offered.
		return false;
	}
	
	public boolean allowCancel()
	{
		// Cancel is never offered, so the user cannot abandon the worker part way through saving.
		return false;
	}
	
	public String getNextButtonLabel()
	{
		return(bundleHelper.getStringFromBundle("preparexmp.defaults.close"));
	}
	
	/**
	 * Next acts as Close here: it hides and disposes the wizard dialog instead of advancing.
	 */
	public Action getNextAction()
	{
		return
		(
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					wizardManager.getWizardDialog().setVisible( false );
					wizardManager.getWizardDialog().dispose();
				}
			}
		);
	}
	
	/**
	 * Nothing is written back to the shared data map.
	 */
	public void store(Map data)
	{
	}
	

	public String getTitleDescription()
	{
		return(bundleHelper.getStringFromBundle("preparexmp.dowork.title.description.label"));
	}
	
	public String getTitleHeader()
	{
		return(bundleHelper.getStringFromBundle("preparexmp.dowork.title.header.label"));
	}
	
	public void initData(WizardManager wizardManager, final Map data)
	{
		working = true;

		SwingWorker swingWorker = new SwingWorker()
		{
			public Object construct()
			{
				//create the fields
				Map dataMap = (Map)data.get("ID_FIELDS");
				// Per-catalog UID lookup that createField uses to find child field entries.
				Map<Catalog, Map<GUID, FieldListEntry>> allFieldsMap = (Map<Catalog, Map<GUID, FieldListEntry>>)data.get("ID_FIELDS_ALL");
				// Only catalogs with queued work appear in this map, so other catalogs are neither
				// changed nor saved.
				for(Object entryObject : dataMap.entrySet())
				{
					Map.Entry entry = (Map.Entry) entryObject;
					Catalog catalog = (Catalog)entry.getKey();
					CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
					CatalogFieldList cfl = catalogSettingsRoot.getCatalogRecordFieldList();
					List<FieldListEntry> fieldsToAdd = (List<FieldListEntry>)entry.getValue();
					Map<GUID, FieldListEntry> allFields = allFieldsMap.get(catalog);
					appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.updatingcatalog", false, new Object[]{catalog.getName(), }));
					for(FieldListEntry fle : fieldsToAdd)
					{
						// The return value picks the message: true means a new field was built,
						// false means an existing one was adjusted.
						if(createField(fle, cfl, allFields))
							appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.dowork.fieldadded", false, new Object[]{fle.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())), }));
						else
							appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.dowork.fieldupdated", false, new Object[]{fle.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())), }));
					}
					appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.savingcatalog"));
					// Each catalog is saved after all its fields are handled. A failure is logged
					// and shown in the list, and the loop goes on with the next catalog.
					try
					{
						catalogSettingsRoot.save();
					}
					catch(Throwable t)
					{
						log.error(t.getMessage(), t);
						// The localized text is preferred, falling back to the plain message when
						// it is empty.
						String err = t.getLocalizedMessage();
						if(Str.isEmpty(err))
							err = t.getMessage();
						appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.error", false, new Object[]{err, }));
					}
				}
 
				//enable the write attributes setting for the necessary ahs's
				List<String> assetSetsToModify = (List<String>)data.get("DATA_ID_AHS_LIST");
				// The root preferences hold both the server-wide and the current user's asset
				// handling set lists.
				ServerRoot serverRoot = ((ServerRoot)multiItemCollection.getCumulusSession().getPreferences().getPreferences("/"));
				AssetHandlingSetList userAssetHandlingSetList = serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()).getAssetHandlingSetList();
				AssetHandlingSetList serverAssetHandlingSetList = serverRoot.getServerSettings().getAssetHandlingSetList();
				for(String set : assetSetsToModify)
				{
					appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.updatingahs", false, new Object[]{set, }));
					// A name is looked up in the server list first and only then in the user's
					// list; a name found in neither gets its progress line but no change.
					AssetHandlingSet ahsObj = serverAssetHandlingSetList.getAssetHandlingSet(set);
					if(ahsObj == null)
						ahsObj = userAssetHandlingSetList.getAssetHandlingSet(set);
					// Only a value of 0 is changed, to 1; any other existing value is left as it
					// is.
					if	(
							ahsObj != null
						&&	ahsObj.getWriteMDToAssets() == 0
						)
						ahsObj.setWriteMDToAssets(1);
				}
				appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.savingahs"));
				// One save covers all set changes. A failure is reported the same way as for
				// catalogs, and the done message still follows.
				try
				{
					serverRoot.save();
				}
				catch(Throwable t)
				{
					log.error(t.getMessage(), t);
					String err = t.getLocalizedMessage();
					if(Str.isEmpty(err))
						err = t.getMessage();
					appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.error", false, new Object[]{err, }));
				}
				
				appendMessage(bundleHelper.getStringFromBundle("preparexmp.dowork.done"));
				return null;
			}
			
			public void finished()
			{
				// Clearing the flag and revalidating lets the wizard enable the Close button.
				working = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
	}
	
	private void appendMessage(final String message)
	{
		// Called from the worker's construct, so the model is touched only through a runnable
		// queued on the event dispatch thread. The list then scrolls to the last row.
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
		{
			public void run()
			{
				dataModel.add(message);
				list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
			}
		});
	}
	
	/**
	 * Creates the catalog field for the given entry if missing, then makes it writable on save.
	 * @return true iff a new field has been created (i.e. not updated)
	 */
	private boolean createField(FieldListEntry fieldListEntry, CatalogFieldList catalogFieldList, Map<GUID, FieldListEntry> allFieldsMap)
	{
		boolean fieldCreated = false;
		
		// The US English name becomes the no-language name, falling back to the entry's default
		// name when it is empty. Later, per-language names are set only where they differ from it.
		String noLanguageName = fieldListEntry.getName(Cumulus.USEnglish);
		if(Str.isEmpty(noLanguageName))
			noLanguageName = fieldListEntry.getName();
		GUID guid = fieldListEntry.getFieldUID();
		int fieldType = fieldListEntry.getFieldType();
		int valueInterpretation = fieldListEntry.getValueInterpretation();
		int indexKind = fieldListEntry.getIndexKind();
		CatalogField catalogField = catalogFieldList.getCatalogField( guid.toString() );
		// Only a field missing from the list is built here; an existing field goes straight to the
		// save-setting step below.
		if ( catalogField == null )
		{
			fieldCreated = true;
			catalogField = catalogFieldList.createCatalogField( guid, fieldType, valueInterpretation );
			catalogField.setAutoExtendMatchingFieldList( true );
			// indexKind is tested as bits: 1 turns on the sorted index, 2 the contains index, and
			// 8 the contains index without word breaks. For indexKind 3, the first two are on and
			// the third is off. The XMP metadata field gets no index whatever the bits say.
			catalogField.setSortedIndex( ((indexKind & 1) > 0) && !guid.equals( GUID.UID_REC_XMP_METADATA ) );
			catalogField.setContainsIndex( ((indexKind & 2) > 0) && !guid.equals( GUID.UID_REC_XMP_METADATA ) );
			catalogField.setContainsIndexWithoutWordBreaks( ((indexKind & 8) > 0) && !guid.equals( GUID.UID_REC_XMP_METADATA ) );
			catalogField.setUserEditable( fieldListEntry.allowUserToEdit() );
			// New fields are filled when records are added or updated, with the read-all variants
			// turned off.
			catalogField.setReadAllWhenAdding( false );
			catalogField.setReadAllWhenUpdating( false );
			catalogField.setWhenAdding( true );
			catalogField.setWhenUpdating( true );
			catalogField.setName( Cumulus.NoLanguage, noLanguageName );
			LanguageManager languageManager = LanguageManager.getInstance();
			// Enum names are copied first for the no-language slot, then for each language the
			// language manager lists. Each pass uses the enum IDs the entry defines for that
			// language.
			if ( fieldType == Cumulus.FieldTypeEnum ) {
				List<Integer> stringEnumIDs = fieldListEntry.getStringEnumIDs(Cumulus.NoLanguage);
				CatalogFieldEnumListValueContainer enumValues = catalogField.getCatalogFieldEnumListValueContainer();
				
				for(int stringEnumID : stringEnumIDs) {
					enumValues.setEnumName(stringEnumID, Cumulus.NoLanguage, fieldListEntry.getStringEnumName(stringEnumID, Cumulus.NoLanguage));
				}
				
				List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
				for(LanguageManager.LanguageDescriptor language : languages)
				{
					int langID = language.getLanguageID();
					stringEnumIDs = fieldListEntry.getStringEnumIDs(langID);
					for(int stringEnumID : stringEnumIDs) {
						enumValues.setEnumName(stringEnumID, langID, fieldListEntry.getStringEnumName(stringEnumID, langID));
					}
				}
			} else if ( fieldListEntry.getFieldType() == 10  ) {
				Set<GUID> tableFieldUIDs = fieldListEntry.getTableFieldUIDs();
				
				if(tableFieldUIDs != null)
				{
					for(GUID tableFieldUID : tableFieldUIDs) 
					{
						FieldListEntry fieldListEntryChildField = allFieldsMap.get(tableFieldUID);
						if(fieldListEntryChildField != null)
						{
							createField(fieldListEntryChildField, catalogField.getFieldList(), allFieldsMap);
						}
					}
				}
			}
			// A language-specific name is stored only when it is non-empty and differs from the
			// no-language name, so duplicates of that name are not written.
			for (LanguageManager.LanguageDescriptor languageDescriptor : languageManager.getLanguages())
			{
				int languageID = languageDescriptor.getLanguageID();
				String langName = fieldListEntry.getName( languageID );
				
				if	(
						!Str.isEmpty(langName)
					&&	!noLanguageName.equals( langName )
					) 
				{
					catalogField.setName( languageID, langName );
				}
			}
		}

		// This step runs for new and existing fields alike. Except for the format, file format
		// identifier, thumbnail and XMP metadata fields, the field is made written on save and
		// user-editable. For new fields, this overrides the user-editable value set above. Child
		// fields created by the recursion pass through this step too.
		GUID catalogFieldGuid = catalogField.getGUID();
		if	(
				!catalogFieldGuid.equals( GUID.UID_REC_FORMAT )
			&&	!catalogFieldGuid.equals( GUID.UID_REC_FILE_FORMAT_IDENTIFIER )
			&&	!catalogFieldGuid.equals( GUID.UID_REC_THUMBNAIL )
			&&	!catalogFieldGuid.equals( GUID.UID_REC_XMP_METADATA )
			)
		{
			catalogField.setWhenSaving( true );
			catalogField.setUserEditable( true );
		}
		
		return fieldCreated;
	}

	/**
	 * Thin DefaultListModel subclass whose add(String) appends at the end.
	 */
	private static class MyListModel extends DefaultListModel
	{
		public MyListModel()
		{
		}
		
		public void add(String name)
		{
			super.addElement(name);
		}
	}

	private class ListCellRenderer extends DefaultListCellRenderer
	{
		public ListCellRenderer()
		{
		}
		
		/**
		 * Icon values are drawn as an icon with no text, anything else as its toString, and null
		 * as empty text. The colours follow selection, and the border follows focus using the
		 * look-and-feel's focus border.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setComponentOrientation(list.getComponentOrientation());
			if(isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			if(value instanceof Icon)
			{
				setIcon((Icon)value);
				setText("");
			}
			else
			{
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}
			
			setFont(list.getFont());
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
			
			return(this);
		}
	}
}
