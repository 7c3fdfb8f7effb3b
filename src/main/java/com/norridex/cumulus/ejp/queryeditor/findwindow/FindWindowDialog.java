/*
 * Runs record and category searches for the current collection window from a dialog with four
 * tabs. The constructor reads the window's record collection, category pane and session. It then
 * fills two GUID-keyed caches of findable record and category fields, and after that builds the
 * tabs and buttons. The panels get this dialog as their FieldDefinitionProvider and use it to
 * resolve fields by table and GUID, subtable id, short ID or name. Find and Find All pass the
 * selected tab's FindProvider to a SwingWorker and show its result string in a message label. Tab
 * order matters throughout: indexes 0 and 1 are record tabs, 2 and 3 are category tabs.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.advanced.FindCategoriesAdvancedPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.advanced.FindRecordsAdvancedPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindCategoriesPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindRecordsPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.FieldDefinitionProvider;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Also keeps the last used tab and each panel's LRU state in user preferences, which cleanupDialog
 * writes when the dialog is cleaned up.
 */
public class FindWindowDialog extends AbstractDialog implements FieldDefinitionProvider {

    /**
     * MessageBundle for UI resources.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(FindWindowDialog.class.getClassLoader(), "queryeditor");

    /**
     * Last used tab [records]
     */
    private static final String LRU_SELECTED_RECORDS_TAB = "LRU_SELECTED_TAB_RECORDS";

    /**
     * Last used tab [categories]
     */
    private static final String LRU_SELECTED_CATEGORIES_TAB = "LRU_SELECTED_TAB_CATEGORIES";

    /**
     * User preferences
     */
    private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());

    /**
     * Field definition cache
     * The cache is used for everything but custom subtables
     */
    private Map<GUID, FieldDefinition> fieldDefinitionRecordCache = new HashMap<GUID, FieldDefinition>();
    /**
     * Filled from each catalog's all-categories layout in the same way as the record cache, so a
     * GUID found in several catalogs keeps the definition from the first catalog read.
     */
    private Map<GUID, FieldDefinition> fieldDefinitionCategoryCache = new HashMap<GUID, FieldDefinition>();


    /**
     * The index of the selected tab decides records versus categories in isCategories and
     * cleanupDialog, so tabs must stay in the order added by initComponents.
     */
    private JTabbedPane tabbedPane;

    /**
     * Shows a wait text with a small spinner while a find runs, then the string returned by the
     * FindProvider, or nothing.
     */
    private JLabel messageLabel;

    private CategoriesPane categoriesPane;

    /**
     * Its catalog IDs drive both cache filling and the uncached lookups in custom tables.
     */
    private MultiItemCollection multiItemCollection;

    /**
     * Taken from the master category tab that was selected when the dialog was built; it is not
     * refreshed later.
     */
    private MultiCategoryItemCollection multiCategoryItemCollection;

    private CumulusSession cumulusSession;

    private FindRecordsAdvancedPanel findRecordsAdvancedPanel;

    private FindCategoriesAdvancedPanel findCategoriesAdvancedPanel;

    private FindRecordsPanel findRecordsPanel;

    private FindCategoriesPanel findCategoriesPanel;

    /**
     * Find provider
     */
    public static interface FindProvider {

        /**
         * Called from the SwingWorker's construct; the returned string becomes the message label
         * text, and any non-string result such as null clears the label.
         */
        String doFind();

        String doFindAll();

    }

    /**
     * Needs a current collection window with a categories pane. The collections are read first
     * because initCache iterates their catalogs. The caches are filled before initComponents so
     * that panels built there, which receive this dialog, find them populated.
     */
    public FindWindowDialog(boolean openCategories) {
        // Passes no owner frame to the dialog superclass.
        super((Frame)null, false);
        CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
        multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
        categoriesPane = (CategoriesPane)collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
        multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(categoriesPane.getSelectedMasterCategoryTab());
        cumulusSession = multiItemCollection.getCumulusSession();
        initCache();
        initComponents(openCategories);
        // Window-close events get no default Swing handling, so closing is left to
        // installDefaultClosingActions.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle(bundleHelper.getStringFromBundle("findwindow.title"));
        installDefaultClosingActions();
    }


    /**
     * Dialog init
     */
    private void initComponents(boolean openCategories) {
        Container contentPane = getContentPane();

        GridBagLayout contentPaneLayout = new GridBagLayout();
        contentPane.setLayout(contentPaneLayout);

        tabbedPane = new JTabbedPane();
        // The tabbed pane takes row 0 and grows in both directions, while the button row added
        // below only stretches horizontally.
        contentPaneLayout.setConstraints(tabbedPane, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,5,0,5),0,0));
        contentPane.add(tabbedPane);

        // The tab order built here is simple records 0, advanced records 1, simple categories 2
        // and advanced categories 3; each advanced panel receives its simple counterpart.
        findRecordsPanel = new FindRecordsPanel(this);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("findwindow.tabs.records"), findRecordsPanel);

        findRecordsAdvancedPanel = new FindRecordsAdvancedPanel(this, findRecordsPanel);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced"), findRecordsAdvancedPanel);

        findCategoriesPanel = new FindCategoriesPanel(this);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("findwindow.tabs.categories"), findCategoriesPanel);

        findCategoriesAdvancedPanel = new FindCategoriesAdvancedPanel(this, findCategoriesPanel);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("findwindow.tabs.categories.advanced"), findCategoriesAdvancedPanel);

        JPanel buttonGroup = ComponentHelper.createButtonGroup(
                new JButton[] {
                        new JButton(new HelpAction()),
                        null,
                        new JButton(new FindAction()),
                        new JButton(new FindAllAction()),
                        new JButton(new CloseAction())
                },
                true
        );
        messageLabel = new JLabel();
        // The label and a 10-pixel strut are inserted at child positions 3 and 4 of the panel
        // returned by the helper, so they sit among the buttons rather than after them.
        buttonGroup.add(messageLabel, 3);
        buttonGroup.add(Box.createHorizontalStrut(10), 4);
        contentPaneLayout.setConstraints(buttonGroup, new GridBagConstraints(0,1,1,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        contentPane.add(buttonGroup);


        // Records and categories use separate preference keys, defaulting to tab 0 and tab 2. For
        // example, a stored categories value of 3 opens the advanced categories tab. A stale value
        // such as 7 fails the range check against the four tabs, and the first tab stays selected.
        int initialTab = preferencesLRU.getInt(openCategories? LRU_SELECTED_CATEGORIES_TAB : LRU_SELECTED_RECORDS_TAB, openCategories? 2 : 0);
        if (initialTab>=0 && initialTab<tabbedPane.getComponentCount()) {
            tabbedPane.setSelectedIndex(initialTab);
        }

    }

    public CategoriesPane getCategoriesPane() {
        return categoriesPane;
    }

    public CumulusSession getCumulusSession() {
        return cumulusSession;
    }

    public MultiItemCollection getMultiItemCollection() {
        return multiItemCollection;
    }

    public MultiCategoryItemCollection getMultiCategoryItemCollection() {
        return multiCategoryItemCollection;
    }

    protected void cleanupDialog() {
        // An index below 2 is stored under the records key, otherwise under the categories key.
        // Closing on tab 1 therefore updates only the records key, and the next categories-mode
        // open still restores its own last tab.
        int selectedTab = (tabbedPane!=null)? tabbedPane.getSelectedIndex() : 0;
        if (selectedTab<2) {
            preferencesLRU.putInt(LRU_SELECTED_RECORDS_TAB, selectedTab);
        } else{
            preferencesLRU.putInt(LRU_SELECTED_CATEGORIES_TAB, selectedTab);
        }
        // Null checks let cleanup run even if component creation did not finish.
        if (findRecordsPanel != null) findRecordsPanel.saveLRU();
        if (findRecordsAdvancedPanel != null) findRecordsAdvancedPanel.saveLRU();
        if (findCategoriesPanel != null) findCategoriesPanel.saveLRU();
        if (findCategoriesAdvancedPanel != null) findCategoriesAdvancedPanel.saveLRU();
    }

    /**
     * Opens a query in the advanced mode
     */
    public void openQueryInAdvancedMode(String queryToLoad, boolean categories) {
        // The query is loaded into the advanced panel before that tab is brought to the front.
        if (categories) {
            findCategoriesAdvancedPanel.loadQueryByName(queryToLoad);
            tabbedPane.setSelectedComponent(findCategoriesAdvancedPanel);
        } else{
            findRecordsAdvancedPanel.loadQueryByName(queryToLoad);
            tabbedPane.setSelectedComponent(findRecordsAdvancedPanel);
        }
    }

    /**
     * Init the field definition cache
     */
    private void initCache() {
        // Merges the layouts of every catalog into one record cache and one category cache, keyed
        // by field GUID.
        List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
        for (Integer catalogID : catalogIDs) {
            ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
            readLayoutIntoMap(itemCollection.getLayout(), fieldDefinitionRecordCache);
            readLayoutIntoMap(itemCollection.getCatalog().getAllCategoriesItemCollection().getLayout(), fieldDefinitionCategoryCache);
        }
    }

    /**
     * Init help routine - fills map attribute
     * @param layout Layout to read
     * @param workMap Map to fill with field definitions
     */
    private void readLayoutIntoMap(Layout layout, Map<GUID, FieldDefinition> workMap) {
        Set<GUID> fieldUIDs = layout.getFieldUIDs(true);
        // GUIDs already cached from an earlier catalog are skipped, so for duplicates the first
        // catalog's definition is kept.
        fieldUIDs.removeAll(workMap.keySet());
        for (GUID guid : fieldUIDs) {
            FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
            boolean bIsStringListMultiSelect = fieldDefinition.isContentIndexed() &&
                    fieldDefinition.getFieldType()==Cumulus.FieldTypeEnum &&
                    fieldDefinition.getValueInterpretation()==7;
            // A field is cached only if it is visible in the find window and indexed in some way.
            // Anything else is absent from getFieldDefinitions and from the name and short-ID
            // lookups for the two main tables.
            if ((fieldDefinition.isSortIndexed() || fieldDefinition.isContentIndexed() || fieldDefinition.isWordIndexed() || bIsStringListMultiSelect) &&
                fieldDefinition.isVisibleInFindWindow()) {
                workMap.put(guid, fieldDefinition);
            }
        }
    }

    /**
     * Retrieves a fielddefinition for a Table/FieldUID pair
     * @param tableName Table
     * @param guid FieldUID
     * @return Field definition for the Table/FieldUID pair
     */
    public FieldDefinition getFieldDefinition(String tableName, GUID guid) {
        // An empty table name falls back to the table of the selected tab. The two main tables
        // come from the caches, while any other table is searched uncached across catalogs. The
        // first catalog whose layout has the GUID wins, and null is returned when none has it.
        if (Str.isEmpty(tableName)) tableName = isCategories()? "Categories" : "AssetRecords";
        if (tableName.equals("AssetRecords")) {
            return fieldDefinitionRecordCache.get(guid);
        } else if (tableName.equals("Categories")) {
            return fieldDefinitionCategoryCache.get(guid);
        } else {
            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
            for (int catalogID : catalogIDs) {
                Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
                if (catalog.hasTable(tableName)) {
                    Layout layout = catalog.getLayout(tableName);
                    if (layout.hasFieldDefinition(guid)) {
                        return layout.getFieldDefinition(guid);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up and returns the field definition for the given subtable id
     * @param subtableGUID Subtable id of the form <table>/<FieldUID>
     * @return Field definition for the Table/FieldUID pair
     */
    public FieldDefinition getFieldDefinition(String subtableGUID) {
        // Splits at the last slash, so "Sub/Table/<guid>" gives table "Sub/Table". A string with
        // no slash, or ending in one, returns null. A null argument throws a NullPointerException
        // here.
        int subtableSeparatorIndex = subtableGUID.lastIndexOf('/');
        if (subtableSeparatorIndex > -1 && subtableSeparatorIndex < subtableGUID.length()-1) {
            String tableName = subtableGUID.substring(0, subtableSeparatorIndex);
            GUID fieldGUID = new GUID(subtableGUID.substring(subtableSeparatorIndex+1)); // reads guid string
            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
            for (int catalogID : catalogIDs) {
                Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
                if (catalog.hasTable(tableName)) {
                    Layout layout = catalog.getLayout(tableName);
                    if (layout.hasFieldDefinition(fieldGUID)) {
                        return layout.getFieldDefinition(fieldGUID);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Is the dialog showing a categories tab?
     * @return true if a categories tab is selected
     */
    public boolean isCategories() {
        // True for tab indexes 2 and 3, which depends on the tab order from initComponents.
        return tabbedPane.getSelectedIndex()>1;
    }

    /**
     * For the main tables this scans the cached values in HashMap order, so if two cached fields
     * share a short ID, which one is returned is not defined. For other tables, an exception from
     * findFieldUID is swallowed and the next catalog is tried.
     */
    public GUID getFieldUIDByShortID(String tableName, int shortID) {
        if (Str.isEmpty(tableName)) tableName = isCategories()? "Categories" : "AssetRecords";
        if (tableName.equals("AssetRecords")) {
            for (FieldDefinition fieldDefinition : fieldDefinitionRecordCache.values()) {
                if (fieldDefinition.getShortID() == shortID) return fieldDefinition.getFieldUID();
            }
        } else if (tableName.equals("Categories")) {
            for (FieldDefinition fieldDefinition : fieldDefinitionCategoryCache.values()) {
                if (fieldDefinition.getShortID() == shortID) return fieldDefinition.getFieldUID();
            }
        } else {
            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
            for (int catalogID : catalogIDs) {
                Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
                if (catalog.hasTable(tableName)) {
                    Layout layout = catalog.getLayout(tableName);
                    try {
                        return layout.findFieldUID(shortID);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
        return null;
    }

    /**
     * Retrieves a guid by name
     * @param name Name / display name
     * @return GUID
     */
    public GUID getFieldUIDByName(String name) {
        // try the field names first
        List<LanguageManager.LanguageDescriptor> languages = LanguageManager.getInstance().getLanguages();
        // The search order is record default names, then record names in each language, then the
        // same two passes over categories. A name matching both a record and a category field
        // therefore returns the record field.
        for (FieldDefinition fieldDefinition : fieldDefinitionRecordCache.values()) {
            if (fieldDefinition.getName().equals(name)) return fieldDefinition.getFieldUID();
        }
        for (FieldDefinition fieldDefinition : fieldDefinitionRecordCache.values()) {
            for (LanguageManager.LanguageDescriptor language : languages) {
                if (fieldDefinition.getName(language.getLanguageID()).equals(name)) return fieldDefinition.getFieldUID();
            }
        }
        for (FieldDefinition fieldDefinition : fieldDefinitionCategoryCache.values()) {
            if (fieldDefinition.getName().equals(name)) return fieldDefinition.getFieldUID();
        }
        for (FieldDefinition fieldDefinition : fieldDefinitionCategoryCache.values()) {
            for (LanguageManager.LanguageDescriptor language : languages) {
                if (fieldDefinition.getName(language.getLanguageID()).equals(name)) return fieldDefinition.getFieldUID();
            }
        }
        return null;
    }

    public SortedSet<FieldDefinition> getFieldDefinitions(boolean categories) {
        // Sorted by name with the default-locale Collator. Because a TreeSet uses the comparator
        // for equality, definitions whose names compare equal collapse into one entry.
        SortedSet<FieldDefinition> result = new TreeSet<FieldDefinition>(new Comparator<FieldDefinition>() {
            Collator coll = Collator.getInstance();
            public int compare(FieldDefinition o1, FieldDefinition o2) {
                return coll.compare(o1.getName(), o2.getName());
            }
        });
        // Builds a new set on every call, so callers may modify it without touching the caches.
        result.addAll(categories? fieldDefinitionCategoryCache.values() : fieldDefinitionRecordCache.values());
        return result;
    }

    /**
     * Does the find operation
     * @param findProvider Provider performing the find
     * @param findAll Find all?
     */
    private void doFind(final FindProvider findProvider, final boolean findAll) {
        // The wait text and a 12x12 scaled spinner are set before the worker starts.
        messageLabel.setText(bundleHelper.getStringFromBundle("findwindow.actions.find.wait.message"));
        messageLabel.setIcon(new ImageIcon(new ImageIcon(getClass().getResource("/resources/images/working.gif")).getImage().getScaledInstance(12, 12, Image.SCALE_DEFAULT)));
        SwingWorker swingWorker = new SwingWorker() {
            @Override
            public Object construct() {
                return findAll? findProvider.doFindAll() : findProvider.doFind();
            }

            @Override
            public void finished() {
                // Only a String result is shown; any other value clears the text. The spinner is
                // removed in both cases.
                Object result = getValue();
                if (result instanceof String) {
                    messageLabel.setText((String)result);
                } else {
                    messageLabel.setText("");
                }
                messageLabel.setIcon(null);
            }
        };
        // Nothing stops a second find from starting while one is running; each one overwrites the
        // same label when it finishes.
        swingWorker.start();
    }

    //----------------------------------------------------------------------------------
    // HELP ACTION INNER CLASS

    private class HelpAction extends AbstractAction {
        public HelpAction() {
            super(bundleHelper.getStringFromBundle("findwindow.actions.help"));
        }
        public void actionPerformed(ActionEvent e) {
            // Opens the help topic with this fixed identifier.
            Application.getInstance().showHelp("d_FindWindow86");
        }
    }

    //----------------------------------------------------------------------------------
    // FIND ACTION INNER CLASS

    private class FindAction extends AbstractAction {
        public FindAction() {
            super(bundleHelper.getStringFromBundle("findwindow.actions.find"));
        }
        public void actionPerformed(ActionEvent e) {
            // Only a selected tab that implements FindProvider triggers a search; otherwise the
            // button does nothing.
            Component selectedComponent = tabbedPane.getSelectedComponent();
            if (selectedComponent instanceof FindProvider) {
                FindProvider findProvider = (FindProvider)selectedComponent;
                doFind(findProvider, false);
            }
        }
    }

    //----------------------------------------------------------------------------------
    // FIND ALL ACTION INNER CLASS

    private class FindAllAction extends AbstractAction {
        public FindAllAction() {
            super(bundleHelper.getStringFromBundle("findwindow.actions.findall"));
        }
        public void actionPerformed(ActionEvent e) {
            // Same as FindAction but calls doFindAll on the provider.
            Component selectedComponent = tabbedPane.getSelectedComponent();
            if (selectedComponent instanceof FindProvider) {
                FindProvider findProvider = (FindProvider)selectedComponent;
                doFind(findProvider, true);
            }
        }
    }

    //----------------------------------------------------------------------------------
    // CLOSE ACTION INNER CLASS

    private class CloseAction extends AbstractAction {
        public CloseAction() {
            super(bundleHelper.getStringFromBundle("findwindow.actions.close"));
        }
        public void actionPerformed(ActionEvent e) {
            // Ends the dialog with the "cmd.close" command.
            dialogDone("cmd.close");
        }
    }


}
