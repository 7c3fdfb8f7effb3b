/*
 * Builds the search page of the user settings dialog. An icon list on the left picks which
 * registered panel fills the content area, and the one real panel edits category search matching,
 * quick search fields and sorting defaults. Each control reads its starting value from the search
 * prefs object taken from UserSettings and writes back to that same object from its own listener
 * as soon as it changes, so nothing is gathered at save time. The quick search fields live both in
 * the prefs' QuickSeachFieldList and in a sorted FieldListModel, and the add and remove actions
 * change the two together. Field choices come from the module registry's available record fields
 * and the preferences' field definition maps.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.usersettings;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.actionlist.ActionList;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.iconlist.DefaultListItem;
import com.norridex.common.utils.ui.swing.widgets.iconlist.IconList;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.UserSettings;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldListEntryFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.GenericFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.FieldProvider;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.CumulusApplicationSearchPrefs;
import com.norridex.cumulus.prefs.CumulusApplicationSearchPrefs.QuickSeachFieldList;
import com.norridex.cumulus.prefs.CumulusApplicationSearchPrefs.QuickSearchField;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Search extends ReconfigurablePanel {
    
    /**
     * Shared by every instance and by the nested actions for labels and icons. It resolves keys
     * against the "preferences" bundle through this class's class loader.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(Search.class.getClassLoader(), "preferences");  // NOI18N
    
    /**
     * Holds exactly one panel at a time. The icon list listener empties it and adds the panel
     * registered for the current selection.
     */
    private final JPanel contentPanel = new JPanel(new GridBagLayout());
    
    /**
     * Weights of 1 with BOTH fill let the swapped-in panel take all of contentPanel's space,
     * anchored to the top.
     */
    private final GridBagConstraints contentPanelConstraints = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
    
    /**
     * Taken once in the constructor. Every listener in this page mutates this same instance
     * directly.
     */
    private CumulusApplicationSearchPrefs searchSettings;
    private UserSettings userSettings;
    
    /**
     * Created while the quick search section is built. The add and remove actions read its list
     * model later, so they only work after createCumulusApplicationSearchPanel has run.
     */
    private ActionList actionList;
    
    /**
     * Prefs-side list of quick search fields. Every add or remove must change it together with the
     * FieldListModel so the shown list and the stored list stay equal.
     */
    private QuickSeachFieldList quickSeachFieldList;
    
    /**
     * Index of the single icon list item, also used as the key under which its panel is
     * registered.
     */
    private static final int ICONLIST_APPLICATION = 0;
    
    public Search(final UserSettings userSettings) {
        this.userSettings = userSettings;
        
        // Must be set before initComponents, because building the panels reads the current values
        // from it.
        this.searchSettings = userSettings.getSearchSettings();
        
        initComponents();
    }
    
    /**
     * Walks every registered panel, including the empty default one, and enables or disables all
     * nested components. The icon list itself is not in the registry and is left alone.
     */
    public void setChildsEnabled(boolean value) {
        for (JPanel panel : this.panelRegistry.values()) {
            ComponentHelper.setEnabledRecursive(panel, value);
        }
    }
    
    private void initComponents() {
        {
            // The border layout puts the icon list in WEST and the swapping content panel in
            // CENTER.
            setLayout(new BorderLayout());
            
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            add(contentPanel, BorderLayout.CENTER);
        }
        
        // iconlist on the left showing different search options to edit (category search, quick search, ...)
        
        final IconList iconList = new IconList(getClass().getName());
        {
            // Only one item is added, so its index is ICONLIST_APPLICATION and any other selection
            // index can only be -1 when nothing is selected.
            iconList.addItem(new DefaultListItem(
                    bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.iconlist.application.label", false),   // NO18N
                    bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.search.iconlist.application.image") // NO18N
                    ));
            
            // With one item, one visible row keeps the scroll pane as small as the list.
            iconList.setVisibleRowCount(1);
            
            final JScrollPane scrollPane = new JScrollPane(iconList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            
            add(scrollPane, BorderLayout.WEST);
        }
        
        // Panels must be registered before the selection listener can call getPanel for them.
        registerPanels();
        
        // load current panel and monitor selection changes
        iconList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // getSelectedIndex gives -1 when nothing is selected, which falls to the default
                // branch and shows the empty panel registered under -1.
                final int selection = iconList.getSelectedIndex();
                
                switch (selection) {
                    case ICONLIST_APPLICATION:
                        Search.this.contentPanel.removeAll();
                        Search.this.contentPanel.add(Search.this.getPanel(Integer.valueOf(ICONLIST_APPLICATION)), contentPanelConstraints);
                        break;
                    default:
                        Search.this.contentPanel.removeAll();
                        Search.this.contentPanel.add(Search.this.getPanel(Integer.valueOf(-1)), contentPanelConstraints);
                        break;
                }
                
                // After removeAll/add the container needs validate to lay out the new child and
                // repaint to clear the old one.
                Search.this.contentPanel.validate();
                Search.this.contentPanel.repaint();
                
                // Lets the preferences window resize to fit the panel just swapped in.
                Search.this.userSettings.getPreferences().checkSize();
            }
        });
        // Called after the listener is attached, so a selection it restores reaches valueChanged
        // and loads the matching panel.
        iconList.loadLastSelection();
    }
    
    private void registerPanels() {
        // Cumulus Application
        registerPanel(Integer.valueOf(ICONLIST_APPLICATION), createCumulusApplicationSearchPanel());
        
        // shown for any other selection
        final JPanel defaultPanel = new JPanel();
        // Registered under -1 to match the key the selection listener uses for its default branch.
        registerPanel(-1, defaultPanel);
    }
    
    
    // Cumulus Application
    
    private JPanel createCumulusApplicationSearchPanel() {
        // Each section below is a titled sub-panel stacked in one column of this GridBag.
        // globalRow gives each section the next row.
        final JPanel content = new JPanel(new GridBagLayout());
        
        int globalRow = 0;  // dont wrap it
        
        {   // category list search finds records
            final JPanel categoryListSearchFindsRecordsPanel = new JPanel(new GridLayout(2, 1));
            
            // The stored value 0 selects this button and 1 selects the other. Any other stored
            // value leaves both unselected until the user picks one.
            final JRadioButton matchAtLeastOneSelectedCategory = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.categorylistsearchfindsrecords.matchatleastonecategory.label", false), searchSettings.getMatchAtLeastOneOrAll() == 0);
            final JRadioButton matchAllSelectedCategories = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.categorylistsearchfindsrecords.matchallselectedcategories.label", false), searchSettings.getMatchAtLeastOneOrAll() == 1);
            
            // The group makes the two buttons exclusive, so a click fires a deselect on one and a
            // select on the other.
            final ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(matchAtLeastOneSelectedCategory);
            buttonGroup.add(matchAllSelectedCategories);
            
            categoryListSearchFindsRecordsPanel.add(matchAtLeastOneSelectedCategory);
            categoryListSearchFindsRecordsPanel.add(matchAllSelectedCategories);
            
            categoryListSearchFindsRecordsPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.categorylistsearchfindsrecords.bordertitle.label", false)));  // NI18N
            
            content.add(categoryListSearchFindsRecordsPanel, new GridBagConstraints(0, globalRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            
            // add item listener
            final ItemListener itemListener = new ItemListener() {
                // Fires for both the select and the deselect event of a click. Because it derives
                // the value from the current button state, both calls write the same number, for
                // example 1 after choosing "all".
                public void itemStateChanged(final ItemEvent e) {
                    searchSettings.setMatchAtLeastOneOrAll(matchAtLeastOneSelectedCategory.isSelected() ? 0 : 1);
                }
            };
            matchAllSelectedCategories.addItemListener(itemListener);
            matchAtLeastOneSelectedCategory.addItemListener(itemListener);
        }
        
        {   // category search also finds
            final JPanel categorySearchAlsoFindsRecordsOfPanel = new JPanel(new GridBagLayout());
            
            // Each box starts from its stored flag, and each listener writes only its own flag
            // back.
            final JCheckBox catsAboveSelected = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.categorysearchalsofindsrecordsof.categoriesaboveselected.label"), searchSettings.getSearchFindsAbove());    // NOI18N
            final JCheckBox catsBelowSelected = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.categorysearchalsofindsrecordsof.categoriesbelowselected.label"), searchSettings.getSearchFindsBelow());    // NOI18N
            final JCheckBox andRelated = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.categorysearchalsofindsrecordsof.andrelated.label"), searchSettings.getSearchFindsRelated());  // NI18N
            
            catsAboveSelected.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    searchSettings.setSearchFindsAbove(catsAboveSelected.isSelected());
                }
            });
            
            catsBelowSelected.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // The "and related" option only makes sense together with the below option, so
                    // it is greyed out whenever below is unchecked. Its stored flag is left as it
                    // is.
                    andRelated.setEnabled(catsBelowSelected.isSelected());
                    
                    searchSettings.setSearchFindsBelow(catsBelowSelected.isSelected());
                }
            });
            
            andRelated.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    searchSettings.setSearchFindsRelated(andRelated.isSelected());
                }
            });
            // Brings the initial enabled state in line with the loaded below flag, because the
            // listener only reacts to later changes.
            andRelated.setEnabled(catsBelowSelected.isSelected());
            
            int categorySearchAlsoFindsRecordsOfPanelRow = 0;
            
            // Column 0 holds the checkbox and column 1 its icon. The row counter only advances on
            // the icon, so each box and icon share a row.
            categorySearchAlsoFindsRecordsOfPanel.add(catsAboveSelected, new GridBagConstraints(0, categorySearchAlsoFindsRecordsOfPanelRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            categorySearchAlsoFindsRecordsOfPanel.add(new JLabel(bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.search.categorysearchalsofindsrecordsof.categoriesaboveselected.image")), new GridBagConstraints(1, categorySearchAlsoFindsRecordsOfPanelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            
            categorySearchAlsoFindsRecordsOfPanel.add(catsBelowSelected, new GridBagConstraints(0, categorySearchAlsoFindsRecordsOfPanelRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            categorySearchAlsoFindsRecordsOfPanel.add(new JLabel(bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.search.categorysearchalsofindsrecordsof.categoriesbelowselected.image")), new GridBagConstraints(1, categorySearchAlsoFindsRecordsOfPanelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            
            // The larger left inset indents this box under the below option it depends on.
            categorySearchAlsoFindsRecordsOfPanel.add(andRelated, new GridBagConstraints(0, categorySearchAlsoFindsRecordsOfPanelRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            categorySearchAlsoFindsRecordsOfPanel.add(new JLabel(bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.search.categorysearchalsofindsrecordsof.andrelated.image")), new GridBagConstraints(1, categorySearchAlsoFindsRecordsOfPanelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            
            // Glue in column 2 with weight 1 takes the spare width, keeping the boxes and icons
            // packed on the left.
            categorySearchAlsoFindsRecordsOfPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, categorySearchAlsoFindsRecordsOfPanelRow++, 1, 1, 1, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            
            categorySearchAlsoFindsRecordsOfPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.categorysearchalsofindsrecordsof.bordertitle.label", false)));   // NOI18N
            
            content.add(categorySearchAlsoFindsRecordsOfPanel, new GridBagConstraints(0, globalRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        }
        
        {   // quick search fields
            // Reports its minimum size as its preferred size, so a long quick search list does not
            // push the dialog wider or taller. The outer GridBag with weights of 1 still stretches
            // it into any free space.
            final JPanel quickSearchConfig = new JPanel(new GridBagLayout()) {
                
                @Override
                public Dimension getPreferredSize() {
                    return super.getMinimumSize();
                }
            };
            
            int qsRow = 0;
            
            // Both buttons read the same flag, so exactly one of them starts selected.
            final JRadioButton useDefaultQuickSearchList = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.quicksearch.usedefaultquicksearchfieldlist.label"), !searchSettings.useQuickSearchFieldList());
            final JRadioButton useUserQuickSearchList = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.quicksearch.usequicksearchfieldlist.label"), searchSettings.useQuickSearchFieldList());
            
            final ButtonGroup qsModeGroup = new ButtonGroup();
            qsModeGroup.add(useDefaultQuickSearchList);
            qsModeGroup.add(useUserQuickSearchList);
            
            quickSearchConfig.add(useDefaultQuickSearchList, new GridBagConstraints(0, qsRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            
            final JCheckBox findInAllLanguagesBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.quicksearch.findinalllanguages.label"), searchSettings.getQuickSearchFindInAllLanguages());
            
            // The find-in-all-languages box is only added and wired for remote connections. The
            // mode listener further down still toggles its enabled state in every case.
            if (userSettings.getPreferences().isRemoteConnection()) {
                // The option belongs to the default list mode, so it is enabled only while that
                // mode is selected.
                findInAllLanguagesBox.setEnabled(useDefaultQuickSearchList.isSelected());
                findInAllLanguagesBox.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        searchSettings.setQuickSearchFindInAllLanguages(findInAllLanguagesBox.isSelected());
                    }
                });
                
                quickSearchConfig.add(findInAllLanguagesBox, new GridBagConstraints(0, qsRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
            }
            
            quickSearchConfig.add(useUserQuickSearchList, new GridBagConstraints(0, qsRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
            final List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(2);
            actions.add(new ActionDescriptor(new AddQuickSearchFieldAction(), false));
            actions.add(new ActionDescriptor(new RemoveQuickSearchAction(), true, true));
            
            // Kept in a field so the add and remove actions change the same prefs list that the
            // model is filled from here.
            quickSeachFieldList = searchSettings.getQuickSeachFieldList();
            
            final FieldListModel listModel = new FieldListModel();
            // The model gets copies of the references and is then ordered by name and GUID, so the
            // list shows alphabetically regardless of the stored order.
            listModel.addAll(quickSeachFieldList.getFields());
            listModel.sort(quickSearchListComparator);

            actionList = new ActionList(listModel, actions, 2, bundleHelper);
            // The renderer gets the global field definition map, keyed by GUID string, so entries
            // show the current field name where one exists.
            actionList.getList().setCellRenderer(new MyCellRenderer(userSettings.getPreferences().getGlobalRecordFieldDefinitionMap()));
            
            quickSearchConfig.add(actionList, new GridBagConstraints(0, qsRow++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
            
            quickSearchConfig.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.quicksearch.border.label")), BorderFactory.createEmptyBorder(0, 0, 5, 5)));
            
            content.add(quickSearchConfig, new GridBagConstraints(0, globalRow++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            
            // add event listeners
            
            final ItemListener qsListener = new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // Runs for both buttons of the group. Reading the user-list button keeps the
                    // action list, the stored flag and the language box consistent whichever event
                    // fires.
                    boolean selected = useUserQuickSearchList.isSelected();
                    
                    actionList.setEnabled(selected);
                    
                    searchSettings.setUseQuickSearchFieldList(selected);
                    
                    findInAllLanguagesBox.setEnabled(useDefaultQuickSearchList.isSelected());
                }
            };
            useDefaultQuickSearchList.addItemListener(qsListener);
            useUserQuickSearchList.addItemListener(qsListener);
            
            // Initial sync of the action list with the loaded mode, since the listener only
            // handles later changes.
            actionList.setEnabled(useUserQuickSearchList.isSelected());
        }
        
        {   // sorting after search
            final JPanel sorting = new JPanel(new GridBagLayout());
            
            final JCheckBox keepSelectionAfterSearch = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.sorting.keepselection.label"), searchSettings.isKeepSelection());
            keepSelectionAfterSearch.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    searchSettings.setKeepSelection(keepSelectionAfterSearch.isSelected());
                }
            });
            
            final JCheckBox sortAfterSearch = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.sorting.keepsortingaftersearch.label"), searchSettings.isKeepSorting());
            sortAfterSearch.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    searchSettings.setKeepSorting(sortAfterSearch.isSelected());
                }
            });
            
            final JPanel initialSorter = new JPanel(new GridBagLayout());
            
            // Starts from the stored flag. The chooser and direction combo below are enabled or
            // disabled to match it.
            final JCheckBox sortNewOpenedCatalogBy = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.sorting.sortopenedcatalog.label"), searchSettings.automaticallySortNewlyOpenedCatalog());
            
            // GUID string of the stored sort field. It may be empty, or it may name a field that
            // is missing from the sortable field list built next.
            final String uid = searchSettings.getAutomaticallySortNewlyOpenedCatalogFieldGUID();
            
            // Orders fields by name with the preferences collator so the combo lists them
            // alphabetically. Fields comparing equal by name count as one entry of the set.
            final Set<FieldDescriptor> fieldSet = new TreeSet<FieldDescriptor>(new Comparator<FieldDescriptor>() {
                
                Collator core = Preferences.getCollator();
                
                public int compare(FieldDescriptor o1, FieldDescriptor o2) {
                    return core.compare(o1.getFieldName(), o2.getFieldName());
                }
            });
            
            // Only fields whose type and value interpretation have a sort index take part. See
            // createFieldList.
            fieldSet.addAll(createFieldList());
            
            {
                boolean foundInList = false;
                // Matching ignores case and uses canonical UIDs. If the stored GUID is not among
                // the sortable fields, a generic descriptor for it is added, so the saved choice
                // can still be shown and kept.
                if (!Str.isEmpty(uid)) {
                    for (FieldDescriptor fieldDescriptor : fieldSet) {
                        if (fieldDescriptor.getFieldUID(true).equalsIgnoreCase(uid)) {
                            foundInList = true;
                            break;
                        }
                    }
                    
                    if (!foundInList) {
                        // create new
                        fieldSet.add(new GenericFieldDescriptor(uid));
                    }
                }
            }
            
            // Built from the sorted set, so the items keep collator order.
            final JComboBox sortByChooser = new JComboBox(fieldSet.toArray());
            
            // Preselects the stored field. This runs before the item listener is attached, so it
            // does not write the value back into the prefs.
            if (!Str.isEmpty(uid)) {
                for (FieldDescriptor fieldDescriptor : fieldSet) {
                    if (fieldDescriptor.getFieldUID(true).equalsIgnoreCase(uid)) {
                        sortByChooser.setSelectedItem(fieldDescriptor);
                        break;
                    }
                }
            }
            
            // The order of these two labels is the combo index passed to SortDirection.find, so
            // index 0 is the ascending label and index 1 the descending one.
            final JComboBox sortOrder = new JComboBox(new Object [] {
                bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.sorting.sortdirection.asc.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.sorting.sortdirection.desc.label"),
            });
            
            sortNewOpenedCatalogBy.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    // One checkbox drives both combos and the stored flag, so they cannot disagree
                    // after a toggle.
                    final boolean active = sortNewOpenedCatalogBy.isSelected();
                    
                    sortByChooser.setEnabled(active);
                    sortOrder.setEnabled(active);
                    
                    searchSettings.setAutomaticallySortNewlyOpenedCatalog(active);
                }
            });
            
            sortByChooser.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    // getSelectedItem returns null when the combo has no items. The null check
                    // keeps the stored field unchanged in that case.
                    final FieldDescriptor fl = (FieldDescriptor)sortByChooser.getSelectedItem();
                    if (fl != null) {
                        // Stores both the canonical UID and the display name of the chosen field.
                        // The UID is the value that the preselection step matches against.
                        searchSettings.setAutomaticallySortNewlyOpenedCatalogFieldGUID(fl.getFieldUID(true));
                        searchSettings.setAutomaticallySortNewlyOpenedCatalogFieldName(fl.getFieldName());
                    }
                }
            });
            
            // Initial enabled state, since the checkbox listener only reacts to later toggles.
            sortByChooser.setEnabled(sortNewOpenedCatalogBy.isSelected());
            sortOrder.setEnabled(sortNewOpenedCatalogBy.isSelected());
            
            // Grid is two rows: checkbox and field chooser on row 0, the direction label and combo
            // on row 1. The glue in column 2 of row 0 takes the spare width.
            initialSorter.add(sortNewOpenedCatalogBy, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
            initialSorter.add(sortByChooser, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 0, 0), 0, 0));
            initialSorter.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.sorting.sortdirection.label")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 10, 0, 5), 0, 0));
            initialSorter.add(sortOrder, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 0), 0, 0));
            initialSorter.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            
            sortOrder.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // A selection change fires a DESELECTED event for the old item as well. Only
                    // the SELECTED one is handled, so the direction is written once per change.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        searchSettings.setDefaultSortDirection(SortDirection.find(sortOrder.getSelectedIndex()));
                    }
                }
            });
            
            // The listener is already attached here, so a stored direction whose ID differs from
            // the default index 0 is also written back. Any exception, for example from a null
            // direction or an ID outside 0..1, falls back to the first entry.
            try {
                sortOrder.setSelectedIndex(searchSettings.getDefaultSortDirection().getID());
            } catch (Exception ex) {
                sortOrder.setSelectedIndex(0);
            }
            
            int row = 0;
            // The two keep options span all three columns above the initial sorter block.
            sorting.add(keepSelectionAfterSearch, new GridBagConstraints(0, row++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            sorting.add(sortAfterSearch, new GridBagConstraints(0, row++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
            sorting.add(initialSorter, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
            sorting.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.sorting.bordertitle.label", false)));   // NOI18N
            
            content.add(sorting, new GridBagConstraints(0, globalRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        }
        
        return content;
    }
    
    private List<FieldDescriptor> createFieldList() {
        // Keyed by field GUID so each field appears once. The first source that supplies a GUID
        // wins, which means available record fields take precedence over global definitions with
        // the same GUID.
        final Map<GUID, FieldDescriptor> fields = new HashMap<GUID, FieldDescriptor>();
        
        final Preferences preferences = userSettings.getPreferences();
        
        final Collection<FieldListEntry> availableFields = ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(preferences.getCumulusSession());
        
        // Decides sortability from the field type plus value interpretation. Fields with no sort
        // index are left out of the chooser.
        final FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(Search.class.getClassLoader(), "preferences"); // NOI18N
        
        for (FieldListEntry fieldListEntry : availableFields) {
            int fieldType = fieldListEntry.getFieldType();
            
            if (!fields.containsKey(fieldListEntry.getFieldUID())) {
                if (fieldTypesHelper.hasSortIndex(fieldType, fieldListEntry.getValueInterpretation())) {
                    fields.put(fieldListEntry.getFieldUID(), new FieldListEntryFieldDescriptor(fieldListEntry));
                }
            }
        }
        
        // Adds sortable fields that only exist as global record field definitions, for example
        // ones the module registry did not list.
        final Map<String,FieldDefinition> globalRecordFieldDefinitionMap = preferences.getGlobalRecordFieldDefinitionMap();
        for (Map.Entry<String, FieldDefinition> entry : globalRecordFieldDefinitionMap.entrySet()) {
            FieldDefinition fieldDefinition = entry.getValue();
            
            if (!fields.containsKey(fieldDefinition.getFieldUID())) {
                if (fieldTypesHelper.hasSortIndex(fieldDefinition.getFieldType(), fieldDefinition.getValueInterpretation())) {
                    fields.put(fieldDefinition.getFieldUID(), new FieldDefinitionFieldDescriptor(fieldDefinition));
                }
            }
        }
        
        // Values come out in HashMap order. The caller sorts them through its TreeSet.
        final List<FieldDescriptor> result = new ArrayList<FieldDescriptor>(fields.size());
        result.addAll(fields.values());
        
        return result;
    }
    
    /**
     * Removes the child components from this panel. The prefs object and its registered panels are
     * left untouched.
     */
    public void destroy() {
        removeAll();
    }
    
    /**
     * Orders quick search fields by name, then by GUID string, both with the default locale
     * collator. Two fields with the same name but different GUIDs therefore both stay in a
     * TreeSet, and only entries equal in name and GUID collapse into one.
     */
    static class QuickSearchFieldComparator implements Comparator<QuickSearchField> {
        Collator coll = Collator.getInstance();
        
        public int compare(QuickSearchField f1, QuickSearchField f2) {
            int result = coll.compare(f1.getName(), f2.getName());
            if (result == 0) {
                result = coll.compare(f1.getGUID(), f2.getGUID());
            }
            
            return result;
        }
    }
    
    /**
     * GUIDs that must never be offered in the add dialog. Both the registry loop and the
     * per-catalog loop check against this list.
     */
    private static final List<GUID> INVALID_QUICKSEARCH_FIELDS = new ArrayList<>(2); 
    
    private static final Comparator<QuickSearchField> quickSearchListComparator;
    
    static {
        // invalid fields in quicksearch list
        INVALID_QUICKSEARCH_FIELDS.add(new GUID("{AF4B2E25-5F6A-11D2-8F20-0000C0E166DC}"));
        INVALID_QUICKSEARCH_FIELDS.add(new GUID("{AF4B2E26-5F6A-11D2-8F20-0000C0E166DC}"));
        
        // Assigned in the static block after the list is filled, and shared by the initial model
        // sort and every re-sort after an add.
        quickSearchListComparator = new QuickSearchFieldComparator();
    }
    
    /**
     * Opens the add field dialog with a provider of eligible fields, then adds the picked fields
     * to both the prefs list and the model.
     */
    private class AddQuickSearchFieldAction extends AbstractAction {
        
        public AddQuickSearchFieldAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.quicksearch.actions.add.label"));
        }
        
        @SuppressWarnings("unchecked")
        public void actionPerformed(ActionEvent e) {
            // The cast holds because the ActionList was built with a FieldListModel in
            // createCumulusApplicationSearchPanel.
            final FieldListModel listModel = (FieldListModel)actionList.getList().getModel();
            
            FieldProvider fieldProvider = new FieldProvider() {

                @Override
                public List<FieldDescriptor> getAvailableFields() {
                    
                    // Fill the list of fields that should be available
                    
                    final Collection<QuickSearchField> existingFieldsDefinitions = listModel.getAllElements();
                    // GUID strings of fields already in the list. Composite UIDs of nested fields
                    // are compared in the same string form, so they are also excluded.
                    final Collection<String> existingFields = new ArrayList<String>(existingFieldsDefinitions.size());
                    for (QuickSearchField quickSearchField : existingFieldsDefinitions) {
                        existingFields.add(quickSearchField.getGUID());
                    }
                    
                    final List<FieldListEntry> availableRecordFields = ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(userSettings.getPreferences().getCumulusSession());
                    final List<FieldDescriptor> fieldList = new ArrayList<FieldDescriptor>(availableRecordFields.size());
                    
                    for (FieldListEntry fieldListEntry : availableRecordFields) {
                        
                        // A registry field is offered only if it is not already listed and not in
                        // INVALID_QUICKSEARCH_FIELDS, and then only for the type and
                        // interpretation pairs accepted below.
                        if (!existingFields.contains(fieldListEntry.getFieldUID().toString()) && !INVALID_QUICKSEARCH_FIELDS.contains(fieldListEntry.getFieldUID())) {
                            
                            final int valueInterpretation = fieldListEntry.getValueInterpretation();

                            switch (fieldListEntry.getFieldType()) {
                                case Cumulus.FieldTypeString:
                                case Cumulus.FieldTypeInteger:
                                case Cumulus.FieldTypeLong:
                                    // only add "Text", "Multi-line text" and "List" fields
                                    if (valueInterpretation == 0) {
                                        fieldList.add(new FieldListEntryFieldDescriptor(fieldListEntry));
                                    }
                                    break;
                                case Cumulus.FieldTypeEnum:
                                    // only add "Text" number fields
                                    if ((valueInterpretation == 0) || (valueInterpretation == 7)) {
                                        fieldList.add(new FieldListEntryFieldDescriptor(fieldListEntry));
                                    }
                                    break;
                                default:
                                    // do nothing
                                    break;
                            }
                        }
                    }
                    
                    // Needed to resolve each catalog ID into its catalog for the descriptor's
                    // catalog name.
                    MultiRecordItemCollection multiRecordItemCollection = userSettings.getPreferences().getMultiRecordItemCollection();
                    
                    // Root layout table name. Definitions whose table name is longer than it
                    // belong to nested tables and get a composite UID.
                    String layoutRoot = "AssetRecords"; // NOI18N
                    int assetRecordsTableNameLength = layoutRoot.length();
                    
                    Map<Integer, Map<String, FieldDefinition>> globalRecordFieldDefinitionMapForCatalogs = userSettings.getPreferences().getGlobalRecordFieldDefinitionMapForCatalogs();
                    
                    // we need a field definition cache
                    Map<String, FieldDefinition> fieldDefinitionCache = new HashMap<String, FieldDefinition>();
                    
                    // Indexes every definition of every catalog under both its field UID and its
                    // canonical UID, so path parts can be resolved to names whichever form they
                    // use.
                    for (Map<String, FieldDefinition> entry : globalRecordFieldDefinitionMapForCatalogs.values()) {
                        for (FieldDefinition fieldDefinition : entry.values()) {
                            fieldDefinitionCache.put(fieldDefinition.getFieldUID().toString(), fieldDefinition);
                            fieldDefinitionCache.put(fieldDefinition.getCanonicalFieldUID().toString(), fieldDefinition);
                        }
                    }
                    
                    for (Map.Entry<Integer, Map<String, FieldDefinition>> entry : globalRecordFieldDefinitionMapForCatalogs.entrySet()) {
                        // get item collection of the catalog
                        Integer catalogID = entry.getKey();
                        Map<String, FieldDefinition> fieldDefinitions = entry.getValue();
                        
                        // Every catalog ID in the definition map is expected to resolve to an item
                        // collection here.
                        Catalog catalog = multiRecordItemCollection.getItemCollection(catalogID).getCatalog();
                        String catalogName = catalog.getName();
                        
                        // get all the field definitions for this catalog
                        for (FieldDefinition fieldDefinition : fieldDefinitions.values()) {
                            String fieldUID = fieldDefinition.getCanonicalFieldUID().toString();
                            
                            String fieldName = fieldDefinition.getName();
                            String layoutTableName = fieldDefinition.getLayout().getTableName();
                            
                            // Example: a table name made of the 12-character root, one separator
                            // and P has length 14 > 12. substring(13) gives "P" and fieldUID
                            // becomes "P/C" for canonical child UID C. Split gives ["P", "C"], and
                            // the looked-up names are joined as "Parent - Child".
                            if (layoutTableName.length() > assetRecordsTableNameLength) {
                                fieldUID = layoutTableName.substring(assetRecordsTableNameLength + 1) + '/' + fieldDefinition.getCanonicalFieldUID();
                                
                                // compose name from parent and child
                                String[] fieldParts = fieldUID.split("/");  // NOI18N
                                StringBuilder stringBuffer = new StringBuilder();
                                for (String fieldPart : fieldParts) {
                                    if (stringBuffer.length() > 0) {
                                        stringBuffer.append(" - ");  // NOI18N
                                    }

                                    // Each path part is resolved through the cache built above.
                                    // The part after the root is thus treated as a field UID.
                                    stringBuffer.append(fieldDefinitionCache.get(fieldPart).getName());
                                }
                                
                                fieldName = stringBuffer.toString();
                            }
                            
                            // The existing-field check uses the composite UID, so a nested field
                            // is not hidden by a top-level field with the same child GUID. The
                            // invalid check uses the definition's own UID.
                            if (!existingFields.contains(fieldUID) && !INVALID_QUICKSEARCH_FIELDS.contains(fieldDefinition.getFieldUID())) {

                                final int valueInterpretation = fieldDefinition.getValueInterpretation();
                                switch (fieldDefinition.getFieldType()) {
                                    case Cumulus.FieldTypeString:
                                    case Cumulus.FieldTypeInteger:
                                    case Cumulus.FieldTypeLong:
                                        // only add "Text", "Multi-line text" and "List" fields
                                        if (valueInterpretation == 0) {
                                            // Nested fields get an anonymous descriptor that
                                            // returns the composite UID and composed name. That
                                            // UID, canonical or not, becomes the QuickSearchField
                                            // GUID when the field is added.
                                            if (fieldUID.contains("/")) {   // NOI18N
                                                final String finalFieldUID = fieldUID;
                                                final String finalFieldName = fieldName;
                                                    
                                                fieldList.add(new FieldDefinitionFieldDescriptor(catalogName, fieldDefinition, null) {
                                                    
                                                    @Override
                                                    public String getFieldUID(boolean canonical) {
                                                        return finalFieldUID;
                                                    }

                                                    @Override
                                                    public String getFieldName() {
                                                        return finalFieldName;
                                                    }
                                                    
                                                    @Override
                                                    public boolean isAtomicField() {
                                                        return true;
                                                    }
                                                    
                                                });
                                            } else {
                                                fieldList.add(new FieldDefinitionFieldDescriptor(catalogName, fieldDefinition, null));
                                            }
                                        }
                                        break;
                                    case Cumulus.FieldTypeEnum:
                                        // only add "Text" number fields
                                        if ((valueInterpretation == 0) || (valueInterpretation == 7)) {
                                            // Same composite-descriptor handling as the string
                                            // branch, for enum fields with the accepted
                                            // interpretations.
                                            if (fieldUID.contains("/")) {   // NOI18N
                                                final String finalFieldUID = fieldUID;
                                                final String finalFieldName = fieldName;
                                                
                                                fieldList.add(new FieldDefinitionFieldDescriptor(catalogName, fieldDefinition, null) {
                                                    
                                                    @Override
                                                    public String getFieldUID(boolean canonical) {
                                                        return finalFieldUID;
                                                    }

                                                    @Override
                                                    public String getFieldName() {
                                                        return finalFieldName;
                                                    }
                                                    
                                                    @Override
                                                    public boolean isAtomicField() {
                                                        return true;
                                                    }
                                                    
                                                });
                                            } else {
                                                fieldList.add(new FieldDefinitionFieldDescriptor(catalogName, fieldDefinition, null));
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    
                    // May hold the same field twice, once from the registry and once per catalog
                    // definition. The two sources are not merged here.
                    return fieldList;
                }

                @Override
                public boolean isValidCustomFieldType(int fieldType, int valueIntrepretation) {
                    // Accepts every type and interpretation pair, so the dialog applies no extra
                    // type filter. The filtering happens in getAvailableFields.
                    return true;
                }
            };
            
            final AddFieldDialog addFieldDialog = new AddFieldDialog(userSettings.getPreferences(), 
                    bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.quicksearch.actions.add.popuptitle.label", false),  // NOI18N
                    3, fieldProvider);
            // After this returns, isDoneWithOk tells whether the user confirmed. Only then are
            // fields added.
            addFieldDialog.showDialogAndKeepMinimumSize();
            
            if (addFieldDialog.isDoneWithOk()) {
                
                // Get the list of items to insert
                
                final Collection<FieldDescriptor> fields = addFieldDialog.getResultingFields();
                
                for (final FieldDescriptor listObj :  fields) {
                    // The prefs list creates the QuickSearchField from the descriptor's canonical
                    // UID and name. That same object goes into the model, so a later remove finds
                    // it in both.
                    QuickSearchField searchField = quickSeachFieldList.addField(listObj.getFieldUID(true), listObj.getFieldName());
                    listModel.addElement(searchField);                    
                }
                
                // New items were appended at the end. Re-sorting rebuilds the model in name and
                // GUID order.
                listModel.sort(quickSearchListComparator);
                
            }
            
            // Brings the preferences window back to the front after the dialog has closed.
            userSettings.getPreferences().toFront();
        }
    }
    
    /**
     * Removes the selected list entries from both the model and the prefs list.
     */
    private class RemoveQuickSearchAction extends AbstractAction {
        
        public RemoveQuickSearchAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.search.quicksearch.actions.remove.label"));
        }

        @SuppressWarnings("unchecked")
        public void actionPerformed(ActionEvent e) {
            final FieldListModel listModel = (FieldListModel)actionList.getList().getModel();
            
            // Gets the selection before anything is removed, so removing entries cannot shift
            // which items are deleted.
            final Object [] entries = actionList.getSelectedEntries();
            
            for (Object entry : entries) {
                listModel.removeElement(entry);
                // Each entry is the same QuickSearchField instance that was added to the prefs
                // list, which is what lets the removal match.
                quickSeachFieldList.removeField((QuickSearchField)entry);
            }
        }
    }
    
    /**
     * This model implementation support sorting and creating lists of the contained elements
     */
    static class FieldListModel extends DefaultListModel {

        public FieldListModel() {
            super();
        }
        
        @SuppressWarnings("unchecked")
        public void sort(Comparator<QuickSearchField> collator) {
            // Goes through a TreeSet with the given comparator. Entries that compare equal,
            // meaning the same name and GUID with QuickSearchFieldComparator, end up once in the
            // rebuilt model.
            final TreeSet<QuickSearchField> sorter = new TreeSet<QuickSearchField>(collator);
            
            sorter.addAll(getAllElements());
            
            reset(sorter);
        }
        
        @SuppressWarnings("unchecked")
        public List<QuickSearchField> getAllElements() {
            // Copies the elements in display order into a new list, so callers can iterate it
            // while the model changes.
            final int size = getSize();
            
            final List<QuickSearchField> result = new ArrayList<QuickSearchField>(size);
            
            for (int i = 0; i < size; i++) {
                result.add((QuickSearchField)getElementAt(i));
            }
            
            return result;
        }
        
        public void reset(Collection<QuickSearchField> names) {
            // clear then addAll fires model events, so an attached JList repaints with the new
            // order. The current selection is lost.
            clear();
            addAll(names);
        }
        
        public void addAll(Collection<QuickSearchField> names) {
            // Appends in iteration order, one addElement and one model event per item.
            for (final QuickSearchField o :  names) {
                this.addElement(o);
            }
        }
    }
    
    class MyCellRenderer extends JLabel implements ListCellRenderer {
            
        /**
         * Global record field definitions keyed by GUID string, used to show a field's current
         * name instead of the name saved with the quick search entry.
         */
        private Map<String, FieldDefinition> guid2fieldDefinition;
        
        public MyCellRenderer(Map<String, FieldDefinition> guid2fieldDefinition) {
            this.guid2fieldDefinition = guid2fieldDefinition;
            
            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        }

        /**
         * One JLabel is reused for every cell and reconfigured on each call, which is why text,
         * colors, enabled state and opacity are all set each time.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            
            if (value instanceof QuickSearchField) {
                final QuickSearchField listEntry = (QuickSearchField)value;
                
                // Looks up the entry's GUID string. Composite nested-field UIDs are not keys of
                // the global map, so they fall back to the stored name.
                final FieldDefinition fieldDefinition = this.guid2fieldDefinition.get(listEntry.getGUID());
                if (fieldDefinition != null) {
                    setText(fieldDefinition.getName());
                } else {
                    setText(listEntry.getName());
                }

                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
                
                setEnabled(list.isEnabled());
                // A JLabel is transparent by default. Opaque is needed for the selection
                // background to be painted.
                setOpaque(true);
            }
            
            return this;
        }
    };
    
    /**
     * Nothing to collect here: every control has already written its value into the search prefs
     * through its listener.
     */
    public void prepareToSavePack() {
        // nothing to do
    }
}
