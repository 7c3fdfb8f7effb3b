/*
 * Last wizard page, which rewrites asset references on a background worker and lists one message
 * per record. initData takes the SettingsPanel.Store from the data map and, for each selected
 * record, builds a new path with Utils.generateAssetReference, either from the existing platform
 * file part or, when that is missing, from the record's asset name. The reference is replaced only
 * if that path exists; records that were not saved get an error category, created once per panel.
 * The working and cancel flags are shared between the worker, the button state methods and the
 * cancel action.
 */
package com.norridex.cumulus.ejp.ChangeAssetReference.panels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.ejp.ChangeAssetReference.ChangeAssetReferenceWizard;
import com.norridex.cumulus.ejp.ChangeAssetReference.utils.Utils;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.fieldvalue.AssetReferencePart;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Does the actual work and displays progress
 *
 */
public class WorkPanel extends DefaultWizardPanel
{
    private WizardManager wizardManager;
    private MultiItemPane multiItemPane;
    /**
     * First entry is the please-wait line; each processed record appends one more line.
     */
    private DefaultListModel dataModel;
    private JList list;
    private JProgressBar progressBar;

    /**
     * Set by initData and cleared in finished; allowNext and allowCancel are derived from it.
     */
    private boolean working = true;
    /**
     * Set only by the cancel action and checked by the loop before each record.
     */
    private boolean cancel = false;
    
    /**
     * Fixed when the panel is built, so every record skipped by this panel goes into the same
     * timestamped category.
     */
    private Date now = new Date();
    
    /**
     * Cached by getErrorCategory after its first successful creation.
     */
    private CategoryItem errorCategory = null;
    
    /**
     * @param wizardManager
     * @param multiItemPane
     */
    public WorkPanel(WizardManager wizardManager, MultiItemPane multiItemPane)
    {
    	this.wizardManager = wizardManager;
    	this.multiItemPane = multiItemPane;
        initComponents();
    }

    private void initComponents()
    {
    	setLayout(new BorderLayout());
    	
    	JPanel content = new JPanel(new GridBagLayout());
    	 
    	dataModel = new DefaultListModel();
    	dataModel.addElement(bundleHelper.getStringFromBundle("work.pleasewait.label"));
        list = new JList(dataModel);
        list.setCellRenderer(new ListCellRenderer());
        // Disabled so the list only displays messages and can't be selected.
        list.setEnabled(false);

        // The list row has a vertical weight of 1 and the progress bar row 0, so the list takes
        // all extra height.
        content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        content.add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        
        add(content, BorderLayout.CENTER);
    }

    public String getTitleHeader()
    {
        return "<html><h3>" + bundleHelper.getStringFromBundle("panel.settings.work.header") + "</h3></html>";
    }

    public String getTitleDescription()
    {
        return "<html>" +  bundleHelper.getStringFromBundle("panel.settings.work.description") + "</html>";
    }

    /**
     * Starts processing the selected records with the settings found in the given data.
     *
     * @param wizardManager the wizard manager
     * @param data the data which is initialized with this panel - a Map<Object, Object>
     */
    @SuppressWarnings("unchecked")
	public void initData(final WizardManager wizardManager, Map data) {

    	working = true;
    	// One store object is changed for every record before each path is generated, so fields
    	// one branch does not set keep the value from an earlier record.
    	final SettingsPanel.Store store = (SettingsPanel.Store) data.get(ChangeAssetReferenceWizard.STORE);
    	
    	SwingWorker swingWorker = new SwingWorker() {
			public Object construct() {
				MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
				// Asks the collection for the asset reference and asset name fields that the loop
				// reads.
				multiItemCollection.updateWantedFields(new GUID[] { GUID.UID_REC_ASSET_REFERENCE, GUID.UID_REC_ASSET_NAME });
				
				Item item = null;
				int recCount = multiItemPane.getSelectedItemCount();
				// The bar is set to i before record i is handled, so it counts finished records;
				// with 4 records it shows 0, 1, 2, 3 and then 4 at the end.
				progressBar.setMaximum(recCount);

				// Cancel takes effect only between records; the current record is finished first.
				for (int i = 0; !cancel && i < recCount; i++) {
					progressBar.setValue(i);

					item = multiItemCollection.getItemByID(multiItemPane.getSelection(i, 1).get(0));
					AssetReferencePart refPart = null;
					// if a valid asset reference is present
					try {
						// If there is no reference or getPart throws, refPart stays null and the
						// asset name branch is taken.
						refPart = item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getPart(OSTools.isWin() ? GUID.UID_AS_WIN_FILE : GUID.UID_AS_MAC_FILE);
					} catch (Exception e) { 
					}

					// Cleared only after a successful save, so a missing target file or a failed
					// save both mark the record as failed.
					boolean failed = true;
					if (refPart != null) {
						// Generate a new ref from the existing one
						store.setDisplayString(refPart.getDisplayString());
						
						// Only on Mac does the store get a wrapper of the existing part; the asset
						// name branch never sets it.
						SettingsPanel.MacOSFileAssetRefPart macRefPart = null;
						if (OSTools.isMac()) {
							macRefPart = new SettingsPanel.MacOSFileAssetRefPart(refPart);
							store.setMacOSFileAssetRefPart(macRefPart);
						}
						
						// One-element array passed to the generator and read afterwards: on Mac, a
						// path not flagged as Unix is converted to POSIX before the existence
						// check.
						boolean[] isUnixPath = new boolean[] { false };
						String newPath = Utils.generateAssetReference(store, isUnixPath);

						if (OSTools.isMac() && !isUnixPath[0]) {
							newPath = PlatformUtils.getPOSIXPath(newPath);
						}

						File file = new File(newPath);
						if (file.exists()) {
							try {
								// A failure here is only printed; the save is still tried, and
								// only the save decides success.
								item.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, new AssetReference(item.getCumulusSession(), newPath, ""));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								item.save();
								failed = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
	
							// Errors from updateAssetReference are dropped and do not change
							// failed.
							try {
								item.updateAssetReference();
							} catch (Exception e) {
							}
						}						
					} else {
						// try using asset name
						try {
							// Any exception in this branch, including reading the asset name,
							// leaves failed true.
							String assetName = item.getStringValue(GUID.UID_REC_ASSET_NAME);
							// Generate a new ref from the asset name
							store.setDisplayString("");
							store.getReferenceInfo().setFileName(assetName);
							
							boolean[] isUnixPath = new boolean[] { false };
							String newPath = Utils.generateAssetReference(store, isUnixPath);

							if (OSTools.isMac() && !isUnixPath[0]) {
								newPath = PlatformUtils.getPOSIXPath(newPath);
							}

							File file = new File(newPath);
							if (file.exists()) {
								try {
									item.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, new AssetReference(item.getCumulusSession(), newPath, ""));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								try {
									item.save();
									failed = false;
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									item.updateAssetReference();
								} catch (Exception e) {
								}
							}						
						} catch (Exception e) {
						}						
					}
					
					// Failed records get an error line and are tagged via skipRecord; the text
					// uses item.toString().
					if (failed) {
						appendMessage(bundleHelper.getStringFromBundle("message.work.error", new Object[] { item.toString() }));
						skipRecord(item);
					} else {
						appendMessage(bundleHelper.getStringFromBundle("message.work.success", new Object[] { item.toString() }));
					}
				}
				
				if (cancel) {
					appendMessage(bundleHelper.getStringFromBundle("message.stopped.label"));
				}
				
				// done
				progressBar.setValue(progressBar.getMaximum());
				
				return null;
			}

			// Runs once construct has returned; clearing working makes allowNext true and
			// allowCancel false when the wizard is revalidated.
			public void finished() {
				// give a message
				appendMessage(bundleHelper.getStringFromBundle("message.work.done"));

				working = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
    }

    /**
     * Skips item, adding "errorCategory" to item's category field
     * 
     * @param item the item to add the errorCategory to
     */
    private void skipRecord(Item item) {
    	// Only RecordItem instances are tagged; the error category ID is added to the existing
    	// categories and the record saved. If the category could not be created, getID throws and
    	// the exception is caught below.
    	try {
			if (item instanceof RecordItem) {
				Catalog catalog = item.getItemCollection().getCatalog();
				RecordItem recordItem = (RecordItem) item;
				CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();
				categoriesValue.addID(getErrorCategory(catalog).getID());
				recordItem.setCategoriesValue(categoriesValue);
				recordItem.save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the "error" category for skipped records, creating it on first use
     * 
     * @param catalog
     * @return categoryItem
     */
    private CategoryItem getErrorCategory(Catalog catalog) {
    	// Created at most once per panel, as the path of the skipped-assets label, then the time
    	// held in now. The kk pattern gives hours from 1 to 24, so midnight prints as 24.
    	if (errorCategory == null) {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        	CategoryItemCollection categoryItemCollection = catalog.newCategoryItemCollection();
        	CategoryItem catalogCategoryItem = categoryItemCollection.getCategoryTreeCatalogRootCategory();
    		try {
    			errorCategory = catalogCategoryItem.createCategoryItems(CategoryItemCollection.getCategoryTreePath(Arrays.asList(new String[] { bundleHelper.getStringFromBundle("category.skippedassets"), sdf.format(now) } )));

    			int newID = errorCategory.getID();
    			
        		AllCategoriesItemCollection allCategoriesItemCollection =  catalogCategoryItem.getCategoryItemCollection().getCatalog().getAllCategoriesItemCollection();
        		CategoryItem categoryItemByID = null;
        		// Despite its name, startOfCheck holds the deadline: the current time plus 15 000
        		// ms.
        		long duration = 15 * 1000;

        		long startOfCheck = System.currentTimeMillis() + duration;
        		
        		// wait until the new category can be found in the catalog, at most for the given duration
        		while (categoryItemByID == null && startOfCheck > System.currentTimeMillis())
        		{
        			try
        			{
        				categoryItemByID = allCategoriesItemCollection.getCategoryItemByID(newID);
        			}
        			catch (Exception e)
        			{
        				try
        				{
        					Thread.sleep(500);
        				}
        				catch (InterruptedException ee)
        				{
        				}
        			}
        		}    			
    		} catch (CumulusException e) {
    			// If creation throws, errorCategory stays null and the next call tries again.
    			e.printStackTrace();
    		}
    	}
    	return errorCategory;
    }

    /**
     * Nothing to store for this panel.
     *
     * @param data a Map<Object, Object>
     */
    @SuppressWarnings("unchecked")
	public void store(Map data) {
    	
    }

    /**
     * While the task is running the next button must be disabled.
     * When the task is done, another button should be displayed to close the dialog.
     */
	public boolean allowNext() {
		return !working;
	}

	/**
	 * Going back is never allowed once work has started.
	 */
	public boolean allowPrevious() {
		return false;
	}

	public boolean allowCancel() {
		return working;
	}

	/**
	 * On this last page Next closes and disposes the dialog instead of moving on.
	 */
	public Action getNextAction() {
		return new AbstractAction(){
	    	@Override
			public void actionPerformed(ActionEvent e) {
	    		wizardManager.getWizardDialog().setVisible(false);
	    		wizardManager.getWizardDialog().dispose();
	    	}
		}; 
	}

	/**
	 * Overrides the inherited Next label with the close label.
	 */
	public String getNextButtonLabel() {
		return bundleHelper.getStringFromBundle("defaults.close");
	}

	/**
	 * Appends the message and scrolls the list to the new last row.
	 */
	private void appendMessage(String message) {
		dataModel.addElement(message);
		list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
	}

	public Action getCancelAction()
	{
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appendMessage(bundleHelper.getStringFromBundle("work.stopping.label"));

				// The flag is set on a separate worker, which then sleeps 3 s; the main loop sees
				// it before its next record.
				SwingWorker swingWorker = new SwingWorker() {
					public Object construct() {
						cancel = true;
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e1) {
						}
						
						return null;
					}
				};
				swingWorker.start();
			}
		};
	}
	
	/**
     * ListCellRenderer for the message list.
	 */
	private class ListCellRenderer extends DefaultListCellRenderer
	{
		/** Creates a new instance of this renderer. */
		public ListCellRenderer()
		{
		}

		/**
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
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

            // Uses the look-and-feel focus border only for the focused cell.
            setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

            return this;
		}
	}
}
