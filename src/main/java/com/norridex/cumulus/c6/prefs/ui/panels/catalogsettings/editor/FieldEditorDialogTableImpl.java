/*
 * Field editor dialog for table-type fields, which carry their own sub-field list and sub table.
 * It shows a General tab and no field-values tab. createAdditionalTabs always adds a sub-field
 * editor, adds asset-usage logging checkboxes when the field is the usage history field, and,
 * behind a configuration flag, adds a record browser for the sub table. The inner panels are
 * non-static and read the enclosing dialog's catalog, preferences, layout and field. The record
 * browser fetches rows from an ItemCollection one ID at a time, keeps up to 100 items in a cache
 * and hands sorting to the collection.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableSorter;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedActivator;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.SortFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.General;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.Fields;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.RecordFields;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;
import com.norridex.cumulus.utils.Configuration;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class FieldEditorDialogTableImpl extends FieldEditorDialog {
    /**
     * Every label in this dialog and its inner panels comes from this static helper. It is loaded
     * through RecordFields' class loader from the "preferences" bundle and shadows the inherited
     * bundleHelper inside this class.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RecordFields.class.getClassLoader(), "preferences");

    public FieldEditorDialogTableImpl(Dialog parent, Catalog catalog,
                                      CatalogTemplateLayout catalogTemplateLayout,
                                      CatalogFieldList catalogFieldList,
                                      CatalogField catalogField,
                                      Preferences preferences) {
        super(parent, true, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
    }

    protected JPanel createGeneralTab() {
        return new General(this);
    }

    /**
     * Table fields have no field-values panel, so null is returned in place of one.
     */
    protected JPanel createFieldValuesTab() {
        return null;
    }

    protected List<AdditionalTabDescriptor> createAdditionalTabs() {
        // The sub-field list belongs to this table field, not to the catalog's top-level list, so
        // the asset usage lookup below only searches the table's own sub-fields.
        final CatalogFieldList fieldList = catalogField.getFieldList();
        // The lookup uses the GUID's string form; the result is null when the table has no asset
        // usage sub-field, and the usage history tab is then skipped.
        CatalogField assetUsageField = fieldList.getCatalogField(GUID.UID_ASSET_USAGE.toString());
        // The sub-field editor tab is always added first, so it is index 0 in the returned list;
        // the other two tabs follow in the order their conditions are checked.
        List<AdditionalTabDescriptor> additionalTabs = new ArrayList<AdditionalTabDescriptor>();
        additionalTabs.add(new AdditionalTabDescriptor(
                bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.tableeditor.label"),
                bundleHelper.getImageIconFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.tableeditor.image"),
                new FieldsTabPanel()
        ));
        // Both conditions are needed: the field must be the usage history table, and the asset
        // usage sub-field must exist, because the options panel reads its enum values.
        if (catalogField.getGUID().equals(GUID.UID_ASSET_USAGE_HISTORY) && assetUsageField != null) {
            additionalTabs.add(new AdditionalTabDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.usagehistory.options.label"),
                    bundleHelper.getImageIconFromBundle("prefs.dialog.catalogsettings.usagehistory.options.image"),
                    new UsageHistoryOptionsPanel(assetUsageField)

            ));
        }
        // The record browser needs a live catalog to open an item collection, so it is skipped
        // when catalog is null even if the configuration flag is set.
        if (Configuration.getBooleanValue("PrefsShowSubTableContent") && catalog != null) {
            additionalTabs.add(new AdditionalTabDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.tablecontent.label"),
                    null,
                    new DelayedActivator() {
                        // Building the panel inside createTabComponent defers opening the item
                        // collection until the activator asks for the component, not when the tab
                        // list is built.
                        public Component createTabComponent() {
                            // Reads the dialog's catalog and the field's table name at the moment
                            // the component is created.
                            return new FieldsContentPanel(FieldEditorDialogTableImpl.this.catalog,
                                    FieldEditorDialogTableImpl.this.catalogField.getTableName());
                        }
                    }
            ));
        }
        return additionalTabs;
    }

    /**
     * Reuses the Fields panel on the table's own sub-field list and overrides every label hook
     * with keys for sub-fields.
     */
    private class FieldsTabPanel extends Fields {

        /**
         * Runs while the outer instance is already constructed, so the enclosing dialog's
         * preferences, catalog, layout and field are read here.
         */
        public FieldsTabPanel() {
            super(FieldEditorDialogTableImpl.this.preferences, FieldEditorDialogTableImpl.this.catalog,
                    FieldEditorDialogTableImpl.this.catalogTemplateLayout,
                    FieldEditorDialogTableImpl.this.catalogField.getFieldList());
        }

        protected String getActionTableBorderTitle() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.border.label");
        }

        protected String getPropertiesLabel() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.actions.properties.label");
        }

        protected String getAddFieldLabel() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.actions.addfield.label");
        }

        protected String getAddFieldDialogTitle() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.addfielddialog.title.label");
        }

        protected String getDeleteFieldLabel() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.actions.delete.label");
        }

        protected String getDeleteFieldFromCatalogWarning() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.actions.delete.warning.label");
        }

        protected String getDeleteFieldFromTemplateWarning() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.defaultview.subfields.actions.delete.warning.label");
        }

        protected String getDeleteFieldWarningTitle() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.actions.delete.warning.title.label");
        }

        protected String getDeleteFieldSelectionPopupTitle() {
            return FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.subfields.actions.delete.popup.title.label");
        }


        /**
         * Answers true to this Fields hook for the sub-field list of a table field.
         */
        @Override
        protected boolean allowNonAtomicFields() {
            return true;
        }
    }

    /**
     * One checkbox per asset usage enum value of the usage history field; toggling a box writes
     * straight to the edited field.
     */
    private class UsageHistoryOptionsPanel extends JPanel {
        private CatalogField assetUsageField;

        /**
         * Keeps the asset usage field before initComponents runs, because building the checkboxes
         * reads its enum list.
         */
        private UsageHistoryOptionsPanel(CatalogField assetUsageField) {
            this.assetUsageField = assetUsageField;
            initComponents();
        }

        private void initComponents() {
            setLayout(new GridBagLayout());
            JPanel content = new JPanel(new GridBagLayout());
            int row = 0;

            // The enum keys and their display names come from the asset usage field, while the
            // enabled state read and written below belongs to the usage history field being
            // edited.
            CatalogFieldEnumListValueContainer listValueContainer = assetUsageField.getCatalogFieldEnumListValueContainer();

            List<Integer> enumIDs = listValueContainer.getEnumKeys();
            // A TreeMap with the preferences collator orders the options by localized name.
            // Because names are the keys, two enum IDs with the same name keep only the later one:
            // IDs 1 and 2 both named "Print" leave one checkbox, bound to ID 2.
            Map<String, Integer> options = new TreeMap<String, Integer>(Preferences.getCollator());

            for (Integer enumID : enumIDs) {
                String optionName = listValueContainer.getEnumName(enumID, Preferences.CUMULUS_LANGUAGE_ID);
                options.put(optionName, enumID);
            }

            // Iterates in collator order, so the checkboxes appear alphabetically rather than in
            // enum key order.
            for (Map.Entry<String, Integer> entry : options.entrySet()) {
                String optionName = entry.getKey();
                Integer enumID = entry.getValue();

                // Maps the numeric enum key back to the AssetUsage constant used by the logging
                // flags.
                final AssetUsage assetUsage = AssetUsage.findAssetUsage(enumID);

                // The initial checked state is the usage history field's current logging flag for
                // this usage.
                final JCheckBox jCheckBox = new JCheckBox(optionName, FieldEditorDialogTableImpl.this.catalogField.isAssetUsageEnabledForLogging(assetUsage));

                // The listener changes catalogField immediately on every toggle; this panel does
                // not hold the change back until the dialog closes.
                jCheckBox.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        FieldEditorDialogTableImpl.this.catalogField.setAssetUsageEnabledForLogging(assetUsage, jCheckBox.isSelected());
                    }
                });

                // Column 0, one row per checkbox; row++ gives the next checkbox the following row.
                content.add(jCheckBox, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            }

            // Glue in column 1 on the row after the last checkbox, with both weights 1.0, takes up
            // the spare space so the checkboxes stay packed at the top left.
            content.add(Box.createGlue(), new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // Only vertical scrolling is allowed, so long option names are not given a horizontal
            // scrollbar.
            JScrollPane scrollPane = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // The small minimum and preferred sizes stop the scroll pane from asking for room for
            // every checkbox; the outer constraint with weights 1.0 then stretches it to the space
            // available.
            scrollPane.setMinimumSize(new Dimension(50, 20));
            scrollPane.setPreferredSize(new Dimension(50, 20));
            scrollPane.setBorder(null);
            scrollPane.setOpaque(false);

            add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // An empty 5-pixel margin sits outside the titled border.
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(FieldEditorDialogTableImpl.bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.usagehistory.border.label"))));
        }

    }

    /**
     * Shows the records of the sub table named tableName in a sortable, searchable ActionTable.
     */
    private class FieldsContentPanel extends JPanel {
        private Catalog catalog;
        private String tableName;


        private FieldsContentPanel(Catalog catalog, String tableName) {
            this.catalog = catalog;
            this.tableName = tableName;

            initComponents();
        }


        private void initComponents() {
            setLayout(new GridBagLayout());

            // No extra actions are passed (empty list), and multiple row ranges may be selected.
            ActionTable<Item> actionTable = new ActionTable<Item>(new ItemTableModel(catalog.newItemCollection(tableName, true)), ActionTable.MODE_SORTABLE | ActionTable.MODE_SEARCH_BAR | ActionTable.MODE_SKIP_OPTIMIZE_TABLE_SIZE, Collections.emptyList(), ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, FieldEditorDialogTableImpl.bundleHelper);
            add(actionTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // The border title is a fixed English string rather than a bundle key.
            setBorder(BorderFactory.createTitledBorder("Record Data"));
        }

        /**
         * Read-only {@link javax.swing.table.TableModel} showing the records of a sub table,
         * one column per field of the collection's layout.
         */
        private class ItemTableModel extends DefaultTableModel<Item> {
            /**
             * Uses the default locale's medium date and medium time style for FieldTypeDate
             * values.
             */
            private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
            private ItemCollection itemCollection;
            /**
             * Model column index i is the field at position i here; columnNames is built in the
             * same order.
             */
            private List<FieldDefinition> fieldsOfView;

            public ItemTableModel(ItemCollection itemCollection) {
                // Starts with no column names; the real names are filled in below once the fields
                // are sorted.
                super(new String[]{});
                this.itemCollection = itemCollection;
                Layout layout = itemCollection.getLayout();
                // Asks the collection to fetch every field of its layout, so each column has data
                // to read.
                this.itemCollection.updateWantedFields(layout.getFieldUIDs());

                fieldsOfView = new ArrayList<FieldDefinition>();
                for (FieldDefinition fieldDefinition : layout) {
                    fieldsOfView.add(fieldDefinition);
                }

                // Orders columns by lower-cased name in the Cumulus language, with ties broken by
                // the UID string; for example, "Date" and "date" compare equal after lower-casing,
                // so their UIDs decide the order.
                Collections.sort(fieldsOfView, new Comparator<FieldDefinition>() {
                    public int compare(FieldDefinition fieldDefinition1, FieldDefinition fieldDefinition2) {
                        int nameCompare = fieldDefinition1.getName(Preferences.CUMULUS_LANGUAGE_ID).toLowerCase().compareTo(fieldDefinition2.getName(Preferences.CUMULUS_LANGUAGE_ID).toLowerCase());
                        return nameCompare == 0 ? fieldDefinition1.getFieldUID().toString().compareTo(fieldDefinition2.getFieldUID().toString()) : nameCompare;
                    }
                });

                // The columnNames, columnsCurrentlyVisible and columnsAlwaysVisible collections
                // are created here and filled below.
                columnNames = new ArrayList<String>(fieldsOfView.size());

                columnsCurrentlyVisible = new ArrayList<Integer>();
                columnsAlwaysVisible = new HashSet<Integer>();

                for (FieldDefinition fieldDefinition : fieldsOfView) {
                    columnNames.add(fieldDefinition.getName(Preferences.CUMULUS_LANGUAGE_ID));
                }
                String[] colNamesArray = columnNames.toArray(new String[columnNames.size()]);
                // The visible and always-visible index collections are both filled from the same
                // initParamArray result.
                Collections.addAll(columnsCurrentlyVisible, initParamArray(colNamesArray, null));
                Collections.addAll(columnsAlwaysVisible, initParamArray(colNamesArray, null));
            }

            /**
             * The row count is the collection's item count, asked afresh on each call.
             */
            public int getRowCount() {
                return itemCollection.getItemCount();
            }

            /**
             * Every column reports String.class to the table.
             */
            public Class getColumnClassInternal(int columnIndex) {
                return String.class;
            }

            /**
             * LinkedHashMap in insertion order with removeEldestEntry gives a cache that never
             * holds more than 100 items. Putting the 101st item evicts the oldest inserted one,
             * even if that item was read recently. Keys are item IDs rather than row numbers, so
             * cached entries stay valid after the collection is re-sorted.
             */
            Map<Integer, Item> cache = new LinkedHashMap<Integer, Item>() {
                private static final int MAX_ENTRIES = 100;

                protected boolean removeEldestEntry(Map.Entry eldest) {
                    return size() > MAX_ENTRIES;
                }
            };

            public Object getValueAt(int row, int col) {
                // Turns the row into an item ID by asking the collection for one ID at that
                // position, so the row-to-ID mapping follows the collection's current sort order.
                Integer wantedID = itemCollection.getItemIDs(row, 1).get(0);
                Item item = cache.get(wantedID);
                if (item == null) {
                    item = itemCollection.getItemByID(wantedID);
                    cache.put(wantedID, item);
                }

                // Translates the view column into a model index; -1 means no visible column
                // matches, and an empty string is shown.
                int column = getIndexForVisibleColumn(col);
                if (column > -1) {
                    return getValueAtInternal(item, column);
                } else {
                    return "";
                }
            }

            /**
             * col indexes fieldsOfView. The value is chosen first by field type and then by value
             * interpretation. Types not listed, and items without a value for the field, fall
             * through to null.
             */
            public Object getValueAtInternal(Item item, int col) {
                FieldDefinition fieldDefinition = fieldsOfView.get(col);

                GUID fieldUID = fieldDefinition.getFieldUID();
                if (item.hasValue(fieldUID)) {
                    int fieldType = fieldDefinition.getFieldType();
                    int valueInterpretation = fieldDefinition.getValueInterpretation();
                    switch (fieldType) {
                        case Cumulus.FieldTypeString:
                            switch (valueInterpretation) {
                                case 10: // user
                                    return item.getUserUIDValue(fieldUID).getDisplayString();
                                default:
                                    return item.getStringValue(fieldUID);
                            }
                        case Cumulus.FieldTypeInteger:
                            switch (valueInterpretation) {
                                case 4: // data size
                                    return item.getDataSizeValue(fieldUID).getDisplayString();
                                case 5: // date only
                                    return item.getDateOnlyValue(fieldUID).getDisplayString();
                                case 6: // time only
                                    return item.getTimeOnlyValue(fieldUID).getDisplayString();
                                default:
                                    return String.valueOf(item.getIntValue(fieldUID));
                            }
                        case Cumulus.FieldTypeDouble:
                            switch (valueInterpretation) {
                                case 2: // resolution
                                    return item.getResolutionValue(fieldUID).getDisplayString();
                                case 3: // length in inch
                                    return item.getLengthInInchValue(fieldUID).getDisplayString();
                                default:
                                    return String.valueOf(item.getDoubleValue(fieldUID));
                            }
                        case Cumulus.FieldTypeLong:
                            switch (valueInterpretation) {
                                case 4: // data size
                                    return item.getDataSizeValue(fieldUID).getDisplayString();
                                default:
                                    // This default returns the boxed long value itself rather than
                                    // a string.
                                    return item.getLongValue(fieldUID);
                            }
                        case Cumulus.FieldTypeDate:
                            // Reuses the model's single DateFormat instance for every date cell.
                            return dateFormat.format(item.getDateValue(fieldUID));
                        case Cumulus.FieldTypeBool:
                            return String.valueOf(item.getBooleanValue(fieldUID));
                        case Cumulus.FieldTypeEnum:
                            switch (valueInterpretation) {
                                case 9: // rating
                                    return item.getRatingValue(fieldUID).getDisplayString();
                                case 8: // label
                                    return item.getLabelValue(fieldUID).getDisplayString();
                                default:
                                    return item.getStringEnumValue(fieldUID).getDisplayString();
                            }
                    }
                }
                return null;
            }

            /**
             * -1 means there is no initial sort column.
             */
            public int getDefaultSortingColumn() {
                return -1;
            }

            /**
             * Builds at most two sort descriptors and always passes the list to the collection. A
             * secondary sort is used only if the primary column was accepted, and a column is
             * accepted only when its field is sort-indexed. For example, an indexed primary column
             * 2 with an unindexed secondary column 0 gives one descriptor, and an unindexed
             * primary column gives an empty list.
             */
            public void setSorting(TableSorter.SortDescriptor primarySortDescriptor, TableSorter.SortDescriptor secondarySortDescriptor) {
                List<SortFieldDescriptor> sortFieldDescriptors = new ArrayList<SortFieldDescriptor>();
                if (primarySortDescriptor != null) {
                    FieldDefinition fieldDefinition = fieldsOfView.get(primarySortDescriptor.getColumn());
                    if (fieldDefinition.isSortIndexed()) {
                        sortFieldDescriptors.add(new SortFieldDescriptor(fieldDefinition.getFieldUID(), primarySortDescriptor.getSortDirection()));
                        if (secondarySortDescriptor != null) {
                            FieldDefinition fieldDefinitionSecondary = fieldsOfView.get(secondarySortDescriptor.getColumn());
                            if (fieldDefinitionSecondary.isSortIndexed()) {
                                sortFieldDescriptors.add(new SortFieldDescriptor(fieldDefinitionSecondary.getFieldUID(), secondarySortDescriptor.getSortDirection()));
                            }
                        }
                    }
                }
                // The rows are re-ordered by the collection itself, so getValueAt's ID lookup by
                // row reflects the new order.
                itemCollection.setMultiSorting(sortFieldDescriptors);
            }

            /**
             * No column can be filtered.
             */
            protected boolean isFilterableColumnInternal(int column) {
                return false;
            }

            /**
             * Reports custom sorting, matching setSorting, which orders the rows through the item
             * collection.
             */
            public boolean hasCustomSorting() {
                return true;
            }
        }


    }

}
