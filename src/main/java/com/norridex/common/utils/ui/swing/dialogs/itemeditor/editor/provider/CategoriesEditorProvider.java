/*
 * Shows a record's categories field as a tabbed editor and writes the edited set back to the
 * record. The "all" tab and one tab per master category under the catalog root each hold a sorted
 * list model. Categories enter through a modal tree-picker dialog or by drag and drop, and leave
 * through a remove button. Each added category goes into its master category's tab and also into
 * the list stored under key 0. updateEditorComponent rebuilds every tab from the item and clears
 * the changed flag. saveEditorComponent stores the union of all list IDs, but only after an add or
 * remove.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.dnd.CategoriesDnD;
import com.norridex.common.utils.ui.swing.dnd.ItemDropHandler;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.common.utils.ui.swing.widgets.categorytree.CategoryTreePanel;
import com.norridex.common.utils.ui.swing.widgets.categorytree.TreeDataProviderMultiCategoryItemCollection;
import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Editor that displays and allows the user to modify the contents of a categories field.
 */
public class CategoriesEditorProvider implements EditorProvider {

    /* ************************************************ Static Fields ************************************************ */

    private static final BundleHelper bundleHelper = BundleHelper.getInstance (
            CategoriesEditorProvider.class.getClassLoader (), "javautils"
    );

    /* ******************************************** Static Inner Classes ********************************************* */

    private static class EntryRenderer extends EnhancedLabel implements ListCellRenderer {

        /* ************************************************ Fields *************************************************** */

        private Color defaultColor;

        /* ********************************************* Constructor ************************************************* */

        private EntryRenderer (RecordField fieldLayout) {
            // Unselected rows use the field layout's font color, converted from its int form into
            // a Color. The empty border keeps 1 pixel above and below each row, and the height
            // calculation in updateEditorComponent adds those insets to each row.
            defaultColor = new Color (fieldLayout.getFont ().getColor ());
            setBorder (BorderFactory.createEmptyBorder (1, 2, 1, 2));
        }

        /* ============================================== Methods =============================================== */

        public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value renders as an empty row rather than the text "null".
            setText (value != null ? value.toString () : "");

            // Selected rows take the list's selection colors; other rows keep the list background
            // but use the field's own text color.
            if (isSelected) {
                setBackground (list.getSelectionBackground ());
                setForeground (list.getSelectionForeground ());
            } else {
                setBackground (list.getBackground ());
                setForeground (defaultColor);
            }

            setEnabled (list.isEnabled ());
            // Without opacity the label would not paint the background colors set above.
            setOpaque (true);
            return this;
        }
    }

    /**
     * Holds one tab's categories in display order and exposes them to a JList by position. The
     * TreeSet keeps the order and the ArrayList snapshot gives index access. Every mutator
     * rebuilds the snapshot so that positions match the set's iteration order.
     */
    private static class CategoriesListModel extends AbstractListModel {

        /* ************************************************ Fields *************************************************** */

        SortedSet<Entry> items = new TreeSet<Entry> ( new Comparator<Entry> () {
            Collator coll = Collator.getInstance ();
            // Two entries with the same id compare as equal. Otherwise they sort by locale-aware
            // name, and the id breaks ties, so two categories both named "Red" with ids 4 and 9
            // are both kept, 4 first.
            public int compare (Entry o1, Entry o2) {
                if (o1.equals (o2)) {
                    return 0;
                }
                final int byName = coll.compare (o1.getName (), o2.getName ());
                return byName != 0 ? byName : Integer.compare (o1.getId (), o2.getId ());
            }
        });

        /**
         * This is a copy of items in iteration order, replaced after each change, so getEntryAt
         * and getElementAt can index in constant time.
         */
        List<Entry> sortedItems = new ArrayList<Entry> ();

        /* ============================================== Methods =============================================== */

        public void add (int id, String name) {
            // Because a new entry can land anywhere in the sort order, the whole range 0..size-1
            // is reported as changed instead of a single inserted row.
            items.add (new Entry (name, id));
            sortedItems = new ArrayList<Entry> (items);
            fireContentsChanged (this, 0, items.size () - 1);
        }

        /**
         * Finds the entry by id and counts its position during the scan, so that the removal event
         * reports the row it held. For example, removing id 7 from entries [3, 7, 9] leaves i at
         * 1.
         */
        public void removeID (int id) {
            // this is called from other tabs
            int i = 0;
            for (Iterator<Entry> it = items.iterator (); it.hasNext ();) {
                Entry item = it.next ();
                if (item.getId () == id) {
                    it.remove ();
                    break;
                }
                i ++;
            }
            sortedItems = new ArrayList<Entry> (items);
            fireIntervalRemoved (this, i, i);
        }

        /**
         * The index is a row in the list, and it matches the set's iteration position because
         * sortedItems is built from that same order. The method returns the removed entry, or null
         * when the index is past the end.
         */
        public Entry removeAt (int index) {
            // this is called from this tab
            Entry result = null;
            int i = 0;
            for (Iterator<Entry> it = items.iterator (); it.hasNext ();) {
                Entry item = it.next ();
                if (index == i) {
                    result = item;
                    it.remove ();
                    break;
                }
                i ++;
            }
            sortedItems = new ArrayList<Entry> (items);
            fireIntervalRemoved (this, i, i);
            return result;
        }

        /* ********************************************* Accessors *********************************************** */

        public int getSize () {
            return items.size ();
        }

        /**
         * This returns the Entry with its id, while getElementAt returns only the name that the
         * renderer shows.
         */
        public Entry getEntryAt (int index) {
            return sortedItems.get (index);
        }

        /* ********************************************* Overrides *********************************************** */

        public Object getElementAt (int index) {
            return sortedItems.get (index).getName ();
        }

        public Set<Entry> getEntries () {
            // The read-only view lets callers gather ids without being able to change the model
            // behind the JList's back.
            return Collections.unmodifiableSortedSet (items);
        }

        /* ****************************************** Static Inner Classes ****************************************** */

        private static class Entry {

            /* *********************************************** Fields ************************************************ */

            String name;
            int id;

            /* ******************************************* Constructor *********************************************** */

            private Entry (String name, int id) {
                this.name = name;
                this.id = id;
            }

            /* ******************************************* Accessors ******************************************* */

            public String getName () {
                return name;
            }

            public int getId () {
                return id;
            }

            /* ******************************************** Overrides ******************************************* */

            public boolean equals (Object o) {
                if (this == o) return true;
                if (o == null || getClass () != o.getClass ()) return false;

                Entry entry = (Entry) o;

                // Identity is the category id alone, so the name plays no part in equality or
                // hashing.
                return id == entry.id;
            }

            public int hashCode () {
                return id;
            }
        }

    }

    /**
     * This is a modal dialog that shows the catalog's category tree starting with nothing
     * selected. It returns the categories checked when the user confirms with OK.
     */
    private static class AddCategories extends AbstractDialog {
        private CategoryTreePanel categoryTreePanel;
        private RecordField recordField;

        public AddCategories (Dialog parent, RecordField recordField, Item item, String masterCategory) {
            super (parent, true);
            this.recordField = recordField;
            initComponents (item, masterCategory);
        }

        public List<ItemIdentifier> getSelectedCategories () {
            return categoryTreePanel.getSelectedCategories ();
        }

        private void initComponents (Item item, String masterCategory) {
            final Container container = getContentPane ();
            container.setLayout (new GridBagLayout ());

            // The tree is backed by a multi-category collection created by the server for a remote
            // catalog, or by the session otherwise. It is filled with a clone of the catalog's
            // all-categories collection.
            final Catalog catalog = item.getItemCollection ().getCatalog ();
            final AllCategoriesItemCollection allCategoriesItemCollection = catalog.getAllCategoriesItemCollection ();
            MultiCategoryItemCollection multiCategoryItemCollection = null;
            if ( catalog.getIsRemoteCatalog () ) {
                multiCategoryItemCollection = catalog.getServer ().newMultiCategoryItemCollection ();
            } else {
                multiCategoryItemCollection = catalog.getCumulusSession ().newMultiCategoryItemCollection ();
            }
            multiCategoryItemCollection.addItemCollection (allCategoriesItemCollection.clone ());
            
            // The masterCategory name passed in comes from the current tab. It is the raw category
            // name, and it is null for the "all" tab.
            categoryTreePanel = new CategoryTreePanel (
                    false, new TreeDataProviderMultiCategoryItemCollection(
                    recordField, multiCategoryItemCollection
            ),
                    masterCategory, new HashMap<> ()
            );
            // start with no selected categories for the item's catalog
            Map<Integer, Set<Integer>> categoryIDMap = new HashMap<Integer, Set<Integer>> ();
            // An empty selection set for this catalog's ID means the tree opens with no category
            // selected.
            categoryIDMap.put (catalog.getID (), new HashSet<Integer> ());
            categoryTreePanel.getRootNode ().setSelectedExpandedCategories (categoryIDMap, true, true);

            container.add (
                    categoryTreePanel,
                    new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0
            ));

            // OK and Cancel go in a row below the tree, which takes all extra space because its
            // weights are 1.0.
            final JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[] {createOkButton(), createCancelButton()});
            container.add(
                    buttonPanel,
                    new GridBagConstraints (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0
            ));
        }

        protected JButton createOkButton () {
            // OK is the root pane's default button, so Enter confirms the dialog; isDoneWithOk
            // reports this choice to the caller.
            final JButton okButton = new JButton (EXECUTE_ENTER_ACTION);
            okButton.setText (bundleHelper.getStringFromBundle ("com.norridex.ui.generic.ok"));
            getRootPane ().setDefaultButton (okButton);
            return okButton;
        }

        protected JButton createCancelButton () {
            // Cancel is bound to the escape action, so Esc also closes the dialog without a
            // result.
            final JButton cancelButton = new JButton (EXECUTE_ESCAPE_ACTION);
            cancelButton.setText (bundleHelper.getStringFromBundle ("com.norridex.ui.generic.cancel"));
            return cancelButton;
        }

    }

    /* ********************************************** Fields ************************************************** */

    private static final String TAB_TITLE_DOLLAR_ALL =
            bundleHelper.getStringFromBundle ("com.norridex.metadataeditor.categories.tabs.all");

    /**
     * Set by getEditorComponent, and called by the lists and the tab change listener to enable or
     * disable the buttons. Because it is stored on the provider, every editor made by one provider
     * shares this single field.
     */
    private ListSelectionListener listSelectionListener;

    /* ============================================== Methods =============================================== */

    public Editor createEditor () {
        // The editor keeps its tab lists, the maps from tab index to master category, and the
        // changed flag between calls. getEditorComponent must run first, because it creates the
        // tabbed pane and actions that updateEditorComponent uses.
        return new BaseEditor () {

            /* ************************************************ Fields *************************************************** */

            private JTabbedPane tabbedPane;
            private Map<Integer, JList> masterCategoryTabs; // maps master category ID to JList showing the categories
            // These maps are keyed by tab position, which is the tab count at the time each tab
            // was added. They are cleared and refilled with the tabs on every update.
            private Map<Integer, String> tabIndexToMasterCategory = new HashMap<Integer, String> ();
            private Map<Integer, Integer> tabIndexToCategoryID = new HashMap<Integer, Integer> ();

            private JPanel emptyPlaceHolderPanel = null;
            // Set only by adding or removing categories and cleared by each update;
            // saveEditorComponent writes nothing while it is false.
            private boolean changedValue = false;
            private boolean readOnlyValue = true;
            private AbstractAction addAction, removeAction;

            private RecordField fieldLayout;
            private ChangeListener changeListener;

            // Created on first use and reused for every notification; its source is the provider,
            // not the editor.
            private ChangeEvent changeEvent = null;
            private Item item = null;

            /* ============================================== Methods =============================================== */

            public JComponent getEditorComponent (final FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, final ItemEditor itemEditor, final ChangeListener changeListener) {
                // Builds the tab area above a right-aligned row of Add and Remove buttons. No tabs
                // exist until updateEditorComponent runs.
                this.fieldLayout = fieldLayout;
                this.changeListener = changeListener;
                tabbedPane = new JTabbedPane ();
                final JPanel panel = new JPanel (new GridBagLayout ());
                panel.add (tabbedPane, new GridBagConstraints (0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));

                addAction = new AbstractAction (bundleHelper.getStringFromBundle ("com.norridex.categorieseditorprovider.actions.add")) {
                    public void actionPerformed (ActionEvent e) {
                        // Without an item from a prior update, Add does nothing.
                        if (item != null) {
                            // show categories dialog where the user can choose a category
                            final AddCategories addCategories = new AddCategories (itemEditor, fieldLayout, item, tabIndexToMasterCategory.get (tabbedPane.getSelectedIndex ()));
                            // The dialog is kept at least 400 by 300 pixels. Only an OK result
                            // leads to adding the chosen categories, using the item's own catalog
                            // collection.
                            addCategories.showDialogAndKeepMinimumSize (new Dimension (400, 300));
                            if (addCategories.isDoneWithOk ()) {
                                List<ItemIdentifier> itemIdentifiers = addCategories.getSelectedCategories ();
                                addIdentifiers(new HashSet<ItemIdentifier>(itemIdentifiers), item.getItemCollection().getCatalog().getAllCategoriesItemCollection());
                            }
                        }
                    }
                };
                removeAction = new AbstractAction (bundleHelper.getStringFromBundle ("com.norridex.categorieseditorprovider.actions.remove")) {
                    public void actionPerformed (ActionEvent e) {
                        removeSelectedCategories ();
                    }
                };

                listSelectionListener = new ListSelectionListener () {
                    public void valueChanged (ListSelectionEvent e) {
                        // The tab index leads to the master category ID, and that ID leads to the
                        // tab's list. The "all" tab is found the same way through the root
                        // category's ID.
                        final Integer categoryID = tabIndexToCategoryID.get (tabbedPane.getSelectedIndex ());
                        if ((categoryID != null) && (masterCategoryTabs != null)) {
                            final JList list = masterCategoryTabs.get (categoryID);

                            addAction.setEnabled (!readOnlyValue);
                            // Remove is enabled only for an editable item with at least one row
                            // selected in the current tab.
                            removeAction.setEnabled (!readOnlyValue && list.getSelectedIndex () > -1);
                        }
                    }
                };
                tabbedPane.addChangeListener (new ChangeListener () {
                    public void stateChanged (ChangeEvent e) {
                        // Switching tabs reruns the selection logic so the buttons reflect the
                        // newly shown list. The listener ignores its event, so null is passed.
                        listSelectionListener.valueChanged (null);
                    }
                });

                final JPanel buttonPanel = ComponentHelper.createButtonGroup (new JButton[] {
                        new JButton (addAction),
                        new JButton (removeAction)
                }, false);
                ComponentHelper.setButtonMargin (buttonPanel, new Insets (1, 5, 1, 5));
                // Common minimum button sizes are applied everywhere except macOS.
                if (!OSTools.isMac ()) {
                    ComponentHelper.setMinimumCommonButtonSizes (buttonPanel);
                }
                panel.add (buttonPanel, new GridBagConstraints (0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets (5, 0, 5, 0), 0, 0));
                return panel;
            }

            // Rebuilds all tabs for the given item. It fills the lists from the record's
            // categories value and notifies the change listener when the set of ids differs from
            // the lists it replaces. Afterwards the editor counts as unchanged.
            public void updateEditorComponent (FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
            	this.fieldLayout = fieldLayout;
            	Locale bundeLocale=Locale.getDefault();

            	// Tab titles are looked up in the field's preferred language when one is set. A
            	// language ID of 0 means the platform's dynamic field-value language, and without
            	// a preferred language the default locale is used.
            	if (fieldLayout.isUsePreferredLanguage () ) {
                    int languageID = fieldLayout.getPreferredLanguageID ();
                    if (languageID == 0) {
                        languageID = PlatformUtils.getDynamicFieldValueLanguage ();
                    }
                    bundeLocale= LanguageManager.getInstance().getLocale(languageID);
                }

                // Get old list of id's to determine what to fire events for
                final Set<Integer> oldIDs = new HashSet<Integer> ();
                // The ids shown before the rebuild are collected so they can be compared with the
                // record's ids afterward.
                if (masterCategoryTabs != null) {
                    for (JList list : masterCategoryTabs.values ()) {
                        for (CategoriesListModel.Entry entry : ((CategoriesListModel) list.getModel ()).getEntries ()) {
                            oldIDs.add (entry.getId ());
                        }
                    }
                }

                this.item = item;
                this.readOnlyValue = readOnly;

                // Remove starts disabled because the new lists have no selection yet.
                addAction.setEnabled (!readOnlyValue);
                removeAction.setEnabled (false);

                tabbedPane.removeAll ();
                ComponentHelper.applyFontOptions (fieldLayout, tabbedPane);

                final GUID guid = fieldDefinition.getFieldUID ();

                final AllCategoriesItemCollection allCategoriesItemCollection = item.getItemCollection ().getCatalog ().getAllCategoriesItemCollection ();
                final CategoryItem catalogRootCategory = allCategoriesItemCollection.getCategoryTreeCatalogRootCategory ();
                final List<Integer> catalogRootCategorySubCategoryIDs = catalogRootCategory.getSubCategoryIDs ();

                // Detaching the listener from the discarded lists stops them from driving the
                // buttons.
                if (masterCategoryTabs != null) {
                    for (JList list : masterCategoryTabs.values ()) {
                        list.removeListSelectionListener (listSelectionListener);
                    }
                }

                tabIndexToCategoryID.clear ();
                tabIndexToMasterCategory.clear ();
                masterCategoryTabs = new TreeMap<Integer, JList> ();
                
                // Tabs appear in the natural String order of their titles, and the "all" title is
                // sorted among the others. If two titles are equal, the later put replaces the
                // earlier ID, so only one tab is made for that title.
                final TreeMap<String, Integer> sortedCategoryNames = new TreeMap<String, Integer>();
                sortedCategoryNames.put (TAB_TITLE_DOLLAR_ALL, catalogRootCategory.getID ());

                // This map keeps the unlocalized name, including any leading "$", for each master
                // category ID. That raw name is what the add dialog receives.
                final Map<Integer, String> categoryIDTOMasterCategoryName = new HashMap<Integer, String>();
                for (Integer catalogRootCategorySubCategoryID : catalogRootCategorySubCategoryIDs) {
                    try {
                        final CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID (catalogRootCategorySubCategoryID);
                        // make tabs for each master category
                        if (categoryItem.getType () == CategoryType.MASTER) {
                            String categoryName = getCategoryName (fieldLayout, categoryItem);
                            categoryIDTOMasterCategoryName.put(categoryItem.getID(), categoryName);
                            // A name such as "$Keywords" is looked up as
                            // "com.norridex.metadataeditor.categories.tabs.keywords", first in the
                            // field's language, then in the default one. If both lookups fail, the
                            // title is the name without its "$".
                            if (categoryName.startsWith("$") && (categoryName.length() > 1)) {
                                categoryName=categoryName.substring(1);
                                try { 
                                   categoryName=bundleHelper.getStringFromBundle(bundeLocale,
                                           "com.norridex.metadataeditor.categories.tabs."+categoryName.toLowerCase());
                                } catch (Exception e) {
                                    try {
                                        categoryName=bundleHelper.getStringFromBundle(
                                                "com.norridex.metadataeditor.categories.tabs."+categoryName.toLowerCase());
                                    } catch (Exception f) {
                                        // do nothing, just use the previous name    
                                    }
                                }   
                            }
                            
                            // Only children of the catalog root whose type is MASTER get their own
                            // tab; other children are skipped.
                            sortedCategoryNames.put(categoryName, categoryItem.getID());
                            
                            
                        }
                    } catch (CumulusException e) {
                        // A category that cannot be loaded is reported and left without a tab, and
                        // the remaining categories are still processed.
                        e.printStackTrace ();
                    }
                }

                // One renderer instance is shared by the lists in every tab.
                final EntryRenderer renderer = new EntryRenderer(fieldLayout);
                final FontMetrics fm = tabbedPane.getFontMetrics (ComponentHelper.getFontFromFontDetail (fieldLayout.getFont ()));
                final int lines = fieldLayout.getTextNumberOfLines ();
                // The height is computed once from the first list and reused for all tabs. It is
                // the list insets, plus the line count times the font height with the renderer's
                // top and bottom insets, plus the scroll-pane insets. For example, font height 14,
                // renderer insets 1+1, 3 lines, list insets 0 and scroll-pane insets 1+1 give 0 +
                // 16×3 + 2 = 50.
                int lineHeight = fm.getHeight ();
                int wantedHeight = -1;
                
                for (Map.Entry<String,Integer> entry : sortedCategoryNames.entrySet()) {
                    final String masterCategoryName = entry.getKey();
                    final Integer masterCategoryID = entry.getValue(); 

                    // make tabs for each master category
                    final JList entryList = new JList(new CategoriesListModel ());
                    entryList.setCellRenderer ( renderer );
                    entryList.addListSelectionListener (listSelectionListener);
                    // hook up item to category drag and drop
                    if (!readOnly) {
                        //noinspection ConstantConditions
                        new CategoriesDnD(entryList, new ItemDropHandler() {
                            public void drop(boolean isCategories, Set<ItemIdentifier> droppedIDs) {
                                if (item instanceof RecordItem) {
                                    addIdentifiers(droppedIDs, allCategoriesItemCollection);
                                }
                            }
                        });
                    }
                    ComponentHelper.applyFontOptions(fieldLayout, renderer);
                    final JScrollPane scrollPane = new JScrollPane(entryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    if (wantedHeight == -1) {
						final Insets scrollPaneInsets = scrollPane.getInsets ();
						final Insets listInsets = entryList.getInsets ();
                        final Insets rendererInsets = renderer.getInsets ();
                        lineHeight += rendererInsets.top + rendererInsets.bottom;
                        wantedHeight = listInsets.top + listInsets.bottom + lineHeight * lines +	scrollPaneInsets.top + scrollPaneInsets.bottom;
                    }
                    // The height is pinned in both preferred and maximum size on the viewport and
                    // the scroll pane, so each tab shows the field's configured number of lines
                    // and scrolls beyond that.
                    scrollPane.getViewport ().setPreferredSize(new Dimension (Integer.MAX_VALUE, wantedHeight));
                    scrollPane.getViewport ().setMaximumSize (new Dimension (Integer.MAX_VALUE, wantedHeight));
                    scrollPane.setPreferredSize (new Dimension (Integer.MAX_VALUE, wantedHeight));
                    scrollPane.setMaximumSize (new Dimension (Integer.MAX_VALUE, wantedHeight));

                    // The tab's index equals the tab count before addTab, which keys both index
                    // maps.
                    final Integer tabCountKey = tabbedPane.getTabCount ();
                    tabIndexToMasterCategory.put (tabCountKey, categoryIDTOMasterCategoryName.get(masterCategoryID));
                    tabIndexToCategoryID.put (tabCountKey, masterCategoryID);
                    masterCategoryTabs.put (masterCategoryID, entryList);

                    tabbedPane.addTab (masterCategoryName, scrollPane);
                }

                final Set<Integer> newIDs = new HashSet<Integer> ();

                // The lists are filled only when the item has a value for this field and is a
                // RecordItem.
                if (item.hasValue (guid)) {
                    if (item instanceof RecordItem) {
                        final RecordItem recordItem = (RecordItem) item;
                        try {
                            final CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue ();
                            if (categoriesValue.hasValue ()) {
                                final Set<Integer> ids = categoriesValue.getIDs ();
                                newIDs.addAll (ids);
                                // Each id is placed in the tab of the nearest ancestor that has a
                                // tab, and also in the list stored under key 0. A category that is
                                // itself a master category goes only in the key-0 list, because
                                // its own ID equals rootParentID.
                                for (int id : ids) {
                                    // get categoryItem
                                    final CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID (id);

                                    // get parent category
                                    int rootParentID = getRootParentID (masterCategoryTabs.keySet(), categoryItem);

                                    // add item to tab of parent category
                                    JList masterTabList = masterCategoryTabs.get (rootParentID);
                                    final String categoryName = getCategoryName (fieldLayout, categoryItem);
                                    if ((masterTabList != null) && (id != rootParentID)) {
                                        ((CategoriesListModel) masterTabList.getModel ()).add (id, categoryName);
                                    }

                                    // add item to "all" tab
                                    masterTabList = masterCategoryTabs.get (0);
                                    if (masterTabList != null) {
                                        ((CategoriesListModel) masterTabList.getModel ()).add (id, categoryName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // On any failure the field name is printed and loading stops, so the
                            // lists keep only the ids processed before the failure.
                            System.out.println (fieldDefinition.getName () + ": ");
                            e.printStackTrace ();
                        }
                    }
                }

                // If no tab was added, a single untitled tab with an empty label sized to the
                // field's lines takes its place. The panel is created once and reused.
                if (tabbedPane.getTabCount () == 0) {
                    // Add empty panel as placeholder
                    if (emptyPlaceHolderPanel == null) {
                        emptyPlaceHolderPanel = new JPanel (new GridBagLayout ());
                        final JLabel emptyLabel = new EnhancedLabel ("");
                        applySizing (fieldLayout, lineHeight, lines, emptyLabel);
                        emptyPlaceHolderPanel.add (emptyLabel, new GridBagConstraints (0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets (2, 2, 2, 2), 0, 0));
                    }
                    tabbedPane.addTab ("", emptyPlaceHolderPanel);
                }

                // fire change events as needed
                if (oldIDs.size() != newIDs.size ()) {
                    // Differing sizes prove the id sets differ, so listeners are notified.
                    if (changeListener != null) {
                        changeListener.stateChanged (changeEvent == null ? (changeEvent = new ChangeEvent (CategoriesEditorProvider.this)) : changeEvent);
                    }
                } else {
                    // With equal sizes, any old id missing from the new set means a change. For
                    // example, old {3, 5} and new {3, 7} leave {5}, so an event fires.
                    oldIDs.removeAll (newIDs);
                    if (!oldIDs.isEmpty() && (changeListener != null)) {
                        changeListener.stateChanged (changeEvent == null ? (changeEvent = new ChangeEvent (CategoriesEditorProvider.this)) : changeEvent);
                    }
                }

                // The rebuilt lists now match the record, so nothing is saved unless the user
                // edits.
                changedValue = false;
            }

            // Places each identifier in its master category's tab and in the key-0 list. The list
            // models ignore an id they already hold.
            private void addIdentifiers(Set<ItemIdentifier> droppedIDs, AllCategoriesItemCollection allCategoriesItemCollection) {
                for (ItemIdentifier itemIdentifier : droppedIDs) {
                    // Identifiers from another catalog are ignored, and so is item ID 0.
                    if (itemIdentifier.getCatalogID() == item.getCatalogID()) {
                        int categoryID = itemIdentifier.getItemID();
                        if (categoryID != 0) {
                            try {
                                CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID(categoryID);

                                // get parent category
                                int rootParentID = getRootParentID(masterCategoryTabs.keySet(), categoryItem);

                                // add item to tab of parent category
                                JList masterTabList = masterCategoryTabs.get(rootParentID);
                                final String categoryName = getCategoryName(fieldLayout, categoryItem);
                                // A category that is itself a master category is not listed in its
                                // own tab.
                                if ((masterTabList != null) && (categoryID != rootParentID)) {
                                    ((CategoriesListModel) masterTabList.getModel()).add(categoryID, categoryName);
                                }

                                // add item to "all" tab
                                masterTabList = masterCategoryTabs.get(0);
                                if (masterTabList != null) {
                                    ((CategoriesListModel) masterTabList.getModel()).add(categoryID, categoryName);
                                }
                            } catch (CumulusException e) {
                                // A category that cannot be loaded is reported and skipped; the
                                // other identifiers are still added.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The editor is marked changed and listeners are notified after every call, even
                // when every identifier was filtered out.
                changedValue = true;
                if (changeListener != null) {
                    changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(CategoriesEditorProvider.this)) : changeEvent);
                }
            }

            private void removeSelectedCategories () {
                // Finds the current tab's list through its master category ID; if no tab maps to
                // that ID, nothing happens.
                final Integer categoryID = tabIndexToCategoryID.get (tabbedPane.getSelectedIndex ());
                if ((categoryID != null) && (masterCategoryTabs != null)) {
                    final JList list = masterCategoryTabs.get (categoryID);
                    if (list != null) {
                        final AllCategoriesItemCollection allCategoriesItemCollection = item.getItemCollection ().getCatalog ().getAllCategoriesItemCollection ();
                        final int[] ints = list.getSelectedIndices ();
                        final CategoriesListModel categoriesListModel = (CategoriesListModel) list.getModel ();
                        if (ints != null) {
                            // Removing from the highest selected index down keeps the lower
                            // indices valid as rows disappear.
                            for (int i = ints.length - 1; i >= 0; i--) {
                                int index = ints[i];
                                // The id of each removed entry is then removed from the master tab
                                // and the key-0 list as well, so the same category disappears from
                                // all the places it appears.
                                final CategoriesListModel.Entry entry = categoriesListModel.removeAt (index);
                                if (entry != null) {
                                    final CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID (entry.getId ());
                                    final int rootParentID = getRootParentID (masterCategoryTabs.keySet(), categoryItem);
                                    final JList otherTabList = masterCategoryTabs.get (rootParentID);
                                    // When the current tab is that master tab, the entry was
                                    // already removed by removeAt, so removeID finds nothing more
                                    // to remove.
                                    if (otherTabList != null) {
                                        final CategoriesListModel otherCategoriesListModel = (CategoriesListModel) otherTabList.getModel ();
                                        otherCategoriesListModel.removeID (entry.getId ());
                                    }
                                    // The entry is also removed from the "all" tab.
                                    final JList allTabList = masterCategoryTabs.get (0);
                                    // The key-0 list is skipped when it is the list the rows were
                                    // just removed from.
                                    if ((allTabList != null) && (allTabList != list)) {
                                        ((CategoriesListModel) allTabList.getModel ()).removeID (entry.getId ());
                                    }
                                    // fire changed event
                                    changedValue = true;
                                    // A change event fires once for each removed entry.
                                    if (changeListener != null) {
                                        changeListener.stateChanged (changeEvent == null ? (changeEvent = new ChangeEvent (CategoriesEditorProvider.this)) : changeEvent);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Walks up the parent chain until it reaches a category whose ID is in the given set.
            // For example, if the set holds {0, 12} and category 30 has parent 21, which has
            // parent 12, the result is 12. A category whose own ID is in the set returns itself.
            private int getRootParentID (Set<Integer> availableParentIDs, final CategoryItem categoryItem) {
                // considers categoryItem as child of itself if its id matches
                // an id in availableParentIDs
                CategoryItem parent = categoryItem;
                while (!availableParentIDs.contains (parent.getID ())) {
                    parent = parent.getParentCategoryItem ();
                }
                return parent.getID ();
            }

            public TableCellRenderer getTableCellRenderer (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
                // In table views the field is rendered by the generic field-value renderer using
                // the field layout.
                return new FieldValueRenderer (fieldLayout);
            }

            public void requestFocusInWindow () {
            }

            public void saveEditorComponent (FieldDefinition fieldDefinition, Item item) {
                // Nothing is written unless the user changed the lists since the last update and
                // the field is editable.
                if (changedValue && fieldDefinition.isEditable ()) {
                    if (item instanceof RecordItem) {
                        final RecordItem recordItem = (RecordItem) item;
                        final CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue ();

                        final Set<Integer> newIDList = new HashSet<Integer> ();
                        // Ids from all tabs are merged into one set, so a category shown both in
                        // its master tab and in the key-0 list is stored once.
                        for (JList list : masterCategoryTabs.values ()) {
                            for (CategoriesListModel.Entry entry : ((CategoriesListModel) list.getModel ()).getEntries ()) {
                                newIDList.add (entry.getId ());
                            }
                        }

                        // The existing value object gets the new ids and is set back on the
                        // record.
                        categoriesValue.setIDs (newIDList);
                        recordItem.setCategoriesValue (categoriesValue);
                    }
                }
            }
        };
    }

    /**
     * Gets the display name in the field's preferred language. Without a preferred language it
     * uses the category's name field, or "" if the category has no name.
     */
    private String getCategoryName(RecordField recordField,
            final CategoryItem categoryItem) {

    	 String categoryName = null;
         if (recordField.isUsePreferredLanguage()) {
             int languageID = recordField.getPreferredLanguageID();
             // A language ID of 0 falls back to the platform's dynamic field-value language.
             if (languageID == 0) {
                 languageID = PlatformUtils.getDynamicFieldValueLanguage();
             }
             categoryName = categoryItem.getDisplayString(LanguageManager.getInstance().getLocale(languageID));
         } else {
             categoryName = categoryItem.hasValue(GUID.UID_CAT_NAME) ? categoryItem
                     .getStringValue(GUID.UID_CAT_NAME) : "";
         }
         return categoryName;

    }

    /**
     * Gives the placeholder label the font of the field and a fixed height matching the list tabs.
     */
    private void applySizing (RecordField fieldLayout, int lineHeight, int lines, JLabel assetRefLabel) {
        ComponentHelper.applyFontOptions (fieldLayout, assetRefLabel);
        final Insets labelInsets = assetRefLabel.getInsets ();
        // The height is the label's insets plus the line count times lineHeight. For example,
        // insets 0+0 and 3 lines of 16 pixels give 48, while the width stays free up to
        // Integer.MAX_VALUE.
        final int wantedHeight = labelInsets.top + labelInsets.bottom + lineHeight * lines;
        final Dimension preferredSize = assetRefLabel.getPreferredSize ();
        assetRefLabel.setPreferredSize (new Dimension (preferredSize.width, wantedHeight));
        assetRefLabel.setMaximumSize (new Dimension (Integer.MAX_VALUE, wantedHeight));
    }

}
