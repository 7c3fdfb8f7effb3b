package com.norridex.cumulus.utils;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Server;

import java.text.Collator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Equality and hashing use only tableName. compareTo returns 0 for equal names, otherwise collates
 * the display strings. Two different tables whose display strings collate equal also compare as 0,
 * and a sorted set keeps only one of them.
 */
public class TableDescriptor implements Comparable<TableDescriptor> {

    private static final BundleCache bundleHelper = BundleCache.getCacheInstance(TableDescriptor.class.getClassLoader(), "cjc");

    /**
     * The collator uses the default locale when each instance is created.
     */
    private Collator coll = Collator.getInstance();

    /**
     * The table name.
     */
    private String tableName;

    /**
     * The table display name.
     */
    private String tableDisplayString;

    /**
     * Creates a new <code>TableDescriptor</code> with the specified display and table name.
     *
     * @param tableDisplayString The table display name.
     * @param tableName The table name.
     */
    public TableDescriptor(String tableDisplayString, String tableName) {
        this.tableDisplayString = tableDisplayString;
        this.tableName = tableName;
    }

        /**
         * Returns the table display name to show to the user.
         *
         * @return the table display string
         */
    public String getTableDisplayString() {
        return tableDisplayString;
    }

        /**
         * Returns the table name.
         *
         * @return the table name
         */
    public String getTableName() {
        return tableName;
    }

    /*
      * (non-Javadoc)
      *
      * @see java.lang.Comparable#compareTo(java.lang.Object)
      */
    @Override
    public int compareTo(TableDescriptor o) {
        if(tableName.equals(o.tableName)){
            return 0;
        } else {
            return coll.compare(tableDisplayString, o.getTableDisplayString());
        }
    }

    /*
      * (non-Javadoc)
      *
      * @see java.lang.Object#equals(java.lang.Object)
      */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TableDescriptor that = (TableDescriptor) o;

        return tableName.equals(that.tableName);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return tableName.hashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return tableDisplayString;
    }

    /**
     * tableName is a slash path: the master table, then field GUIDs. Each GUID is resolved in the
     * layout of the path before it. Example: "AssetRecords/g1/g2" with both flags set gives
     * "<records name> - <g1 field> - <g2 field>". With includeParentTables false, it gives
     * "<records name> - <g2 field>".
     */
    public static String getSubTableDisplayName(Catalog catalog, String tableName, boolean includeParentTables, boolean includeMasterTable) {
        String[] tableTokens = tableName.split("/");
        StringBuilder stringBuilderDisplayName = new StringBuilder();
        StringBuilder stringBuilderTableName = new StringBuilder();

        for (int i = 0, tableTokensLength = tableTokens.length; i < tableTokensLength; i++) {
            String tableToken = tableTokens[i];
            // Keyed on the built path being empty, not on i. Any first token other than
            // "Categories" takes the asset-records display name.
            if (stringBuilderTableName.length() == 0) {
                if (includeMasterTable) {
                    if (tableToken.equals("Categories")) {
                        stringBuilderDisplayName.append(bundleHelper.getStringFromBundle("com.norridex.obj.tables.categories.table.displayname"));
                    } else {
                        stringBuilderDisplayName.append(bundleHelper.getStringFromBundle("com.norridex.obj.tables.assetrecords.table.displayname"));
                    }
                }
            } else {
                String fieldName = catalog.getLayout(stringBuilderTableName.toString()).getFieldDefinition(new GUID(tableToken)).getName();
                // The last token is always shown; intermediate tokens only with
                // includeParentTables.
                if (i == tableTokensLength - 1 || includeParentTables) {
                    if (stringBuilderDisplayName.length() != 0) {
                        stringBuilderDisplayName.append(" - ");
                    }
                    stringBuilderDisplayName.append(fieldName);
                }
                // The separator is appended after the lookup, so the layout lookup sees only the
                // parent path.
                stringBuilderTableName.append('/');
            }
            stringBuilderTableName.append(tableToken);
        }
        return stringBuilderDisplayName.toString();
    }

    /**
     * Adds one descriptor per value-table field and recurses into that table's layout. parentName
     * is used only when includeParentHierarchy is true.
     */
    private static void findAllSubTablesInLayout(Layout layout, boolean includeParentHierarchy, String parentName, Set<TableDescriptor> tableDescriptors) {
        Set<GUID> guids = layout.getFieldUIDs();
        for (GUID guid : guids) {
            FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
            // field type 10: field backed by its own value table
            if (fieldDefinition.getFieldType() == 10) {
                StringBuilder stringBuilder = new StringBuilder(includeParentHierarchy && parentName != null ? parentName : "");
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(" - ");
                }
                stringBuilder.append(fieldDefinition.getName());
                String valueTableName = fieldDefinition.getValueTableName();
                String displayString = stringBuilder.toString();
                // A value table already in the set keeps its first display string, because
                // HashSet.add does not replace.
                tableDescriptors.add(new TableDescriptor(displayString, valueTableName));
                // A layout that fails to load is skipped along with its subtree; sibling fields
                // continue.
                try {
                    findAllSubTablesInLayout(layout.getCatalog().getLayout(valueTableName), includeParentHierarchy
                            , displayString, tableDescriptors);
                } catch (CumulusException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Find all Server sub tables and return the list in display and table names
     *
     * @param server              Server to examine
     * @param recordsTable        if true find all file value fields from AssetRecords if false from Categories
     * @param includeMasterTable  if true put in also the master table
     * @param includeParentHierarchy if true include in the display name also the field value parent hierarchies
     * @param tableDescriptors    the set of table displayName and name descriptors for sub fields
     */
    public static void findAllSubTables(Server server, boolean recordsTable, boolean includeMasterTable
            , boolean includeParentHierarchy, Set<TableDescriptor> tableDescriptors) {
        // The master table is added once, not once per catalog. A master display name becomes a
        // prefix only when includeParentHierarchy is true.
        String assetRecordsTableDisplayName = bundleHelper.getStringFromBundle("com.norridex.obj.tables.assetrecords.table.displayname");
        String categoriesTableDisplayName = bundleHelper.getStringFromBundle("com.norridex.obj.tables.categories.table.displayname");
        if (includeMasterTable) {
            if (recordsTable) {
                tableDescriptors.add(new TableDescriptor(assetRecordsTableDisplayName, "AssetRecords"));
            } else {
                tableDescriptors.add(new TableDescriptor(categoriesTableDisplayName, "Categories"));
            }
        }
        String masterTableDisplayName = recordsTable ? assetRecordsTableDisplayName : categoriesTableDisplayName;
        Set<Integer> catalogIDs = server.getCatalogIDs(false, false);
        for (Integer catalogID : catalogIDs) {
            try {
                Catalog catalog = server.openCatalog(catalogID);
                Layout recordLayout = catalog.getLayout(recordsTable ? "AssetRecords" : "Categories");
                findAllSubTablesInLayout(recordLayout, includeParentHierarchy
                        , includeMasterTable ? masterTableDisplayName : null, tableDescriptors);
            } catch (Exception e) {
                // A catalog that fails to open or read is skipped, and the remaining catalogs are
                // still scanned.
                e.printStackTrace();
            }
        }
    }

    /**
     * Find all MultiItemCollection sub tables and return the list in display and table names
     *
     * @param multiItemCollection MultiItemCollection to examine
     * @param recordsTable        if true find all file value fields from AssetRecords if false from Categories
     * @param includeMasterTable  if true put in also the master table
     * @param includeParentHierarchy if true include in the display name also the field value parent hierarchies
     * @param tableDescriptors    the set of table displayName and name descriptors for sub fields
     */
    public static void findAllSubTables(MultiItemCollection multiItemCollection, boolean recordsTable
            , boolean includeMasterTable, boolean includeParentHierarchy, Set<TableDescriptor> tableDescriptors) {
        String assetRecordsTableDisplayName = bundleHelper.getStringFromBundle("com.norridex.obj.tables.assetrecords.table.displayname");
        String categoriesTableDisplayName = bundleHelper.getStringFromBundle("com.norridex.obj.tables.categories.table.displayname");
        if (includeMasterTable) {
            if (recordsTable) {
                tableDescriptors.add(new TableDescriptor(assetRecordsTableDisplayName, "AssetRecords"));
            } else {
                tableDescriptors.add(new TableDescriptor(categoriesTableDisplayName, "Categories"));
            }
        }
        String masterTableDisplayName = recordsTable ? assetRecordsTableDisplayName : categoriesTableDisplayName;
        // No exception handling here, so one failing catalog aborts the whole scan.
        for (int catalogID : multiItemCollection.getCatalogIDs()) {
            Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
            Layout recordLayout = recordsTable ? catalog.getLayout("AssetRecords") : catalog.getLayout("Categories");
            findAllSubTablesInLayout(recordLayout, includeParentHierarchy
                    , includeMasterTable ? masterTableDisplayName : null, tableDescriptors);
        }
    }

    /**
     * Find all Catalog sub tables and return the list in display and table names
     *
     * @param catalog             Catalog to examine
     * @param recordsTable        if true find all file value fields from AssetRecords if false from Categories
     * @param includeMasterTable  if true prefix the display names with the master table display name
     * @param includeParentHierarchy if true include in the display name also the field value parent hierarchies
     * @param tableDescriptors    the set of table displayName and name descriptors for sub fields
     */
    public static void findAllSubTables(Catalog catalog, boolean recordsTable
            , boolean includeMasterTable, boolean includeParentHierarchy, Set<TableDescriptor> tableDescriptors) {
        // Never adds the master table itself. includeMasterTable only supplies a prefix, and only
        // when includeParentHierarchy is true.
        String assetRecordsTableDisplayName = bundleHelper.getStringFromBundle("com.norridex.obj.tables.assetrecords.table.displayname");
        String categoriesTableDisplayName = bundleHelper.getStringFromBundle("com.norridex.obj.tables.categories.table.displayname");
        Layout recordLayout = recordsTable ? catalog.getLayout("AssetRecords") : catalog.getLayout("Categories");
        findAllSubTablesInLayout(recordLayout, includeParentHierarchy
                , includeMasterTable ? (recordsTable ? assetRecordsTableDisplayName : categoriesTableDisplayName) : null, tableDescriptors);
    }

    /**
    * Find all MultiItemCollection sub tables and return the list in display and table names
    *
    * @param multiItemCollection MultiItemCollection to examine
    * @param recordsTable        if true find all file value fields from AssetRecords if false from Categories
    * @param includeMasterTable  if true put in also the master table
    * @param includeParentHierarchy if true include in the display name also the field value parent hierarchies
     * @param  tableDisplayNames map headed by the table name and returning the tables display names
    */
    public static void findAllSubTableDisplayNames(MultiItemCollection multiItemCollection, boolean recordsTable
            , boolean includeMasterTable, boolean includeParentHierarchy, Map<String, String> tableDisplayNames) {
        // Keys are table names, and existing entries in the map are overwritten.
        Set<TableDescriptor> tablesAvailable = new HashSet<TableDescriptor>();
        TableDescriptor.findAllSubTables(multiItemCollection, recordsTable, includeMasterTable, includeParentHierarchy, tablesAvailable);
        for (TableDescriptor tableDescriptor : tablesAvailable) {
            tableDisplayNames.put(tableDescriptor.getTableName(), tableDescriptor.getTableDisplayString());
        }
    }



}
