/*
 * Adds a menu action that creates a new empty record in a catalog the user picks from those shown
 * in the current collection window. When the action fires, the handler builds two maps from each
 * visible catalog to the asset handling sets and permission templates the user may use there,
 * sorted by display name. It passes both maps to a modal selector dialog. After the dialog closes
 * with OK, it creates the record with the chosen permission template, stamps the creation date and
 * applies the asset handling set's metadata template. It then saves the record at once or hands it
 * to an item editor whose outcome is handled on a background thread.
 */
package com.norridex.cumulus.ejp.newemptyrecord;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.PermissionTemplate;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.utils.ItemListCellRenderer;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The only state kept across actions is the shared bundle helper; every catalog, asset handling
 * set and permission template list is rebuilt each time the menu item fires, so changes to
 * preferences show up on the next use.
 */
public class NewEmptyRecordEJP extends AbstractEJP {
    /**
     * Bundle named "newemptyrecord", loaded through this class's own class loader; both the dialog
     * title and its labels come from it.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(NewEmptyRecordEJP.class.getClassLoader(), "newemptyrecord");

    public NewEmptyRecordEJP() {
    }

    public String getName() {
        return "New Empty Record";
    }

    /**
     * The superclass is initialized first; after that, the menu item is looked up by its
     * application ID and given the handler.
     */
    public void initialize(EJPContext context) {
        super.initialize(context);
        MenuItem menuItem = Application.getInstance().getMenuBar().findMenuItem(Application.MENUITEM_ID_RECORD_NEW_EMPTY_RECORD);
        // If the menu bar has no such item, no handler is installed and the plug-in stays idle.
        if (menuItem != null) {
            menuItem.setEnabled(true);
            menuItem.setActionHandler(new ActionHandler() {
                public void handleAction(ActionEvent ev) {
                    // obtain all needed data
                    CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
                    MultiItemPane multiItemPane = collectionWindow.getMainRecordPane();
                    MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
                    CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
                    List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
                    // Both maps get the same catalogs as keys; the dialog offers exactly the keys
                    // of the asset handling set map as its catalog choices.
                    Map<Catalog, List<Item>> catalogAHS = new HashMap<Catalog, List<Item>>(catalogIDs.size());
                    Map<Catalog, List<Item>> catalogPT  = new HashMap<Catalog, List<Item>>(catalogIDs.size());
                    UserContext userContext = cumulusSession.getUserContext();
                    Preferences prefs = cumulusSession.getPreferences();
                    final Collator collator = Collator.getInstance();
                    // SECONDARY strength makes comparisons ignore letter case while still telling
                    // accented letters apart, so "default" and "Default" sort as equal names.
                    collator.setStrength(Collator.SECONDARY);
                    // The language ID makes sorting use the names as they are shown in the current
                    // interface language.
                    final int languageID = LanguageManager.getInstance().getCumulusLanguageID();
                    // for all currently visible catalogs
                    for (final int catalogID : catalogIDs) {
                        // create sorted set of items
                        SortedSet<Item> sortedSet = new TreeSet<Item>(new Comparator<Item>() {
                            // Sorts by display name and breaks ties by ID; a TreeSet drops any
                            // element that compares as 0, so without the ID step two different
                            // sets sharing a display name would collapse into one.
                            public int compare(Item o1,
                                               Item o2) {
                                int diff = collator.compare(o1.getDisplayName(languageID, true), o2.getDisplayName(languageID, true));
                                if (diff == 0)
                                    diff = collator.compare(o1.getID(), o2.getID());
                                return diff;
                            }
                        });
                        // and for the catalog add the list of asset handling sets to the sorted set 
                        Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
                        // Only names granted through the user context for this catalog are
                        // considered; a name with no matching preferences entry returns null and
                        // is skipped.
                        Collection<String> ahsNames = userContext.getAssetHandlingSetNames(catalog);
                        for (String ahsName : ahsNames) {
                            AssetHandlingSet ahs = prefs.getAssetHandlingSet(ahsName);
                            if (ahs != null)
                                sortedSet.add(ahs);
                        }
                        // add it to the map
                        catalogAHS.put(catalog, new ArrayList<Item>(sortedSet));
                        // and the same for the permission templates
                        sortedSet.clear();
                        Collection<String> ptNames = userContext.getPermissionTemplateNames(catalog);
                        for (String ptName : ptNames) {
                            PermissionTemplate pt = prefs.getPermissionTemplate(ptName);
                            if (pt != null)
                                sortedSet.add(pt);
                        }
                        // add it to the map
                        catalogPT.put(catalog, new ArrayList<Item>(sortedSet));
                    }
                    // show dialog for choosing the catalog / asset handling set / permission template
                    final CatalogSelectorDialog catalogSelectorDialog = new CatalogSelectorDialog(cumulusSession, catalogAHS, catalogPT);
                    // The dialog is modal, so this call returns only after the user closes it; 150
                    // x 50 is the smallest size it keeps.
                    catalogSelectorDialog.showDialogAndKeepMinimumSize(new Dimension(150, 50));
                    // When the dialog is cancelled or escaped, no record is created.
                    if (catalogSelectorDialog.isDoneWithOk()) {
						
                    	final Catalog catalog = catalogSelectorDialog.getCatalog();
                        final String ahs = catalogSelectorDialog.getAHS();
                        // Null when the permission feature is off or the chosen catalog offers no
                        // templates.
                        final String pt  = catalogSelectorDialog.getPT();                    
                        // create the new record
                        final ItemCollection itemCollection = multiItemCollection.getItemCollection(catalog.getID());
                        // The record is created under the chosen permission template ID, which may
                        // be null.
                        final com.norridex.cumulus.Item item = itemCollection.createItem(pt);
                     
                        // set record creation date
                        item.setDateValue(new GUID("{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}:Record Creation Date"), new java.util.Date());
                        // apply the metadata template of the asset handling set
                        // With no asset handling set offered for the catalog, ahs is null and the
                        // record is saved without a template.
                        AssetHandlingSet ahsPrefs = ahs != null ? prefs.getAssetHandlingSet(ahs) : null;
                        // The template is applied only when the set enables it and the named
                        // template exists in the preferences; otherwise the record keeps just its
                        // creation date until the user edits it.
                        if (ahsPrefs != null && ahsPrefs.useMetadataTemplate()) {
                            String metadataTemplateName = ahsPrefs.getMetadataTemplate();
                            MetadataTemplate metadataTemplate = prefs.getMetadataTemplate(metadataTemplateName);
                            if (metadataTemplate != null) {
                                MetadataTemplateEngine mde = new MetadataTemplateEngine(metadataTemplate);
                                // Fills the new record's fields from the template before any
                                // editor shows them.
                                mde.processItem(item, null, false);
                            }
                        }

                        // show metadata editor if the asset handling set preference option is activated
                        if (ahsPrefs != null && ahsPrefs.useMetadataEditorForNewRecords()) {
                            String recordViewSet = ahsPrefs.getPreFillerRecordViewSet();
                            // The editor uses the record view set configured on the asset handling
                            // set.
                            final ItemEditor prefillerDialog = new ItemEditor((java.awt.Dialog) null, false, cumulusSession, recordViewSet, true, false);
                            prefillerDialog.showDialogAndKeepMinimumSize(new Dimension(200, 200));
                            // The handler returns as soon as the thread starts; the record is
                            // saved later on that thread, and only if the editor reports SAVE. The
                            // editor is hidden in either case.
                            new Thread(new Runnable() {
                                public void run() {
                                    ItemEditor.State result = prefillerDialog.processItem(item);
                                    if (result == ItemEditor.State.SAVE)
                                        item.save();
                                    prefillerDialog.hideDialog();
                                }
                            }).start();
                        } else
                            item.save();
                    } 
                }
            });
        }
    }

    /**
     * Modal dialog with a catalog combo box that drives the asset handling set combo and the
     * optional permission template combo. The getters read the current selections and are meant to
     * be called after the dialog has closed.
     */
    private static class CatalogSelectorDialog extends AbstractDialog {
        private CumulusSession cumulusSession;
        private Map<Catalog, List<Item>> catalogAHS;
        private Map<Catalog, List<Item>> catalogPT;
        private JComboBox catalogSelector;
        private JComboBox ahsSelector;
        /**
         * Stays null unless the session has the record category permissions feature; the listener
         * and getPT both check for null.
         */
        private JComboBox permissionTemplateSelector = null;

        public CatalogSelectorDialog(CumulusSession cumulusSession, Map<Catalog, List<Item>> catalogAHS, Map<Catalog, List<Item>> catalogPT) {
            // No owner frame; true makes the dialog modal, which the caller relies on to block
            // until a choice is made.
            super((Frame) null, true);
            this.cumulusSession = cumulusSession;
            this.catalogAHS = catalogAHS;
            this.catalogPT = catalogPT;
            // Components are built before the default closing actions are installed, and the
            // catalog listener has already filled the dependent combos by the time the dialog is
            // shown.
            initComponents();
            installDefaultClosingActions();
            setTitle(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.title"));
        }

        private void initComponents() {
            Container contentPanel = getContentPane();
            
            int row;

            contentPanel.setLayout(new GridBagLayout());

            row = 0;

            JPanel innerPanel = new JPanel(new GridBagLayout());
            int innerRow = 0;
            
            // The keys come from a HashMap, so the catalogs appear in no guaranteed order, unlike
            // the sorted sets and templates.
            catalogSelector = new JComboBox(catalogAHS.keySet().toArray());
            // A combo box built from an array selects its first entry. Clearing the selection here
            // lets the later setSelectedIndex(0) fire a SELECTED event that fills the other
            // combos; without it, that call would change nothing and the set list would stay
            // empty.
            catalogSelector.setSelectedIndex(-1);
            innerPanel.add(new JLabel(bundleHelper.getStringFromBundle("new.empty.record.catalog.label")), new GridBagConstraints(0, innerRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            innerPanel.add(catalogSelector, new GridBagConstraints(1, innerRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 5, 5), 0, 0));
            
            ahsSelector = new JComboBox();
            // Renders Item entries, because the combo holds Item objects rather than strings.
            ahsSelector.setRenderer(new ItemListCellRenderer());
            innerPanel.add(new JLabel(bundleHelper.getStringFromBundle("new.empty.record.ahs.label")), new GridBagConstraints(0, innerRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 0, 0), 0, 0));
            innerPanel.add(ahsSelector, new GridBagConstraints(1, innerRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 15, 5, 5), 0, 0));

            // The permission template row exists only with this feature, so the grid holds two or
            // three rows.
            if (this.cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
                permissionTemplateSelector = new JComboBox();
                permissionTemplateSelector.setRenderer(new ItemListCellRenderer());
                innerPanel.add(new JLabel(bundleHelper.getStringFromBundle("new.empty.record.pt.label")), new GridBagConstraints(0, innerRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 0, 0), 0, 0));
                innerPanel.add(permissionTemplateSelector, new GridBagConstraints(1, innerRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 15, 5, 5), 0, 0));
           }

            contentPanel.add(innerPanel,
                             new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(0, 0, 0, 0),
                                                    0,
                                                    0));
            innerPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.title")));
            catalogSelector.addItemListener(new java.awt.event.ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // Changing the selection also fires a DESELECTED event for the old
                        // catalog; only the SELECTED event rebuilds the lists.
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            Catalog catalog = (Catalog)catalogSelector.getSelectedItem();
                            // Never null here, because every catalog offered in the combo is a key
                            // of this map.
                            List<Item> items = catalogAHS.get(catalog);
                            ahsSelector.setModel(new javax.swing.DefaultComboBoxModel(items.toArray()));
                            CumulusApplicationGeneralPrefs cap = cumulusSession.getPreferences().getCumulusApplicationGeneralPrefs();
                            int mode = cap.getAssetHandlingSetModeChoice();                            
                            String preferredAHSForCollection = null;
                            // mode 0: one asset handling set for all catalogs
                            if (mode == 0) {
                                preferredAHSForCollection = cap.getSimpleAssetHandlingSetForCataloging();
                            } else {
                                CumulusApplicationGeneralPrefs.AssetHandlingSetsAdvancedSettingsList list = cap.getAdvancedSettingsList();
                                CumulusApplicationGeneralPrefs.AssetHandlingSetAdvancedEntry entry = list.getAssetHandlingSetAdvancedEntry(catalog.getName());
                                // A catalog with no advanced entry leaves the preference null, so
                                // the first set in the list is selected.
                                if (entry != null)
                                    preferredAHSForCollection = entry.getAssetHandlingSetForCataloging();
                            }
                            // Defaults to the first entry. Example: sets with IDs ["a", "b", "c"]
                            // and preferred "b" give index 1; preferred "z", which is not in the
                            // list, leaves index 0.
                            int index = 0;
                            if (!Str.isEmpty(preferredAHSForCollection)) {
                                int i = 0;
                                for (Item item : items) {
                                    if (item.getID().equals(preferredAHSForCollection)) {
                                        index = i;
                                        break;
                                    }
                                    i++;
                                }
                            }
                            // setSelectedIndex(0) on an empty model throws
                            // IllegalArgumentException, so an empty list is left with no selection
                            // and getAHS returns null.
                            if (!items.isEmpty())
                                ahsSelector.setSelectedIndex(index);
                            // get PTs if wanted
                            if (permissionTemplateSelector != null) {
                                items = catalogPT.get(catalog);
                                permissionTemplateSelector.setModel(new javax.swing.DefaultComboBoxModel(items.toArray()));
                                // Clears the selection the new model picks by default, then picks
                                // the first template if there is one; an empty list stays
                                // unselected.
                                permissionTemplateSelector.setSelectedIndex(-1);
                                if (!items.isEmpty())
                                    permissionTemplateSelector.setSelectedIndex(0);
                            }
                        }
                    }
                }
            );
            // Fires the listener above for the first catalog, which fills both dependent combos
            // before the dialog is shown.
            catalogSelector.setSelectedIndex(0);

            JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
            okButton.setText(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.ok"));
            // As the root pane's default button, OK is triggered by pressing Enter anywhere in the
            // dialog.
            getRootPane().setDefaultButton(okButton);
            JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
            cancelButton.setText(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.cancel"));
            contentPanel.add(ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton}, true),
                             new GridBagConstraints(0,
                                                    row,
                                                    1,
                                                    1,
                                                    1.0, 0.0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 5, 5, 5),
                                                    0,
                                                    0));
        }

        /**
         * Null only when there are no catalogs to choose from.
         */
        public Catalog getCatalog() {
            return (Catalog)catalogSelector.getSelectedItem();
        }

        /**
         * Returns the set's ID, not its display name; the caller looks the set up again in the
         * preferences by this ID.
         */
        public String getAHS() {
            Item item = (Item)ahsSelector.getSelectedItem();
            return item != null ? item.getID() : null;
        }

        /**
         * Null when the permission row was not built or has no selection, which the caller passes
         * on to createItem.
         */
        public String getPT() {
            if (permissionTemplateSelector != null) { 
                Item item = (Item)permissionTemplateSelector.getSelectedItem();
                return item != null ? item.getID() : null;
            }
            else return null;
        }
    }

}
