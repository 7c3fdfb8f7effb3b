/*
 * Lets the user configure an asset update for the items shown in a multi-item pane. The user picks
 * one asset handling set that every catalog of those items offers and that writes metadata to
 * assets, and can optionally restrict the update to a table of chosen fields. initComponents
 * builds the chooser and the field table, and createActionTable wires the add, remove and manage
 * actions that fill the FieldTableModel. loadFieldList and saveFieldList convert between the
 * table's descriptors and named field lists held by the FieldListManager. On OK, processOk stores
 * the checkbox state and the current fields as the last-used list, which the next dialog restores;
 * callers then read getAssetHandlingSet and getFieldsToUpdate.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.updateassets;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldListEntryFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.FieldProvider;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.updaterecords.UpdateRecordsConfigurationDialog;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;
import com.norridex.cumulus.prefs.FieldList;
import com.norridex.cumulus.prefs.FieldListManager;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.ui.MultiItemPane;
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
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

public class UpdateAssetsConfigurationDialog extends AbstractDialog
{
    /**
     * Static and shared, so the nested FieldTableModel's constructor can also use it for its
     * column headers.
     */
    private static final BundleHelper bundleHelper =
            BundleHelper.getInstance(UpdateAssetsConfigurationDialog.class.getClassLoader(),
                                     "preferences");

    /**
     * Key in the Java user preferences node that remembers whether the restrict-to-fields checkbox
     * was on; it is read when the checkbox is built and written in processOk.
     */
    private static final String PREFS_KEY_USE_FIELD_LIST = "PREFS_KEY_USE_FIELD_LIST";
    /**
     * Fixed name of the field list holding the last confirmed field selection; it is loaded with
     * the LRU flag when the table is built and saved with it in processOk.
     */
    private static final String LASTLY_USED_FIELDS = "{b3a5c935-6589-49f2-abb7-85dec75b84e3}";

    /**
     * Node of the Java preferences API for this class's package, so the stored checkbox state
     * persists per user across dialog instances.
     */
    private Preferences lruPreferences = Preferences.userNodeForPackage(UpdateAssetsConfigurationDialog.class);

    /**
     * Source of the selected items; every catalog loop in this class reads the collection, its
     * catalog IDs and its session from here.
     */
    private MultiItemPane multiItemPane;
    /**
     * Manages the named field lists; it must exist before initComponents runs, because building
     * the table already loads the last-used list through it.
     */
    private FieldListManager fieldListManager;

    private JComboBox ahsChooser;
    /**
     * Assigned only at the end of createActionTable; the remove action, processOk and
     * getFieldsToUpdate read it, so they rely on the table having been built.
     */
    private ActionTable<FieldDescriptor> fieldListActionTable;
    private JCheckBox restrictUpdateToFields;

    public UpdateAssetsConfigurationDialog(Frame parent, boolean modal, MultiItemPane multiItemPane)
    {
        super(parent, modal);
        this.multiItemPane = multiItemPane;
        // Created before initComponents on purpose: loadFieldList, reached via createActionTable,
        // dereferences this manager.
        this.fieldListManager = new FieldListManager(multiItemPane.getMultiItemCollection().getCumulusSession());

        // Builds the whole UI, including the initial asset handling set selection and the
        // preloaded last-used field table.
        initComponents();

        installDefaultClosingActions();
        setTitle(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.title"));
    }

    /**
     * Lays out a bordered panel (asset handling set row, checkbox, field table) above a button
     * row. It computes the selectable asset handling sets as the intersection over all catalogs of
     * the selected items, minus those set never to write metadata.
     */
    protected void initComponents()
    {
        Container root = getContentPane();
        root.setLayout(new GridBagLayout());

        int row = 0;

        JPanel panel = new JPanel(new GridBagLayout());
        {
            int contentRow = 0;

            MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();

            // determine used catalogs and all the assets handling sets that are common
            // to all catalogs
            CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
            // Declared final because the anonymous item provider below captures it to resolve
            // names into asset handling sets or permission templates.
            final com.norridex.cumulus.prefs.Preferences preferences = cumulusSession.getPreferences();
            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
            Set<String> catalogNames = new HashSet<String>();
            // The same object serves as the sort comparator of the set below and as the combo box
            // renderer, so the list order and the displayed labels come from the same localized
            // items.
            UpdateRecordsConfigurationDialog.LocalizedListCellRendererComparator localizedListCellRendererComparatorAHS =
                    new UpdateRecordsConfigurationDialog.LocalizedListCellRendererComparator(true, new UpdateRecordsConfigurationDialog.LocalizedListCellRendererComparator.ItemProvider() {
                        @Override public Item getItem(boolean ahs, String name) {
                            return ahs ? (Item) preferences.getAssetHandlingSet(name)
                                       : (Item) preferences.getPermissionTemplate(name);
                        }
                    });
            // Sorted by the localized comparator, so the first element here is also the first
            // entry shown in the combo box and the fallback initial selection.
            Set<String> assetHandlingSets = new TreeSet<String>(localizedListCellRendererComparatorAHS);
            UserContext userContext = cumulusSession.getUserContext();

            // determine user-settings
            CumulusApplicationGeneralPrefs generalPrefs = preferences.getCumulusApplicationGeneralPrefs();

            // The first catalog seeds the set and later catalogs only narrow it. Example: catalog
            // A offers {X, Y, Z} and catalog B offers {Y, Z, W}; after A the set is {X, Y, Z},
            // after B it is {Y, Z}. With no catalogs the set stays empty.
            boolean firstCatalog = true;
            for (int catalogID : catalogIDs)
            {
                // get catalog from collection
                ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
                Catalog catalog = itemCollection.getCatalog();
                catalogNames.add(catalog.getName());

                // get asset handling set names
                Collection<String> stringCollection = userContext.getAssetHandlingSetNames(catalog);
                if (firstCatalog) {
                    assetHandlingSets.addAll(stringCollection);
                }
                else {
                    assetHandlingSets.retainAll(stringCollection);
                }

                firstCatalog = false;
            }

            // remove all asset handling sets that cannot be used for our purpose here
            Iterator<String> iterator = assetHandlingSets.iterator();
            // Removing through the iterator is what allows deleting entries while walking the set
            // without a ConcurrentModificationException.
            while (iterator.hasNext())
            {
                // get asset handling set
                String assetHandlingSetName = iterator.next();
                AssetHandlingSet assetHandlingSet = preferences.getAssetHandlingSet(assetHandlingSetName);

                // Sets configured never to write metadata to assets are useless for this update
                // and are dropped. If every common set is dropped, the combo box ends up empty.
                if (assetHandlingSet.getWriteMDToAssets() == Cumulus.WriteMetadataNever) {
                    iterator.remove();
                }
            }

            // AHS chooser
            {
                JPanel ahsPanel = new JPanel(new GridBagLayout());
                ahsPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.ahs")),
                             new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

                // Built from the sorted array, so the entries keep the comparator order. An empty
                // set gives an empty combo box, and getAssetHandlingSet then returns an empty
                // string.
                ahsChooser = new JComboBox(assetHandlingSets.toArray());
                ahsChooser.setRenderer(localizedListCellRendererComparatorAHS);
                ahsPanel.add(ahsChooser,
                             new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                                                    GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

                // getInitialAHS only returns a member of the filtered set, or null when it is empty,
                // so the selection always matches an entry in the combo box.
                ahsChooser.setSelectedItem(getInitialAHS(catalogNames, assetHandlingSets, preferences, generalPrefs));

                panel.add(ahsPanel, new GridBagConstraints(0, contentRow++, 1, 1, 0, 0,
                                                           GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                                                           new Insets(0, 0, 0, 0), 0, 0));
            }

            // checkbox + list of "update fields"
            final ActionTable actionTable;
            {
                // The initial checkbox state is the remembered preference, false when none was
                // stored yet.
                restrictUpdateToFields = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.restrictfields"),
                                                       lruPreferences.getBoolean(PREFS_KEY_USE_FIELD_LIST, false));
                panel.add(restrictUpdateToFields, new GridBagConstraints(0, contentRow++, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

                actionTable = createActionTable();
                // The table starts enabled only when the checkbox is on; its contents stay in
                // place either way.
                actionTable.setEnabled(restrictUpdateToFields.isSelected());
                panel.add(actionTable, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));

                panel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.selectfieldsdialog.border")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

                // Keeps the table's enabled state in step with the checkbox. Disabling the table
                // does not clear it, and processOk still saves its rows as the last-used list.
                restrictUpdateToFields.addItemListener(new ItemListener() {
                    @Override public void itemStateChanged(ItemEvent e) {
                        actionTable.setEnabled(restrictUpdateToFields.isSelected());
                    }
                });
            }

            root.add(panel, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
                                                   GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        }

        // OK and cancel buttons use the dialog's Enter and Escape actions; the OK path ends in
        // processOk below.
        root.add(ComponentHelper.createButtonGroup(new JButton[] { new JButton(EXECUTE_ENTER_ACTION),
                                                                   new JButton(EXECUTE_ESCAPE_ACTION) }),
                 new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_END,
                                        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Picks the preselected asset handling set from the general preferences and falls back to the
     * first set in sorted order. In advanced mode it takes the cataloging set configured for one
     * of the involved catalogs. In simple mode it takes the global cataloging set, or otherwise
     * the first set marked as default. A candidate is accepted only if the filtered set contains
     * it.
     */
    private String getInitialAHS(Set<String> catalogNames, Set<String> assetHandlingSets,
                                 com.norridex.cumulus.prefs.Preferences preferences, CumulusApplicationGeneralPrefs generalPrefs)
    {
        String initialAHS = assetHandlingSets.isEmpty() ? null : assetHandlingSets.iterator().next();

        // A non-zero mode choice selects the per-catalog advanced settings; zero selects the
        // simple global setting handled in the else branch.
        if (generalPrefs.getAssetHandlingSetModeChoice() != 0)
        {
            CumulusApplicationGeneralPrefs.AssetHandlingSetsAdvancedSettingsList assetHandlingSetsAdvancedSettingsList =
                    generalPrefs.getAdvancedSettingsList();

            // catalogNames is a HashSet, so when several catalogs name different eligible sets,
            // which one wins depends on the set's iteration order, not on catalog order.
            for (String catalogName : catalogNames)
            {
                CumulusApplicationGeneralPrefs.AssetHandlingSetAdvancedEntry assetHandlingSetAdvancedEntry =
                        assetHandlingSetsAdvancedSettingsList.getAssetHandlingSetAdvancedEntry(catalogName);

                if (assetHandlingSetAdvancedEntry != null)
                {
                    String assetHandlingSetForCataloging = assetHandlingSetAdvancedEntry.getAssetHandlingSetForCataloging();

                    // Catalogs with no cataloging set, or with one that was filtered out or is not
                    // shared by all catalogs, are skipped; if none matches, the sorted first
                    // element remains.
                    if (Str.isEmpty(assetHandlingSetForCataloging) == false)
                    {
                        if (assetHandlingSets.contains(assetHandlingSetForCataloging))
                        {
                            initialAHS = assetHandlingSetForCataloging;
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            String simpleAssetHandlingSetForCataloging =
                    generalPrefs.getSimpleAssetHandlingSetForCataloging();

            // The simple-mode global set wins only if it is still selectable here. For example, a
            // global set that never writes metadata was removed above, so the default search runs
            // instead.
            if (Str.isEmpty(simpleAssetHandlingSetForCataloging) == false &&
                    assetHandlingSets.contains(simpleAssetHandlingSetForCataloging))
            {
                initialAHS = simpleAssetHandlingSetForCataloging;
            }
            else
            {
                // Walks in sorted order, so the first default set by localized order is chosen; if
                // no set is default, the initial first element is kept.
                for (String assetHandlingSet : assetHandlingSets)
                {
                    // check for default AHS
                    if (preferences.getAssetHandlingSet(assetHandlingSet).getIsDefault())
                    {
                        initialAHS = assetHandlingSet;
                        break;
                    }
                }
            }
        }

        return initialAHS;
    }

    /**
     * Builds the field table model, preloads it with the last-used list and attaches three
     * actions: add fields, remove the selection, and a manage menu for saving, deleting and
     * loading named lists. It also stores the table in fieldListActionTable before returning it.
     */
    private ActionTable createActionTable()
    {
        // create table model
        final FieldTableModel tableModel = new FieldTableModel(new TreeSet<FieldDescriptor>());
        // Runs before fieldListActionTable is assigned, which is fine because loadFieldList
        // touches only the model passed in.
        loadFieldList(LASTLY_USED_FIELDS, tableModel, true);

        // create and install actions
        List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
        actions.add(new ActionDescriptor(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.add"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // load all available fields
                MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
                CumulusSession cumulusSession = multiItemCollection.getCumulusSession();

                // get the fields that already have been added
                Set<GUID> fieldsAlreadyAdded = new HashSet<GUID>();
                // UIDs already in the table; they are excluded from the offer so the same field is
                // not added twice.
                for (FieldDescriptor fieldDescriptor : tableModel.getValues())
                {
                    fieldsAlreadyAdded.add(new GUID(fieldDescriptor.getFieldUID(true)));
                }

                // get all the fields of all the catalogs of the selected items
                Set<GUID> fieldsOfCatalogs = new HashSet<GUID>();

                // create field list for dialog
                List<FieldDescriptor> fieldList = new ArrayList<FieldDescriptor>();

                // Each catalog contributes the UIDs of its layout fields and, as candidates, every
                // layout field not yet in the table, labelled with the catalog's display name in
                // the current language.
                for (int catalogID : multiItemCollection.getCatalogIDs())
                {
                    // get catalog from collection
                    ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);

                    // get layout
                    Layout layout = itemCollection.getLayout();

                    // collect the field UIDs of the catalog
                    fieldsOfCatalogs.addAll(layout.getFieldUIDs(true));

                    for (FieldDefinition fieldDefinition : layout)
                    {
                        // When a field appears in several catalogs' layouts, it is offered once
                        // per catalog, each time with a different catalog label.
                        if (fieldsAlreadyAdded.contains(fieldDefinition.getFieldUID()) == false)
                        {
                            fieldList.add(new FieldDefinitionFieldDescriptor(itemCollection.getCatalog()
                                                                                           .getDisplayName(LanguageManager.getInstance()
                                                                                                                          .getCumulusLanguageID()),
                                                                             fieldDefinition, null));
                        }
                    }
                }

                // Record fields from the module registry are offered only when some catalog layout
                // contains them and they are not already in the table.
                for (FieldListEntry fieldListEntry : ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(cumulusSession))
                {
                    GUID fieldUID = fieldListEntry.getFieldUID();
                    if (fieldsOfCatalogs.contains(fieldUID))
                    {
                        if (fieldsAlreadyAdded.contains(fieldListEntry.getFieldUID()) == false)
                        {
                            fieldList.add(new FieldListEntryFieldDescriptor(fieldListEntry));
                        }
                    }
                }

                // Hands the prepared candidate list to the add dialog; it accepts every custom
                // field type and value interpretation.
                FieldProvider fieldProvider = new FieldProvider()
                {
                    @Override public List<FieldDescriptor> getAvailableFields() {
                        return fieldList;
                    }

                    @Override public boolean isValidCustomFieldType(int fieldType, int valueInterpretation) {
                        return true;
                    }
                };

                // display dialog
                AddFieldDialog addFieldDialog = new AddFieldDialog(null,
                                                                   bundleHelper.getStringFromBundle("prefs.dialog.updateassets.selectfieldsdialog.title"),
                                                                   3, fieldProvider);

                // Shown with a minimum size of 400 by 300; the results are taken only when the
                // dialog was closed with OK.
                addFieldDialog.showDialogAndKeepMinimumSize(new Dimension(400, 300));

                if (addFieldDialog.isDoneWithOk()) {
                    // add all
                    tableModel.addElements(addFieldDialog.getResultingFields());
                }
            }
        }, false));

        actions.add(new ActionDescriptor(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.remove"))
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removes all selected rows. This needs fieldListActionTable, which is assigned
                // when createActionTable finishes, before any action can fire.
                tableModel.removeElements(fieldListActionTable.getSelectedEntries());
            }
        }, true, true));

        actions.add(new ActionDescriptor(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage"))
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                // show popup menu with options
                JComponent source = (JComponent) e.getSource();

                JPopupMenu popupMenu = new JPopupMenu();

                // Names are read once each time the menu opens; the delete chooser and the load
                // entries all use this snapshot.
                final Set<String> fieldListNames = fieldListManager.getFieldLists().getFieldListNames(false);

                popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.save"))
                {
                    @Override public void actionPerformed(ActionEvent e) {
                        // The entered name becomes a regular (non-LRU) list holding the table's
                        // current fields, and saveFieldList persists it right away.
                        String newName = JOptionPane.showInputDialog(UpdateAssetsConfigurationDialog.this,
                                                                     bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.save.message"));
                        if (Str.isEmpty(newName) == false) {
                            saveFieldList(newName, tableModel, false);
                        }
                    }
                }));

                popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.delete"))
                {
                    @Override public void actionPerformed(ActionEvent e) {
                        // Single-selection chooser over the list names; on OK, the chosen list is
                        // deleted and the manager is saved immediately.
                        ListChooser<String> listChooser = new ListChooser<String>(UpdateAssetsConfigurationDialog.this,
                                                                                  bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.delete.dialog.title"),
                                                                                  bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.delete.dialog.border"),
                                                                                  bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
                                                                                  bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
                                                                                  new ArrayList<String>(fieldListNames),
                                                                                  ListSelectionModel.SINGLE_SELECTION);
                        listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
                        if (listChooser.isDoneWithOk()) {
                            fieldListManager.getFieldLists().deleteFieldList(fieldListManager.getFieldLists().getFieldList(listChooser.getSelection()));
                            fieldListManager.save();
                        }
                    }
                }));

                // With more than ten lists, a single load entry is inserted at the top of the menu
                // and opens a chooser. Example: 12 lists give Load, Save, Delete. With one to ten
                // lists, a separator and one entry per name follow Save and Delete. With none,
                // only Save and Delete appear.
                if (fieldListNames.size() > 10)
                {
                    popupMenu.insert(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.load"))
                    {
                        @Override public void actionPerformed(ActionEvent e) {
                            ListChooser<String> listChooser = new ListChooser<String>(UpdateAssetsConfigurationDialog.this,
                                                                                      bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.load.dialog.title"),
                                                                                      bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.actions.manage.actions.load.dialog.border"),
                                                                                      bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
                                                                                      bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
                                                                                      new ArrayList<String>(fieldListNames),
                                                                                      ListSelectionModel.SINGLE_SELECTION);
                            listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
                            if (listChooser.isDoneWithOk()) {
                                String selection = listChooser.getSelection();
                                // Loading replaces the table contents with the chosen list's
                                // fields.
                                loadFieldList(selection, tableModel, false);
                            }
                        }
                    }), 0);
                }
                else if (fieldListNames.isEmpty() == false)
                {
                    popupMenu.addSeparator();

                    for (final String fieldListName : fieldListNames)
                    {
                        popupMenu.add(new JMenuItem(new AbstractAction(fieldListName)
                        {
                            @Override public void actionPerformed(ActionEvent e) {
                                loadFieldList(fieldListName, tableModel, false);
                            }
                        }));
                    }
                }

                // show popup menu
                popupMenu.show(source, 0, source.getHeight());
            }
        }, false));

        // Sortable table with column control and multi-row selection; the same instance is kept in
        // the field and returned.
        fieldListActionTable = new ActionTable<FieldDescriptor>(tableModel,
                                                                ActionTable.MODE_SORTABLE | ActionTable.MODE_COLUMN_CONTROL,
                                                                actions,
                                                                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                                                                bundleHelper);
        return fieldListActionTable;
    }

    /**
     * Replaces the table rows with the fields of the named list, resolved against the layouts of
     * the catalogs currently in the pane. Stored UIDs that no current layout contains are dropped
     * without notice. A UID found in several catalogs yields one descriptor per catalog.
     */
    private void loadFieldList(String selection, FieldTableModel tableModel, final boolean isLRU)
    {
        // load the fields of the given list
        FieldList fieldList = fieldListManager.getFieldLists().create(selection, isLRU);
        Set<GUID> fields = fieldList.getFields();

        // resolve the UIDs
        List<FieldDescriptor> resultingFields = new ArrayList<FieldDescriptor>();
        MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();

        for (int catalogID : multiItemCollection.getCatalogIDs())
        {
            // get catalog from collection
            ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);

            // get layout
            Layout layout = itemCollection.getLayout();

            for (FieldDefinition fieldDefinition : layout)
            {
                // A field is kept only if its UID is in the stored set; the order follows catalogs
                // and then layout order.
                if (fields.contains(fieldDefinition.getFieldUID()))
                {
                    resultingFields.add(new FieldDefinitionFieldDescriptor(itemCollection.getCatalog()
                                                                                   .getDisplayName(LanguageManager.getInstance()
                                                                                                          .getCumulusLanguageID()),
                                                                           fieldDefinition, null));
                }
            }
        }

        // update table
        tableModel.clear();
        // Clearing first makes this a full replacement rather than a merge with the existing rows.
        tableModel.addElements(resultingFields);
    }

    /**
     * Collects the UIDs of all rows and writes them into the named list with the given LRU flag,
     * then persists the whole manager. An existing list of that name, as the load path shows, has
     * its fields overwritten.
     */
    private void saveFieldList(String newName, FieldTableModel tableModel, final boolean isLRUList)
    {
        Set<FieldDescriptor> fieldDescriptors = tableModel.getValues();
        Set<GUID> guidsToSave = new HashSet<GUID>(fieldDescriptors.size());
        for (FieldDescriptor fieldDescriptor : fieldDescriptors)
        {
            guidsToSave.add(new GUID(fieldDescriptor.getFieldUID(true)));
        }

        FieldList fieldList = fieldListManager.getFieldLists().create(newName, isLRUList);
        // The flag is set explicitly here as well, so a list fetched under this name carries the
        // requested LRU state.
        fieldList.setLRUList(isLRUList);
        fieldList.setFields(guidsToSave);

        // Without this save, the change stays in memory and is lost for later dialogs.
        fieldListManager.save();
    }

    /**
     * Remembers the checkbox state and saves the current rows as the last-used list before the
     * default OK handling, so reopening the dialog restores both.
     */
    @Override
    protected boolean processOk()
    {
        lruPreferences.putBoolean(PREFS_KEY_USE_FIELD_LIST, restrictUpdateToFields != null && restrictUpdateToFields.isSelected());
        // Saved whether or not the checkbox is on, so a disabled table's contents survive too.
        saveFieldList(LASTLY_USED_FIELDS, (FieldTableModel) fieldListActionTable.getCoreTableModel(), true);

        return super.processOk();
    }

    /**
     * Returns null when the update is not restricted to fields, otherwise a new set with the UIDs
     * of all table rows; an enabled but empty table gives an empty set, not null.
     */
    public Set<GUID> getFieldsToUpdate()
    {
        if (restrictUpdateToFields.isSelected())
        {
            Set<FieldDescriptor> fieldDescriptors = ((FieldTableModel) fieldListActionTable.getCoreTableModel()).getValues();
            Set<GUID> result = new HashSet<GUID>(fieldDescriptors.size());

            for (FieldDescriptor fieldDescriptor : fieldDescriptors)
            {
                result.add(new GUID(fieldDescriptor.getFieldUID(true)));
            }
            return result;
        }
        else
            return null;
    }

    /**
     * Returns the selected set's name, or an empty string when the combo box has nothing selected,
     * for example because no common set is left.
     */
    public String getAssetHandlingSet()
    {
        Object selectedItem = ahsChooser.getSelectedItem();
        return selectedItem != null ? selectedItem.toString() : "";
    }

    // *****************************************************************************************************************
    // Table model
    // *****************************************************************************************************************

    private static class FieldTableModel extends DefaultTableModel<FieldDescriptor>
    {
        /**
         * Turns a field type plus its value interpretation into the text of the type column.
         */
        private static final FieldTypesHelper FIELD_TYPE_HELPER =
                FieldTypesHelper.getInstance(FieldTableModel.class.getClassLoader());

        /**
         * Columns are field name, display type and UID; the initial rows are copied from the given
         * set into a new list.
         */
        public FieldTableModel(Set<FieldDescriptor> fieldList)
        {
            super(new String[] { bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.column.fieldname"),
                                 bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.column.fieldtype"),
                                 bundleHelper.getStringFromBundle("prefs.dialog.updateassets.dialog.fieldtable.column.fielduid") },
               new Integer[] { 0 },
               new Integer[] { 0 },
               new ArrayList<FieldDescriptor>(fieldList),
               FieldTableModel.class.getName());
        }

        /**
         * Returns a new HashSet of the rows, so callers can iterate it while the table changes,
         * and rows that are equal as descriptors appear only once.
         */
        public Set<FieldDescriptor> getValues()
        {
            return new HashSet<FieldDescriptor>(rowData);
        }

        @Override
        protected Object getValueAtInternal(FieldDescriptor obj, int col)
        {
            // Column 0 shows the name, 1 the readable type and 2 the UID; any other index yields
            // an empty string.
            switch (col)
            {
                case 0:
                    return obj.getFieldName();
                case 1:
                    return FIELD_TYPE_HELPER.getDisplayFieldType(obj.getFieldType(), obj.getValueInterpretation());
                case 2:
                    return obj.getFieldUID(true);
                default:
                    return "";
            }
        }

        /**
         * Every column reports String as its class.
         */
        protected Class getColumnClassInternal(int col) {
            return String.class;
        }
    }
}
