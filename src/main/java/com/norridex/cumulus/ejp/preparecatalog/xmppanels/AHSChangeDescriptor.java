/*
 * Scans each selected catalog for fields offered by the XMP filter module and lists, in a
 * read-only progress list, which ones are missing or need their save settings changed. initData
 * clears earlier results and starts a SwingWorker whose construct pass compares the native module
 * registry's record fields with each catalog's record field list. That pass fills two per-catalog
 * maps and posts progress lines through appendMessage. When the worker finishes, the scanning flag
 * drops so navigation is allowed again. store then hands both maps to the wizard's shared data map
 * under ID_FIELDS and ID_FIELDS_ALL.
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

public class AHSChangeDescriptor extends DefaultWizardPanel
{
	private WizardManager wizardManager;
	/**
	 * True while a scan runs; it blocks Next and Previous so the user cannot move on before store
	 * has complete maps.
	 */
	private boolean scanning = true;
	private MultiItemCollection multiItemCollection;
	private JList list;
	private MyListModel dataModel; 
	/**
	 * Per catalog, only the atomic XMP filter entries that are missing from the catalog or need
	 * updating; a catalog with nothing to do gets no key here.
	 */
	private Map<Catalog, List<FieldListEntry>> catalog2fieldListEntriesToAdd;
	/**
	 * Per catalog, every XMP filter entry keyed by field UID, atomic or not, so child fields can
	 * later be looked up by UID; every scanned catalog gets a key, even with an empty map.
	 */
	private Map<Catalog, Map<GUID, FieldListEntry>> catalog2fieldListEntriesAll;
	
	/**
     * Constructs a new wizard panel
     */
	public AHSChangeDescriptor(WizardManager wizardManager, final MultiItemCollection multiItemCollection)
	{
		this.multiItemCollection = multiItemCollection;
		this.wizardManager = wizardManager;
		this.catalog2fieldListEntriesToAdd = new HashMap<Catalog, List<FieldListEntry>>();
		this.catalog2fieldListEntriesAll = new HashMap<Catalog, Map<GUID,FieldListEntry>>();
        initComponents();
	}
	
	public void initComponents()
	{
		setLayout(new BorderLayout());
		JPanel content = new JPanel(new GridBagLayout());
		
		dataModel = new MyListModel();
		// Placeholder line that stays until initData clears the model.
		dataModel.add(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.pleasewait.label"));
		list = new JList(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		list.setEnabled( false );
		content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));	
		
		add(content, BorderLayout.CENTER);
	}
	
	public boolean allowNext()
	{
		return !scanning;
	}
	
	public boolean allowPrevious()
	{
		return (!scanning);
	}
	
	public String getTitleDescription()
	{
		return(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.title.description.label"));
	}
	
	public String getTitleHeader()
	{
		return(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.title.header.label"));
	}
	
	public void initData(WizardManager wizardManager, final Map data)
	{
		// Reset before each scan so that entering the panel again rescans from scratch instead of
		// adding to old results.
		scanning = true;
		this.catalog2fieldListEntriesToAdd.clear();
		this.catalog2fieldListEntriesAll.clear();
		dataModel.clear();
		
		SwingWorker swingWorker = new SwingWorker()
		{
			public Object construct()
			{
				RegistryManager rm = RegistryManager.getInstance();
				ModuleRegistry mr = rm.getNativeModuleRegistry();
				FieldList fl = mr.getAvailableRecordFields(multiItemCollection.getCumulusSession());
				List catalogs = (List)data.get("DATA_ID_CATALOG_LIST");
				for(Object oCatalog : catalogs)
				{
					Catalog catalog = (Catalog)oCatalog;
					appendMessage(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.scanning", false, new Object[]{catalog.getName()}));
					List<FieldListEntry> fieldsToAdd = new ArrayList<FieldListEntry>();
					Map<GUID, FieldListEntry> allFields = new HashMap<GUID, FieldListEntry>();
					CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
					CatalogFieldList cfl = catalogSettingsRoot.getCatalogRecordFieldList();
					int entryCount = fl.countFieldListEntries();
					for(int j = 0; j < entryCount; j++) 
					{
						FieldListEntry fle = fl.getFieldListEntry(j);
						
						// Only entries contributed by the XMP filter module count; every other
						// registry entry is ignored.
						if(fle.getModuleClassUID().equals(PrepareCatalogForXMP.XMP_FILTER_GUID))
						{
							if(fle.isAtomicField())
							{
								GUID guid = fle.getFieldUID();
								CatalogField cf = cfl.getCatalogField(guid.toString());
								// A field absent from the catalog must be created; a present one
								// is queued only when updateNecessary finds its save settings
								// lacking.
								if(cf == null)
								{
									fieldsToAdd.add(fle);
									appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.changedescriptor.fieldmissing", false, new Object[]{fle.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())), }));
								}
								else if(updateNecessary(cf))
								{
									fieldsToAdd.add(fle);
									appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.changedescriptor.fieldupdated", false, new Object[]{fle.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())), }));
								}
							}
							
							// Stored outside the atomic check, so non-atomic entries can be found
							// by UID as well.
							allFields.put(fle.getFieldUID(), fle);
						}
					}
					
					// Only catalogs with work go into the to-add map; the others get a "nothing
					// missing" line instead.
					if(fieldsToAdd.isEmpty() == false)
						catalog2fieldListEntriesToAdd.put(catalog, fieldsToAdd);
					else
						appendMessage("          " + bundleHelper.getStringFromBundle("preparexmp.changedescriptor.nofieldmissing"));
					
					catalog2fieldListEntriesAll.put(catalog, allFields);
				}
				appendMessage(bundleHelper.getStringFromBundle("preparexmp.changedescriptor.done"));
				return null;
			}
			public void finished()
			{
				// Clearing the flag and revalidating lets the wizard re-read allowNext and
				// allowPrevious once the scan is over.
				scanning = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
	}
	
	/**
	 * Returns false for the format, file format identifier and thumbnail fields, and false when
	 * the field is already both written on save and user-editable. Example: whenSaving true with
	 * userEditable false gives true, so the field is queued; both true gives false.
	 */
	private boolean updateNecessary(CatalogField catalogField)
	{
		return !catalogField.getGUID().equals( GUID.UID_REC_FORMAT )
		&& !catalogField.getGUID().equals( GUID.UID_REC_FILE_FORMAT_IDENTIFIER )
		&& !catalogField.getGUID().equals( GUID.UID_REC_THUMBNAIL )
		&& !(catalogField.getWhenSaving() && catalogField.isUserEditable());
	}
	
	/**
	 * Called from the worker's construct, so the model is touched only through a runnable queued
	 * on the event dispatch thread. It then scrolls to the last row, whose index size()-1 cannot
	 * be -1 because an element was just added.
	 */
	private void appendMessage(final String message)
	{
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
	 * Publishes the live map objects rather than copies, so a later initData clears and refills
	 * what was stored here.
	 */
	public void store(Map data)
	{
		data.put("ID_FIELDS", catalog2fieldListEntriesToAdd);
		data.put("ID_FIELDS_ALL", catalog2fieldListEntriesAll);
	}
	
	public String getNextButtonLabel()
	{
		return(bundleHelper.getStringFromBundle("preparexmp.defaults.start"));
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
