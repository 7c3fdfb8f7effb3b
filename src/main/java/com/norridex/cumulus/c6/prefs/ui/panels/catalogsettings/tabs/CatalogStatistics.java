/*
 * Builds a read-only Swing panel that lists, for each catalog field, the size of every index the
 * catalog's statistics report. The constructor takes the catalog from the given view, and
 * initComponents reads the statistics package once. For each known table it reads a list of
 * per-field packages, and each field package found in that table's layout becomes one table row
 * per index type present. Those rows go into IndexEntryTableModel and are shown in a sortable
 * ActionTable that has no actions, with the size column formatted as a data size. destroy only
 * removes the child components.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.DefaultView;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class CatalogStatistics extends JPanel {

    /**
     * Static fields initialize in textual order, so this helper must stay above the column-name
     * constants that call it; moved below them, it would still be null when they initialize.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(Mirroring.class.getClassLoader(), "preferences");

    /**
     * Header strings are resolved once, at class load. The size-column renderer later finds its
     * column by the same COLUMN_NAME_INDEX_SIZE value.
     */
    private static final String COLUMN_NAME_FIELD_NAME = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.statistics.table.column.fieldname");
    private static final String COLUMN_NAME_INDEX_TYPE = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.statistics.table.column.indextype");
    private static final String COLUMN_NAME_INDEX_SIZE = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.statistics.table.column.indexsize");

    /**
     * Keys are built once from four-character codes and used to look up nested packages in the
     * catalog's statistics JPack.
     */
    private static final int STATS_KEY_TABLE_STATS = JPack.buildKey("TbSt");
    private static final int STATS_KEY_TABLE_NAME = JPack.buildKey("TabN");

    private static final int STATS_KEY_TABLE_FIELDS = JPack.buildKey("FiSt");
    private static final int STATS_KEY_FIELD_GUID = JPack.buildKey("GUID");

    private DefaultView defaultView;
    private Catalog catalog;

    public CatalogStatistics(DefaultView defaultView) {

        this.defaultView = defaultView;
        // The catalog is captured here and its statistics are read only once, in initComponents,
        // so the panel shows a snapshot taken at construction and is not refreshed afterwards.
        this.catalog = defaultView.getCatalog();

        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        JPanel content = new JPanel(new GridBagLayout());

        int row = 0;

        IndexEntryTableModel tableModel = new IndexEntryTableModel();

        JPack statistics = catalog.getStatistics();

        JPack tableStatistics = statistics.getPackage(STATS_KEY_TABLE_STATS);

        int tableCount = tableStatistics.countItems();

        // This language ID is passed to every getName call below, so field names appear in the
        // current application language.
        int cumulusLanguageID = LanguageManager.getInstance().getCumulusLanguageID();

        // Each child of the table-statistics package is one table's statistics, read by position
        // from 0 to countItems minus one.
        for (int i = 0; i < tableCount; i++) {
            JPack tableStats = tableStatistics.getPackageAt(i);

            String tableName = tableStats.getString(STATS_KEY_TABLE_NAME);

            // Statistics may name tables the catalog does not have; those are skipped.
            if (catalog.hasTable(tableName)) {

                Layout layout = catalog.getLayout(tableName);

                JPack fieldListPack = tableStats.getPackage(STATS_KEY_TABLE_FIELDS);
                int numFields = fieldListPack.countItems();

                for (int j = 0; j < numFields; j++) {
                    JPack fieldPack = fieldListPack.getPackageAt(j);

                    GUID fieldUID = fieldPack.getGUID(STATS_KEY_FIELD_GUID);

                    // Field statistics whose GUID has no definition in this table's layout are
                    // dropped without any message, unlike unknown tables.
                    if (layout.hasFieldDefinition(fieldUID)) {
                        // Index size items: 1 = sort, 4 = word, 2 = contains, 10 = fast contains
                        if (fieldPack.hasItem(1)) {
                            // Each present index item adds its own row, so a field with both a
                            // sort and a word index appears twice under the same name. For
                            // example, items 1 and 4 on one field give two rows that differ only
                            // in type and size.
                            tableModel.addElement(new IndexEntry(fieldPack.getLong(1), 
                                                                 layout.getFieldDefinition(fieldUID).getName(cumulusLanguageID, true, true),
                                                                 Fields.LABEL_INDEXING_SORT_INDEX));
                        }
                        if (fieldPack.hasItem(4)) {
                            tableModel.addElement(new IndexEntry(fieldPack.getLong(4), 
                                                                 layout.getFieldDefinition(fieldUID).getName(cumulusLanguageID, true, true),
                                                                 Fields.LABEL_INDEXING_WORD_INDEX));
                        }
                        if (fieldPack.hasItem(2)) {
                            tableModel.addElement(new IndexEntry(fieldPack.getLong(2), 
                                                                 layout.getFieldDefinition(fieldUID).getName(cumulusLanguageID, true, true),
                                                                 Fields.LABEL_INDEXING_CONTAINS_INDEX));
                        }
                        if (fieldPack.hasItem(10)) {
                            tableModel.addElement(new IndexEntry(fieldPack.getLong(10), 
                                                                 layout.getFieldDefinition(fieldUID).getName(cumulusLanguageID, true, true),
                                                                 Fields.LABEL_INDEXING_CONTAINS_FAST_INDEX));
                        }
                    }
                }
            } else {
                // Unknown tables are reported only on standard output and add nothing to the
                // table.
                System.out.println("Ignoring unknown table " + tableName);
            }
        }

        // With an empty descriptor list the table offers no row actions and is purely for display.
        List<ActionDescriptor> actionDescriptorList = new ArrayList<>();

        // ActionTable is built from the raw type, so the generic IndexEntry type is not checked
        // here. Sortable mode lets the user reorder rows by any column.
        ActionTable<IndexEntry> actionTable = new ActionTable(tableModel, ActionTable.MODE_SORTABLE, actionDescriptorList, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);

        // Weights of 1.0 and BOTH fill let the table take all the space inside the titled border.
        content.add(actionTable, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.statistics.border.label")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        add(content, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    }

    public void destroy() {
        removeAll();
    }

    /**
     * The order of the header names here sets the column indexes that getValueAtInternal and
     * getColumnClassInternal switch on, so all three must change together.
     */
    private static class IndexEntryTableModel extends DefaultTableModel<IndexEntry> {

        public IndexEntryTableModel() {
            super(new String[]{COLUMN_NAME_FIELD_NAME, COLUMN_NAME_INDEX_TYPE, COLUMN_NAME_INDEX_SIZE});
        }

        @Override
        protected Object getValueAtInternal(IndexEntry obj, int col) {
            switch (col) {
                case 0:
                    return obj.getFieldName();
                case 1:
                    return obj.getIndexType();
                case 2:
                    // The size stays a Long rather than formatted text, so sorting compares
                    // numbers. The renderer below turns it into display text.
                    return Long.valueOf(obj.getIndexSize());
            }

            // Any index outside 0 to 2 yields null.
            return null;
        }

        @Override
        protected Class getColumnClassInternal(int col) {
            switch (col) {
                case 0:
                case 1:
                    return String.class;
                case 2:
                    return Long.class;
            }

            return null;
        }

        @Override
        protected TableRenderingHints getTableRenderingHints() {
            return new TableRenderingHints() {

                public double[] getColumnsResizeWeight() {
                    return null;
                }

                public TableRendererEditor[] getTableRendererEditors() {
                    // The renderer is attached by header name, so it only applies while the size
                    // column's header equals COLUMN_NAME_INDEX_SIZE.
                    return new TableRendererEditor[] { new TableRendererEditor(COLUMN_NAME_INDEX_SIZE, new DefaultTableCellRenderer() {
                        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                            // A Long is replaced by the display string of a DataSizeFieldValue
                            // before the default renderer draws it. Any other value, including
                            // null, is drawn as is.
                            if (value instanceof Long) {
                                return super.getTableCellRendererComponent(table, new DataSizeFieldValue(((Long) value).longValue()).getDisplayString(null, true), isSelected, hasFocus, row, column);
                            } else {
                                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                            }
                        }
                    }) };
                }
            };
        }

    }

    /**
     * One table row: a single index of a single field. Its fields are set only by the constructor,
     * and there are no setters.
     */
    private static class IndexEntry {

        private long indexSize;
        private String fieldName;
        private String indexType;

        private IndexEntry(long indexSize, String fieldName, String indexType) {
            this.indexSize = indexSize;
            this.fieldName = fieldName;
            this.indexType = indexType;
        }

        public long getIndexSize() {
            return indexSize;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getIndexType() {
            return indexType;
        }

    }
}
