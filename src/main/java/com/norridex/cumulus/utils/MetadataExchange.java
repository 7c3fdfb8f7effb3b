/*
 * Exports item metadata from item collections to a stream as XML, through native exporters, or as
 * XMP for the first item only, and imports XML or native-format metadata into one item collection.
 * The public exportItems and importItems methods switch on Format and hand the work to XMLExport,
 * XMLImport or a native Cumulus5Exporter. IterateItemCollection and IterateMultiItemCollection let
 * every export walk either all items or a given ID list. XMLExport first builds a map from table
 * name to accepted field definitions, then writes the layouts, then the items, recursing into
 * sub-tables. XMLImport parses with SAX: XMLHandler rebuilds the layout tree, creates and saves
 * items as their elements close, remaps exported IDs to new ones per source catalog, and fixes
 * related categories in postProcess after the parse.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.constants.FieldValueMode;
import com.norridex.cumulus.fieldvalue.AssetXRefFieldValue;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Exchange methods for exporting and importing Cumulus metadata in different formats
 */
public class MetadataExchange {
    /**
     * Metadata exchange format types.
     */
    public enum Format {
        /**
         * This format exports to an XML format.
         */
        XML(0, true),
        /**
         * This metadata exchange format uses the Cumulus 5 format with the local system encoding.
         */
        CUMULUS_5_LOCAL_ENCODING(1, false),
        /**
         * This metadata exchange format uses the Cumulus 5 format and writes UTF-8 strings.
         */
        CUMULUS_5_UTF8(2, false),
        /**
         * This metadata exchange format writes the metadata of the first given item as XMP.
         */
        XMP(3, false);

        /**
         * Integer identifier returned by getID and matched by find; the four constants get 0 to 3
         * in declaration order.
         */
        private int id;
        /**
         * Only XML is constructed with true, and exportItems passes the FieldFilter on only in its
         * XML branch; the native and XMP branches ignore it.
         */
        private boolean supportsFieldFilter;

        Format(int id, boolean supportsFieldFilter)
        {
            this.id = id;
            this.supportsFieldFilter = supportsFieldFilter;
        }

        /**
         * Get a unique identifier for this format type.
         *
         * @return The unique identifier for this format type.
         */
        public int getID()
        {
            return this.id;
        }

        /**
         * Whether this metadata exchange format supports a {@link FieldFilter}
         * to specify which fields to include for the export.
         *
         * @return <code>true</code> if this format supports a {@link FieldFilter}
         * to specify which fields to include for the export, <code>false</code> otherwise.
         */
        public boolean supportsFieldFilter()
        {
            return this.supportsFieldFilter;
        }

        /**
         * Find a Metadata Exchange Format instance based on its unique identifier.
         *
         * @param id ID of the Format to locate.
         * @return The Metadata Exchange Format identified by the unique ID.
         */
        public static Format find(int id)
        {
            // Linear scan over the four constants: find(2) returns CUMULUS_5_UTF8, while find(7)
            // matches nothing and reaches the throw below.
            for (Format format : values())
            {
                if (format.id == id)
                {
                    return format;
                }
            }
            // An unknown id is an error rather than a null result, so a caller of find never has
            // to test for null.
            throw new EnumConstantNotPresentException(Format.class, "Unable to find id " + id);
        }
    }

    /**
     * Exports metadata of the given items in the given format from an ItemCollection to an OutputStream.
     *
     * @param itemCollection The ItemCollection containing the items to export
     * @param itemIDs        The IDs of the items to export. Use {@code null} if all items should be exported.
     * @param destination    OutputStream to write the metadata to.
     * @param format         The {@link Format} to use for the export.
     * @param fieldFilter    A {@link FieldFilter} to specify which fields to include in (relevant) exports.
     * @param progress       A {@link ProgressListener} to report progress.
     * @throws IOException If an IOException occurs
     */
    public static void exportItems(ItemCollection itemCollection, List<Integer> itemIDs, OutputStream destination, Format format, FieldFilter fieldFilter, ProgressListener progress) throws IOException
    {
        // Each format has its own branch that returns from the method; no branch closes
        // destination, so it stays open for the caller.
        switch (format)
        {
            case XML:
                // XML is always written as UTF-8, the encoding named in the declaration that
                // XMLExport writes first.
                Writer out = new BufferedWriter(new OutputStreamWriter(destination, "UTF-8"));
                new XMLExport().export(itemCollection, itemIDs, fieldFilter, out, progress);
                // BufferedWriter keeps bytes until its buffer fills, so without this flush the
                // tail of the document, including the closing Export tag, might never reach
                // destination; the writer is flushed rather than closed so destination stays open.
                out.flush();
                return;
            case CUMULUS_5_LOCAL_ENCODING:
            case CUMULUS_5_UTF8:
                // The boolean asks for UTF-8 only for CUMULUS_5_UTF8; CUMULUS_5_LOCAL_ENCODING
                // passes false.
                Cumulus5Exporter cumulus5Exporter = createCumulus5Exporter1(itemCollection, format.equals(Format.CUMULUS_5_UTF8), destination);
                // Progress total: the ID list size when IDs are given, otherwise the collection's
                // item count; with 3 IDs the listener sees 1/3, 2/3 and 3/3.
                int count = itemIDs != null ? itemIDs.size() : itemCollection.getItemCount();
                cumulus5Exporter.export(new IterateItemCollection(itemCollection, itemIDs), count, progress);
                return;
            case XMP:
                Iterator<Item> xmpItems = new IterateItemCollection(itemCollection, itemIDs);
                // Only the first item the iterator yields is written as XMP; any further items are
                // ignored, and with an empty ID list or an empty collection nothing is written at
                // all.
                if (xmpItems.hasNext())
                {
                    exportToXMP1(xmpItems.next(), destination);
                }
                return;
        }
    }

    /**
     * Native method to create a native Cumulus 5 exporter implementation.
     *
     * @param itemCollection The ItemCollection.
     * @param utf8           <code>true</code> if UTF-8 encoding is to be used
     * @param destination    OutputStream to write the metadata to.
     * @return A Cumulus5Exporter
     */
    private static native Cumulus5Exporter createCumulus5Exporter1(ItemCollection itemCollection, boolean utf8, OutputStream destination);

    /**
     * Exports metadata of the given items in the given format from an MultiItemCollection to an OutputStream.
     *
     * @param multiItemCollection The MultiItemCollection containing the items to export
     * @param itemIDs             The IDs of the items to export. Use {@code null} if all items should be exported.
     * @param destination         OutputStream to write the metadata to.
     * @param format              The {@link Format} to use for the export.
     * @param fieldFilter         A {@link FieldFilter} to specify which fields to include in (relevant) exports.
     * @param progress            A {@link ProgressListener} to report progress.
     * @throws IOException If an IOException occurs
     */
    public static void exportItems(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs, OutputStream destination, Format format, FieldFilter fieldFilter, ProgressListener progress) throws IOException
    {
        switch (format)
        {
            case XML:
                Writer out = new BufferedWriter(new OutputStreamWriter(destination, "UTF-8"));
                new XMLExport().export(multiItemCollection, itemIDs, fieldFilter, out, progress);
                out.flush();
                return;
            case CUMULUS_5_LOCAL_ENCODING:
            case CUMULUS_5_UTF8:
                // Same choice as in the single-collection overload: UTF-8 only for CUMULUS_5_UTF8.
                Cumulus5Exporter cumulus5Exporter = createCumulus5Exporter2(multiItemCollection, format == Format.CUMULUS_5_UTF8, destination);
                // Without an ID list the total spans the items of all catalogs in the multi
                // collection.
                int count = itemIDs != null ? itemIDs.size() : multiItemCollection.getItemCount();
                cumulus5Exporter.export(new IterateMultiItemCollection(multiItemCollection, itemIDs), count, progress);
                return;
            case XMP:
                // As in the other overload, the XMP branch writes only the first item found.
                Iterator<Item> xmpItems = new IterateMultiItemCollection(multiItemCollection, itemIDs);
                if (xmpItems.hasNext())
                {
                    exportToXMP1(xmpItems.next(), destination);
                }
                return;
        }
    }

    /**
     * Adapts either a full iteration of a collection or an explicit ID list to one Iterator, so
     * the export loops need not know which was asked for. With an ID list, each next call fetches
     * one item by ID, in list order, duplicates included.
     */
    private static class IterateItemCollection implements Iterator<Item>
    {
        private final ItemCollection itemCollection;
        private final List<Integer> itemIDs;
        /**
         * Set only when itemIDs is null; otherwise it stays null and hasNext and next work on
         * index instead.
         */
        private Iterator<Item> itemCollectionIterator;
        /**
         * Position in itemIDs of the next ID to fetch; only next advances it.
         */
        private int index = 0;

        IterateItemCollection(ItemCollection itemCollection, List<Integer> itemIDs)
        {
            this.itemCollection = itemCollection;
            this.itemIDs = itemIDs;

            if (itemIDs == null)
            {
                itemCollectionIterator = itemCollection.iterator();
            }
        }

        public boolean hasNext()
        {
            return itemIDs == null ? itemCollectionIterator.hasNext() : index < itemIDs.size();
        }

        public Item next()
        {
            // Calling next past the end of the ID list makes List.get throw
            // IndexOutOfBoundsException, not NoSuchElementException.
            return itemIDs == null ? itemCollectionIterator.next() : itemCollection.getItemByID(itemIDs.get(index++));
        }

        /**
         * Overridden to do nothing, so removal through this iterator leaves the collection
         * unchanged.
         */
        public void remove()
        {
            // no action
        }
    }

    /**
     * The same adapter for a MultiItemCollection, whose items are addressed by ItemIdentifier
     * instead of an int ID.
     */
    private static class IterateMultiItemCollection implements Iterator<Item>
    {
        private final MultiItemCollection multiItemCollection;
        private final List<ItemIdentifier> itemIDs;
        private Iterator<Item> multiItemCollectionIterator;
        private int index = 0;

        IterateMultiItemCollection(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs)
        {
            this.multiItemCollection = multiItemCollection;
            this.itemIDs = itemIDs;

            if (itemIDs == null)
            {
                multiItemCollectionIterator = multiItemCollection.iterator();
            }
        }

        public boolean hasNext()
        {
            return itemIDs == null ? multiItemCollectionIterator.hasNext() : index < itemIDs.size();
        }

        public Item next()
        {
            // With an ID list the item is fetched by its ItemIdentifier, which also names the
            // catalog it belongs to.
            return itemIDs == null ? multiItemCollectionIterator.next() : multiItemCollection.getItemByID(itemIDs.get(index++));
        }

        public void remove()
        {
            // no action
        }
    }

    /**
     * Interface implemented by classes which can be used to indicate progress.
     */
    public interface ProgressListener
    {
        /**
         * Progressing operation with unknown progress.
         */
        void setIndeterminate();

        /**
         * Progressing operation with a specific progress indicated.
         *
         * @param current Current operation position.
         * @param total   Total number of operations.
         */
        void progressing(long current, long total);

        /**
         * Check whether operation has been canceled.
         *
         * @return <code>true</code> if operation has been canceled, <code>false</code> otherwise.
         */
        boolean isCanceled();
    }

    /**
     * A class which implements Cumulus 5 export and import using native code
     */
    private static class Cumulus5Exporter
    {
        private int m_native;

        Cumulus5Exporter(int nativePointer)
        {
            m_native = nativePointer;
        }

        /**
         * Writes items one by one through the native exportItem1. Progress is reported as index+1
         * of count after each item, and a cancel request stops the loop only after the current
         * item has been written. With a null listener every item is exported and count is not
         * used.
         */
        void export(Iterator<Item> items, int count, ProgressListener progress) throws IOException
        {
            int index = 0;
            while (items.hasNext())
            {
                Item item = items.next();
                exportItem1(item);
                if (progress != null)
                {
                    progress.progressing(index + 1, count);
                    if (progress.isCanceled())
                    {
                        break;
                    }
                }
                index++;
            }
        }

        /**
         * Exports every category below the catalog's root category, reporting progress against the
         * collection's item count.
         */
        void export(CategoryItemCollection categoryItemCollection, ProgressListener progress) throws IOException
        {
            int numItems = categoryItemCollection.getItemCount();
            CategoryItem categoryItem = categoryItemCollection.getCategoryTreeCatalogRootCategory();
            exportSubCategoryItems(categoryItem, progress, numItems, 0);
        }

        /**
         * Item counts of all catalogs are summed first so progress covers the whole export; the
         * trees are then walked in getCatalogIDs order with the running index carried from one
         * catalog to the next, so catalogs of 4 and 6 categories report 1/10 through 10/10.
         */
        void export(MultiCategoryItemCollection multiCategoryItemCollection, ProgressListener progress) throws IOException
        {
            List<Integer> catalogIDs = multiCategoryItemCollection.getCatalogIDs();
            int numItems = 0;
            for (Integer catalogID : catalogIDs)
            {
                CategoryItemCollection categoryItemCollection = multiCategoryItemCollection.getCategoryItemCollection(catalogID);
                numItems += categoryItemCollection.getItemCount();
            }
            int index = 0;
            for (Integer catalogID : catalogIDs)
            {
                CategoryItemCollection categoryItemCollection = multiCategoryItemCollection.getCategoryItemCollection(catalogID);
                CategoryItem categoryItem = categoryItemCollection.getCategoryTreeCatalogRootCategory();
                index = exportSubCategoryItems(categoryItem, progress, numItems, index);
            }

        }

        /**
         * Depth-first pre-order walk: each child is exported, then its own children, then its next
         * sibling. For a root with children A, which holds A1, and B, the order is A, A1, B with
         * index 1, 2, 3. The updated index is returned so the caller and the enclosing level keep
         * counting from it, and cancellation is checked before each sibling.
         */
        private int exportSubCategoryItems(CategoryItem categoryItem, ProgressListener progress, int numItems, int index)
        {
            // Starting from the first child is what keeps the passed category, such as the catalog
            // root, out of the export.
            categoryItem = categoryItem.getFirstChildCategoryItem();
            while (categoryItem != null && (progress == null || !progress.isCanceled()))
            {
                exportItem1(categoryItem);
                index++;
                if (progress != null)
                {
                    progress.progressing(index, numItems);
                }
                index = exportSubCategoryItems(categoryItem, progress, numItems, index);
                categoryItem = categoryItem.getNextSiblingCategoryItem();
            }
            return index;
        }

        private native void exportItem1(Item item);

        /**
         * Runs the native import of an exporter made by createCumulus5Exporter3, which already
         * received the source stream and the destination.
         */
        public void importItems()
        {
            importItems1();
        }

        private native void importItems1();

        /**
         * At finalization the native finalizer runs first, then Object.finalize; a Throwable from
         * the latter is caught and dropped.
         */
        protected void finalize()
        {
            finalizeNative1();
            try
            {
                super.finalize();
            }
            catch (Throwable ignored)
            {
            }
        }

        private native void finalizeNative1();
    }

    /**
     * Class which can be used to filter fields/columns during the export
     */
    public interface FieldFilter
    {
        /**
         * Method to test whether the metadata for the indicated field should be written in an export.
         *
         * @param fieldDefinition The FieldDefinition of the field
         * @return <code>true</code> if the metadata for this field should be written, <code>false</code> if not
         */
        boolean acceptField(FieldDefinition fieldDefinition);
    }

    /**
     * Writes the XML export: a Layout section that declares the exported tables and fields, then
     * an Items section with one Item element per item. Field selection is computed once per export
     * into a map from table name to field UID to definition, and both sections read only that map,
     * so a value is written only for a field the layout section also declares.
     */
    private static class XMLExport
    {
        /**
         * SimpleDateFormat holds mutable state and does not support use from several threads at
         * once; it is an instance field and exportItems creates a new XMLExport for each call, so
         * two exports do not share it. Its Z pattern letter yields an offset such as +0100, which
         * exportDateFieldValue rewrites.
         */
        private final SimpleDateFormat ISO_8601_DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        /**
         * The order of steps matters: fields are computed before anything is written, because
         * exportLayout and exportItem look up each table's map and would fail on a missing entry.
         */
        void export(ItemCollection itemCollection, List<Integer> itemIDs, FieldFilter fieldFilter, Writer out, ProgressListener progress) throws IOException
        {
            // calculate which fields to include in the export
            Map<String, Map<GUID, FieldDefinition>> fields = new HashMap<String, Map<GUID, FieldDefinition>>();
            // When the filter accepts no field, the top table still gets an empty map so later
            // lookups find an entry; the output is then a Layout without Field elements and Items
            // without FieldValue elements.
            if (!addTableFields(Collections.singletonList(itemCollection.getLayout()), fieldFilter, fields))
            {
                fields.put(itemCollection.getLayout().getTableName(), new HashMap<GUID, FieldDefinition>());
            }

            // The declaration names XML 1.1 and UTF-8, matching the writer's encoding and the
            // escapeForXML11 calls used for names and string values.
            out.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE Export>\n" +
                    "<ns:Export xmlns:ns=\"http://www.norridex.com/ns/Export/1.0\">\n");
            // The layout is written before the items; the XML import builds its table nodes from
            // this section and needs them before the first Items element.
            exportLayout(Collections.singletonList(itemCollection.getLayout()), out, 0, fields);
            // A null list means all items, in collection order with the item count as progress
            // total; otherwise the listed IDs are fetched one by one.
            if (itemIDs == null)
            {
                exportItems(itemCollection.iterator(), itemCollection.getItemCount(), out, 0, fields, progress);
            }
            else
            {
                exportItems(itemCollection, itemIDs, out, 0, fields, progress);
            }
            // Also written after a cancel, since the item loop only breaks out, so a canceled
            // export still ends with the closed root element.
            out.write("</ns:Export>");
        }

        /**
         * Multi-catalog export: the layouts of all catalogs are merged into one field map under
         * the first catalog's table name, so the document carries a single top Layout even though
         * its items come from several catalogs.
         */
        void export(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs, FieldFilter fieldFilter, Writer out, ProgressListener progress) throws IOException
        {
            // calculate which fields to include in the export
            Map<String, Map<GUID, FieldDefinition>> fields = new HashMap<String, Map<GUID, FieldDefinition>>();
            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
            // One layout per catalog, in getCatalogIDs order; index 0 supplies the table name used
            // below and in addTableFields.
            List<Layout> layouts = new ArrayList<Layout>(catalogIDs.size());
            for (Integer catalogID : catalogIDs)
            {
                ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
                layouts.add(itemCollection.getLayout());
            }
            if (!addTableFields(layouts, fieldFilter, fields))
            {
                // Same fallback as the single-collection export: an empty map under the first
                // layout's table name keeps the later lookups from failing.
                fields.put(layouts.get(0).getTableName(), new HashMap<GUID, FieldDefinition>());
            }

            out.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE Export>\n" +
                    "<ns:Export xmlns:ns=\"http://www.norridex.com/ns/Export/1.0\">\n");
            exportLayout(layouts, out, 0, fields);
            if (itemIDs == null)
            {
                exportItems(multiItemCollection.iterator(), multiItemCollection.getItemCount(), out, 0, fields, progress);
            }
            else
            {
                exportItems(multiItemCollection, itemIDs, out, 0, fields, progress);
            }
            out.write("</ns:Export>");
        }

        /**
         * Collects the filter-accepted fields of one table, merged across the given layouts by
         * field UID, and stores them under the first layout's table name. A field of type 10
         * carries a value table name; the method recurses into that table's layouts and drops the
         * field when nothing there is accepted. It returns true, and writes an entry into
         * fieldsToExport, only if at least one field survives. A null filter accepts every field.
         */
        private static boolean addTableFields(List<Layout> layouts, FieldFilter fieldFilter, Map<String, Map<GUID, FieldDefinition>> fieldsToExport)
        {
            boolean includeThisTable = false;
            String tableName = null;
            Map<GUID, FieldDefinition> tableFields = new HashMap<GUID, FieldDefinition>();

            for (Layout layout : layouts)
            {
                if (tableName == null)
                {
                    tableName = layout.getTableName();
                }
                for (FieldDefinition fieldDefinition : layout)
                {
                    if (fieldFilter == null || fieldFilter.acceptField(fieldDefinition))
                    {
                        // Keyed by UID, so a field present in several catalogs' layouts is kept
                        // once, with the definition from the last layout that has it.
                        tableFields.put(fieldDefinition.getFieldUID(), fieldDefinition);
                        includeThisTable = true;
                    }
                }
            }

            if (includeThisTable)
            {
                // An explicit Iterator is used so fields can be removed from tableFields while it
                // is being walked.
                for (Iterator<FieldDefinition> fieldDefinitionIterator = tableFields.values().iterator(); fieldDefinitionIterator.hasNext(); )
                {
                    FieldDefinition fieldDefinition = fieldDefinitionIterator.next();

                    if (fieldDefinition.getFieldType() == 10)
                    {
                        String subTableName = fieldDefinition.getValueTableName();
                        List<Layout> subTableLayouts = new ArrayList<Layout>();
                        for (Layout layout : layouts)
                        {
                            // Only layouts that contain this field contribute their value-table
                            // layout, so catalogs lacking the field add nothing to the sub-table.
                            if (layout.hasFieldDefinition(fieldDefinition.getFieldUID()))
                            {
                                subTableLayouts.add(layout.getCatalog().getLayout(subTableName));
                            }
                        }
                        // On success the recursive call has already stored the sub-table's entry;
                        // on failure the field is removed so exportLayout never recurses into a
                        // table without an entry. A filter that accepts only this field and none
                        // of its sub-table's fields thus leaves tableFields empty, and the parent
                        // table is excluded as well.
                        if (!addTableFields(subTableLayouts, fieldFilter, fieldsToExport))
                        {
                            fieldDefinitionIterator.remove();
                        }
                    }
                }

                // Recomputed because the removals above may have emptied the map.
                includeThisTable = !tableFields.isEmpty();
                if (includeThisTable)
                {
                    fieldsToExport.put(tableName, tableFields);
                }
            }

            return includeThisTable;
        }

        /**
         * Writes one Layout element and, for each exported field, a Field element with its UID,
         * numeric type, value interpretation and escaped name; a type 10 field also gets a nested
         * Layout for its value table. Layout is written at indent, Fields at indent+1, Field at
         * indent+2, and Name and a nested Layout at indent+3. Every table reached here has a map
         * entry, because addTableFields removed each type 10 field whose sub-table got none.
         */
        private void exportLayout(List<Layout> layouts, Writer out, int indent, Map<String, Map<GUID, FieldDefinition>> fieldsToExport) throws IOException
        {
            // The first layout names the table, which is the key addTableFields stored the fields
            // under.
            String tableName = layouts.get(0).getTableName();
            Map<GUID, FieldDefinition> tableFields = fieldsToExport.get(tableName);

            out.write(getIndentString(indent));
            out.write("<ns:Layout tableName=\"" + tableName + "\">\n");

            out.write(getIndentString(indent + 1));
            out.write("<ns:Fields>\n");

            for (FieldDefinition fieldDefinition : tableFields.values())
            {
                out.write(getIndentString(indent + 2));
                out.write("<ns:Field uid=\"");
                out.write(fieldDefinition.getFieldUID().toString());
                out.write("\" type=\"");
                out.write(String.valueOf(fieldDefinition.getFieldType()));
                out.write("\" valueInterpretation=\"");
                out.write(String.valueOf(fieldDefinition.getValueInterpretation()));
                out.write("\">\n");
                out.write(getIndentString(indent + 3));
                out.write("<ns:Name>");
                out.write(Str.escapeForXML11(fieldDefinition.getName()));
                out.write("</ns:Name>\n");

                if (fieldDefinition.getFieldType() == 10)
                {
                    String subTableName = fieldDefinition.getValueTableName();
                    List<Layout> subTableLayouts = new ArrayList<Layout>();
                    for (Layout layout : layouts)
                    {
                        if (layout.hasFieldDefinition(fieldDefinition.getFieldUID()))
                        {
                            subTableLayouts.add(layout.getCatalog().getLayout(subTableName));
                        }
                    }
                    // The recursion reads the same map, so the sub-table's fields are the entry
                    // addTableFields stored under the value table's name.
                    exportLayout(subTableLayouts, out, indent + 3, fieldsToExport);
                    out.write(getIndentString(indent + 2));
                }
                out.write(getIndentString(indent + 2));
                out.write("</ns:Field>\n");
            }

            out.write(getIndentString(indent + 1));
            out.write("</ns:Fields>\n");

            out.write(getIndentString(indent));
            out.write("</ns:Layout>\n");
        }

        /**
         * Writes an Items element holding the given items. Progress is reported only at indent 0,
         * that is for top-level items, so rows of nested tables written through this same method
         * never move the progress; cancellation likewise stops only the top-level loop, after the
         * current item. The Items element is closed in every case.
         */
        private void exportItems(Iterator<Item> items, int count, Writer out, int indent, Map<String, Map<GUID, FieldDefinition>> fields, ProgressListener progress) throws IOException
        {
            int index = 0;
            out.write(getIndentString(indent));
            out.write("<ns:Items>\n");
            while (items.hasNext())
            {
                Item item = items.next();
                exportItem(item, out, indent + 1, fields, progress);
                if (indent == 0 && progress != null)
                {
                    progress.progressing(index + 1, count);
                    if (progress.isCanceled())
                    {
                        break;
                    }
                }
                index++;
            }
            out.write(getIndentString(indent));
            out.write("</ns:Items>\n");
        }

        /**
         * The progress total is the ID count; itemIDs must not be null here, which export ensures
         * by taking the iterator overload when it is null.
         */
        private void exportItems(ItemCollection itemCollection, List<Integer> itemIDs, Writer out, int indent, Map<String, Map<GUID, FieldDefinition>> fields, ProgressListener progress) throws IOException
        {
            exportItems(new IterateItemCollection(itemCollection, itemIDs), itemIDs.size(), out, indent, fields, progress);
        }

        /**
         * Same as the overload above, for ItemIdentifier lists of a multi collection.
         */
        private void exportItems(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs, Writer out, int indent, Map<String, Map<GUID, FieldDefinition>> fields, ProgressListener progress) throws IOException
        {
            exportItems(new IterateMultiItemCollection(multiItemCollection, itemIDs), itemIDs.size(), out, indent, fields, progress);
        }

        /**
         * Writes one Item element tagged with the item's catalog ID and ID, which the import uses
         * as keys for remapping, then one FieldValue per exported field that has a value. The
         * field map is looked up by the item's own table name, so rows of a nested table use their
         * sub-table's entry. Field types not handled in the switch, and enum interpretations other
         * than 0, 7, 8 and 9, produce no element.
         */
        private void exportItem(Item item, Writer out, int indent, Map<String, Map<GUID, FieldDefinition>> fields, ProgressListener progress) throws IOException
        {
            String tableName = item.getItemCollection().getTableName();
            Map<GUID, FieldDefinition> tableFields = fields.get(tableName);

            out.write(getIndentString(indent));
            out.write("<ns:Item catalogid=\"");
            out.write(String.valueOf(item.getCatalogID()));
            out.write("\" id=\"");
            out.write(String.valueOf(item.getID()));
            out.write("\">\n");

            for (FieldDefinition fieldDefinition : tableFields.values())
            {
                GUID fieldUID = fieldDefinition.getFieldUID();
                if (!item.hasValue(fieldUID))
                {
                    // fields without a value are not exported
                    continue;
                }
                // Categories are written as tree paths rather than IDs, since the import resolves
                // or creates the paths again in the target catalog. The cast expects this field to
                // occur only on RecordItem instances.
                if (fieldUID.equals(GUID.UID_REC_CATEGORIES))
                {
                    CategoriesFieldValue assignedCategories = ((RecordItem) item).getCategoriesValue();
                    if (assignedCategories.hasValue())
                    {
                        out.write(getIndentString(indent + 1));
                        out.write("<ns:FieldValue uid=\"");
                        out.write(fieldUID.toString());
                        out.write("\">\n");
                        AllCategoriesItemCollection allCategoriesItemCollection = item.getItemCollection().getCatalog().getAllCategoriesItemCollection();
                        Set<Integer> categoryIDs = assignedCategories.getIDs();
                        // One CategoryValue per assigned ID, each the escaped tree path of that
                        // category within the item's own catalog.
                        for (Integer categoryID : categoryIDs)
                        {
                            CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID(categoryID);

                            out.write(getIndentString(indent + 2));
                            out.write("<ns:CategoryValue>");
                            out.write(Str.escapeForXML11(categoryItem.getCategoryTreePath()));
                            out.write("</ns:CategoryValue>\n");
                        }
                        out.write(getIndentString(indent + 1));
                        out.write("</ns:FieldValue>\n");
                    }
                }
                else
                {
                    switch (fieldDefinition.getFieldType())
                    {
                        case Cumulus.FieldTypeString:
                            // Strings are escaped for XML 1.1, the version declared in the header.
                            exportStringFieldValue(fieldUID, out, indent + 1, Str.escapeForXML11(item.getStringValue(fieldUID)));
                            break;
                        case Cumulus.FieldTypeBool:
                            // Written as true or false, which the import reads back with
                            // Boolean.valueOf.
                            exportStringFieldValue(fieldUID, out, indent + 1, String.valueOf(item.getBooleanValue(fieldUID)));
                            break;
                        case Cumulus.FieldTypeInteger:
                            // Interpretation 5 goes through exportDateOnlyFieldValue to add a
                            // display string; any other integer is written as its decimal value.
                            switch (fieldDefinition.getValueInterpretation())
                            {
                                case 5:
                                    exportDateOnlyFieldValue(fieldUID, out, indent + 1, item.getIntValue(fieldUID));
                                    break;
                                default:
                                    exportStringFieldValue(fieldUID, out, indent + 1, String.valueOf(item.getIntValue(fieldUID)));
                                    break;
                            }
                            break;
                        case Cumulus.FieldTypeDouble:
                            exportDoubleFieldValue(fieldUID, out, indent + 1, item.getDoubleValue(fieldUID));
                            break;
                        case Cumulus.FieldTypeDate:
                            exportDateFieldValue(fieldUID, out, indent + 1, item.getDateValue(fieldUID));
                            break;
                        case Cumulus.FieldTypeBinary:
                        case Cumulus.FieldTypePicture:
                        case Cumulus.FieldTypeAudio:
                            // Binary, picture and audio values become hex text, which the import
                            // turns back into bytes with Hex.decode.
                            exportStringFieldValue(fieldUID, out, indent + 1, Hex.encode(item.getBinaryValue(fieldUID)));
                            break;
                        case Cumulus.FieldTypeEnum:
                            switch (fieldDefinition.getValueInterpretation())
                            {
                                // Interpretation 8 is read as a LabelFieldValue and 9 as a
                                // RatingFieldValue; each is written as its display string, and a
                                // value without hasValue writes nothing.
                                case 8:
                                    LabelFieldValue labelFieldValue = item.getLabelValue(fieldUID);
                                    if (labelFieldValue.hasValue())
                                    {
                                        exportStringFieldValue(fieldUID, out, indent + 1, labelFieldValue.getDisplayString());
                                    }
                                    break;
                                case 9:
                                    RatingFieldValue ratingFieldValue = item.getRatingValue(fieldUID);
                                    if (ratingFieldValue.hasValue())
                                    {
                                        exportStringFieldValue(fieldUID, out, indent + 1, ratingFieldValue.getDisplayString());
                                    }
                                    break;
                                case 0:
                                case 7:
                                    // Interpretations 0 and 7 are written as EnumValue elements
                                    // carrying both the numeric ID and the name, so the import can
                                    // match by ID and check or fall back on the name.
                                    StringEnumFieldValue stringEnumFieldValue = item.getStringEnumValue(fieldUID);
                                    if (stringEnumFieldValue.hasValue())
                                    {
                                        out.write(getIndentString(indent + 1));
                                        out.write("<ns:FieldValue uid=\"");
                                        out.write(fieldUID.toString());
                                        out.write("\">\n");
                                        // The names come from the item's own collection layout,
                                        // which in a multi-catalog export may differ from the
                                        // merged definition used to choose this branch.
                                        FieldDefinition stringEnumFieldDefinition = item.getItemCollection().getLayout().getFieldDefinition(fieldUID);
                                        Set<Integer> enumIDs = stringEnumFieldValue.getIDs();
                                        for (Integer enumID : enumIDs)
                                        {
                                            out.write(getIndentString(indent + 2));
                                            out.write("<ns:EnumValue id=\"");
                                            out.write(enumID.toString());
                                            out.write("\">");
                                            out.write(Str.escapeForXML11(stringEnumFieldDefinition.getStringEnumName(enumID)));
                                            out.write("</ns:EnumValue>\n");
                                        }
                                        out.write(getIndentString(indent + 1));
                                        out.write("</ns:FieldValue>\n");
                                    }
                                    break;
                            }
                            break;
                        case Cumulus.FieldTypeLong:
                            exportStringFieldValue(fieldUID, out, indent + 1, String.valueOf(item.getLongValue(fieldUID)));
                            break;
                        // A type 10 value is an item collection; its rows are written recursively
                        // as a nested Items element at indent+2, which also keeps them out of
                        // progress reporting. An empty table writes nothing for this field.
                        case 10:
                            ItemCollection subItemCollection = item.getTableValue(fieldUID);
                            if (subItemCollection.getItemCount() > 0)
                            {
                                out.write(getIndentString(indent + 1));
                                out.write("<ns:FieldValue uid=\"");
                                out.write(fieldUID.toString());
                                out.write("\">\n");
                                exportItems(subItemCollection.iterator(), subItemCollection.getItemCount(), out, indent + 2, fields, progress);
                                out.write(getIndentString(indent + 1));
                                out.write("</ns:FieldValue>\n");
                            }
                            break;
                    }
                }
            }
            out.write(getIndentString(indent));
            out.write("</ns:Item>\n");
        }

        /**
         * Writes the value as element text with no displayValue attribute; callers pass text
         * already escaped where escaping is needed.
         */
        private void exportStringFieldValue(GUID fieldUID, Writer out, int indent, String stringValue) throws IOException
        {
            out.write(getIndentString(indent));
            out.write("<ns:FieldValue uid=\"");
            out.write(fieldUID.toString());
            out.write("\">");
            out.write(stringValue);
            out.write("</ns:FieldValue>\n");
        }

        /**
         * The element text is the raw IEEE 754 bit pattern, so the import restores the exact
         * double with longBitsToDouble, while displayValue is for reading only; for 1.5 the text
         * is 4609434218613702656.
         */
        private void exportDoubleFieldValue(GUID fieldUID, Writer out, int indent, double doubleValue) throws IOException
        {
            out.write(getIndentString(indent));
            out.write("<ns:FieldValue uid=\"");
            out.write(fieldUID.toString());
            out.write("\" displayValue=\"");
            out.write(String.valueOf(doubleValue));
            out.write("\">");
            out.write(String.valueOf(Double.doubleToLongBits(doubleValue)));
            out.write("</ns:FieldValue>\n");
        }

        /**
         * displayValue is an ISO 8601 string in the formatter's time zone with the offset
         * reshaped: +0000 becomes Z and +0130 becomes +01:30. The element text is epoch
         * milliseconds, which is what the import reads.
         */
        private void exportDateFieldValue(GUID fieldUID, Writer out, int indent, Date dateValue) throws IOException
        {
            out.write(getIndentString(indent));
            out.write("<ns:FieldValue uid=\"");
            out.write(fieldUID.toString());
            out.write("\" displayValue=\"");
            out.write(ISO_8601_DateFormat.format(dateValue).replaceAll("\\+0000$", "Z").replaceAll("(\\d\\d)$", ":$1"));
            out.write("\">");
            out.write(String.valueOf(dateValue.getTime()));
            out.write("</ns:FieldValue>\n");
        }

        /**
         * The element text is the raw int, which the import reads back as an ordinary integer;
         * displayValue comes from DateOnlyFieldValue and is only for reading.
         */
        private void exportDateOnlyFieldValue(GUID fieldUID, Writer out, int indent, int dateOnlyValue) throws IOException
        {
            out.write(getIndentString(indent));
            out.write("<ns:FieldValue uid=\"");
            out.write(fieldUID.toString());
            out.write("\" displayValue=\"");
            out.write(new DateOnlyFieldValue(dateOnlyValue).getDisplayString());
            out.write("\">");
            out.write(String.valueOf(dateOnlyValue));
            out.write("</ns:FieldValue>\n");
        }

    }

    /**
     * Shared tab cache that grows on demand; it is static, so getIndentString synchronizes on it.
     */
    private static final StringBuilder tabIndentStringBuilder = new StringBuilder();
    /**
     * Copy of the builder's contents, refreshed whenever the builder grows, so substring can serve
     * any indent up to the largest seen so far.
     */
    private static String tabIndentString = "";

    /**
     * Returns indent tab characters, e.g. three tabs for 3. The cache only grows, so a smaller
     * indent is a prefix of the stored string; a negative indent makes substring throw.
     */
    private static String getIndentString(int indent)
    {
        synchronized (tabIndentStringBuilder)
        {
            if (tabIndentStringBuilder.length() < indent)
            {
                while (tabIndentStringBuilder.length() < indent)
                {
                    tabIndentStringBuilder.append('\t');
                }
                tabIndentString = tabIndentStringBuilder.toString();
            }

            return tabIndentString.substring(0, indent);
        }
    }

    private static native Cumulus5Exporter createCumulus5Exporter2(MultiItemCollection multiItemCollection, boolean utf8, OutputStream destination);

    private static native Cumulus5Exporter createCumulus5Exporter3(InputStream source, long sourceLength, String permissionTemplate, ItemCollection destination);

    private static native void exportToXMP1(Item item, OutputStream destination);

    /**
     * Parse and import metadata in a particular format
     *
     * @param source             InputStream to read data from
     * @param sourceLength       Optional. The number of bytes to be read, if known. The value will be used to report progress in the ProgressListener.
     * @param permissionTemplate This param is only used for Format.CUMULUS_5_LOCAL_ENCODING and Format.CUMULUS_5_UTF8. Use <code>null</code> for all other formats.
     * @param destination        The destination ItemCollection into which to import the metadata
     * @param format             The {@link Format} in which the metadata is read
     * @param fieldFilter        A {@link FieldFilter} to specify which fields to include in (relevant) imports
     * @param progress           A {@link ProgressListener} to report progress
     */
    public static void importItems(InputStream source, long sourceLength, String permissionTemplate, ItemCollection destination, Format format, FieldFilter fieldFilter, ProgressListener progress)
    {
        // XML is parsed in Java, while the two native formats hand source, length, permission
        // template and destination to a native importer. XMP has no case, so importing it does
        // nothing, and fieldFilter and progress reach only the XML import.
        switch (format) {
            case XML:
                XMLImport.importItems(source, sourceLength, destination, fieldFilter, progress);
                break;
            case CUMULUS_5_LOCAL_ENCODING:
            case CUMULUS_5_UTF8:
                Cumulus5Exporter importer = createCumulus5Exporter3(source, sourceLength, permissionTemplate, destination);
                importer.importItems();
        }
    }

    /**
     * Reads an XML export back into one target item collection with a SAX parser; XMLHandler does
     * the work, and an optional wrapper around the input reports progress.
     */
    private static class XMLImport
    {
        /**
         * The whole parse runs in one try, and any Throwable, including the SAXException that
         * endElement throws on cancel or on a failed save, leaves as a CumulusException: a
         * CumulusException passes through unchanged, any other keeps only its message, which may
         * be null.
         */
        private static void importItems(InputStream src_inputStream, long progressTotal, ItemCollection itemCollection, FieldFilter fieldFilter, ProgressListener progress)
        {
            try {
                InputStream inputStream = src_inputStream;
                // The wrapper is added only when there is a listener, so without one the XML 1.0
                // to 1.1 header rewrite in the wrapper is skipped too.
                if (progress != null)
                {
                    inputStream = new InputStreamWithProgress(inputStream, progressTotal, progress);
                }

                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // Namespace processing is on because XMLHandler matches elements by localName,
                // which SAX fills in only with namespaces on; namespace-prefixes also reports the
                // xmlns attributes.
                saxParserFactory.setFeature("http://xml.org/sax/features/namespaces", Boolean.TRUE);
                saxParserFactory.setFeature("http://xml.org/sax/features/namespace-prefixes", Boolean.TRUE);
                // External general and parameter entities and external DTD loading are turned off,
                // so the DOCTYPE line written by the export is not resolved against anything
                // outside the input.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser parser = saxParserFactory.newSAXParser();
                XMLHandler xmlHandler = new XMLHandler(itemCollection, fieldFilter, progress);
                parser.parse(inputStream, xmlHandler);
                // postProcess must run after the parse, because a related category's original may
                // appear later in the document than the category itself.
                xmlHandler.postProcess();
            }
            catch (Throwable t)
            {
                if (t instanceof CumulusException)
                {
                    throw (CumulusException) t;
                }
                throw new CumulusException(t.getMessage());
            }
        }

        // an XML 1.0 declaration at the start of the input is read as XML 1.1
        private static String header10 = "<?xml version=\"1.0";
        /**
         * The two headers differ only in the eighteenth character, the version digit, so the
         * byte-wise substitution in InputStreamWithProgress changes only a 0 at stream position 17
         * into a 1.
         */
        private static String header11 = "<?xml version=\"1.1";

        /**
         * Wrapper of an {@link InputStream} to report the progress of the input stream.
         */
        private static class InputStreamWithProgress extends InputStream
        {
            private final InputStream baseInputStream;
            private final long totalLength;
            /**
             * Bytes consumed so far; also used as the index into the header strings while it is
             * below their length.
             */
            private long currentPos = 0;
            /**
             * Position saved by mark so that reset can rewind the count.
             */
            private long markedPos = 0;
            private final ProgressListener progress;

            /**
             * Creates a wrapper for the input stream which will report the progress to the progress listener.
             *
             * @param baseInputStream The base InputStream being read.
             * @param totalLength     The total number of bytes to be read. Once more bytes than this
             *                        have been read, the progress will be set to indeterminate.
             * @param progress        The ProgressListener to inform of the progress, or {@code null} to not get progress information.
             */
            InputStreamWithProgress(InputStream baseInputStream, long totalLength, ProgressListener progress)
            {
                this.baseInputStream = baseInputStream;
                this.totalLength = totalLength;
                this.progress = progress;
            }

            /**
             * Reports currentPos of totalLength, or switches to indeterminate once more bytes were
             * read than announced: with totalLength 1000, reading byte 1001 calls
             * setIndeterminate, and a totalLength of 0 goes indeterminate on the first byte.
             */
            private void updateProgress()
            {
                if (progress != null)
                {
                    if (currentPos > totalLength)
                    {
                        progress.setIndeterminate();
                    }
                    else
                    {
                        progress.progressing(currentPos, totalLength);
                    }
                }
            }

            /**
             * The single-byte read applies the same header rewrite as the array read, for bytes at
             * stream positions 0 to 17.
             */
            public int read() throws IOException
            {
                int data = baseInputStream.read();
                if (data != -1)
                {
                    if (currentPos < header10.length() && data == header10.charAt((int) currentPos))
                    {
                        data = header11.charAt((int) currentPos);
                    }
                    currentPos++;
                    updateProgress();
                }
                return data;
            }

            public int read(byte[] bytes) throws IOException
            {
                return read(bytes, 0, bytes.length);
            }

            /**
             * Counts the bytes read and rewrites each byte within the first 18 stream positions
             * that equals header10 at its position into header11's byte; off walks forward from
             * the caller's offset over just that overlap. A first read of 1024 bytes checks
             * positions 0 to 17, and a later read starting at position 1024 checks none.
             */
            public int read(byte[] bytes, int off, int len) throws IOException
            {
                int bytesRead = baseInputStream.read(bytes, off, len);
                if (bytesRead > 0)
                {
                    if (currentPos < header10.length())
                    {
                        for (int pos = (int) currentPos, end = (int) Math.min(currentPos + bytesRead, header10.length());
                             pos < end; pos++)
                        {
                            if (bytes[off] == header10.charAt(pos))
                            {
                                bytes[off] = (byte) header11.charAt(pos);
                            }
                            off++;
                        }
                    }
                    currentPos += bytesRead;
                    updateProgress();
                }
                return bytesRead;
            }

            /**
             * Skipped bytes count toward progress but are not compared with the header.
             */
            public long skip(long n) throws IOException
            {
                long numSkipped = baseInputStream.skip(n);
                if (numSkipped > 0)
                {
                    currentPos += numSkipped;
                    updateProgress();
                }
                return numSkipped;
            }

            public int available() throws IOException
            {
                return baseInputStream.available();
            }

            public void close() throws IOException
            {
                baseInputStream.close();
            }

            /**
             * mark and reset keep currentPos in step with the base stream, so a reader that
             * rewinds moves the reported progress back as well.
             */
            public synchronized void mark(int readlimit)
            {
                markedPos = currentPos;
                baseInputStream.mark(readlimit);
            }

            public synchronized void reset() throws IOException
            {
                baseInputStream.reset();
                currentPos = markedPos;
                updateProgress();
            }

            public boolean markSupported()
            {
                return baseInputStream.markSupported();
            }

        }

        /**
         * Holds one EnumValue element: the optional id attribute and the element text that
         * endElement fills in. It defines no equals or hashCode, so a HashSet keeps every
         * instance, even two with the same content.
         */
        private static class EnumValue
        {
            private Integer id;
            private String string;

            public void setId(Integer id)
            {
                this.id = id;
            }

            public void setString(String string)
            {
                this.string = string;
            }

            public Integer getId()
            {
                return id;
            }

            public String getString()
            {
                return string;
            }
        }

        /**
         * SAX handler that turns an export document into new items in the target collection.
         * Layout elements build a TableNode tree with the fields the target will accept; Items and
         * Item elements push and pop table and ItemNode state, and each closing FieldValue writes
         * one value into the current node's item. A top-level item and its nested rows are saved
         * when its Item element closes. Exported IDs are mapped to new IDs per source catalog so
         * later references can be translated.
         */
        private static class XMLHandler extends DefaultHandler
        {
            /**
             * Receives the top-level items; its layout with the filter also decides which fields
             * can be imported.
             */
            private final ItemCollection topItemCollection;
            /**
             * Catalog of the target collection; category paths are resolved and created in its
             * all-categories tree.
             */
            private final Catalog catalog;
            private final ProgressListener progress;

            /**
             * Bookkeeping per source catalog, keyed by the catalogid attribute of each Item.
             */
            private static class CatalogState
            {
                /**
                 * Exported item ID to new item ID, filled only for top-level items when they are
                 * saved.
                 */
                private Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();
                /**
                 * For each relation GUID, the old ID of a target item not yet imported mapped to
                 * the old IDs of items whose sub-asset references point at it;
                 * rebuildAXRfromImportedItems consumes it.
                 */
                private Map<GUID, Map<Integer, int[]>> relationMap = new HashMap<GUID, Map<Integer, int[]>>();
                /**
                 * Old IDs of categories exported as RELATED; they are saved as NORMAL first and
                 * switched back in postProcess.
                 */
                private Set<Integer> relatedCategories = new HashSet<Integer>();
                /**
                 * Old category ID to the old ID of its original, kept until postProcess can
                 * translate both.
                 */
                private Map<Integer, Integer> originalCategories = new HashMap<Integer, Integer>();
            }

            /**
             * Filter-accepted target fields per table name, built once in the constructor by the
             * same addTableFields the export uses.
             */
            private final Map<String, Map<GUID, FieldDefinition>> fields = new HashMap<String, Map<GUID, FieldDefinition>>();

            /**
             * UID from the latest Field or FieldValue start tag; shared by all nesting levels,
             * which is why ItemNode keeps its own copy.
             */
            private GUID currentFieldUID = null;
            /**
             * Root of the table tree, set by the first Layout element.
             */
            private TableNode topTableNode = null;
            /**
             * Table whose fields and items are being read; Layout and Items start tags move it
             * down, their end tags move it back up.
             */
            private TableNode currentTableNode = null;
            /**
             * Innermost open Item; its host chain mirrors the nesting of table rows.
             */
            private ItemNode currentItemNode = null;
            /**
             * Definition of the open FieldValue, or null when the target does not import that
             * field; characters keeps text only while it is set.
             */
            private FieldDefinition currentFieldDefinition;
            private Map<Integer, CatalogState> catalogStateMap = new HashMap<Integer, CatalogState>();
            /**
             * Text of the current FieldValue, EnumValue or CategoryValue, cleared at each of their
             * start tags.
             */
            StringBuilder currentStringValue = new StringBuilder();
            EnumValue currentEnumValue = null;
            /**
             * EnumValue objects of the current FieldValue; being a HashSet, it is iterated in no
             * defined order rather than in document order.
             */
            Set<EnumValue> currentEnumValues = new HashSet<EnumValue>();
            /**
             * Category paths collected for the current FieldValue.
             */
            List<String> currentValues = new ArrayList<String>();

            /**
             * Importable fields are fixed before parsing from the target layout and the filter; a
             * field must also appear in the document's layout with the same type to be imported.
             */
            public XMLHandler(ItemCollection topItemCollection, FieldFilter fieldFilter, ProgressListener progress)
            {
                this.topItemCollection = topItemCollection;
                this.progress = progress;
                this.catalog = topItemCollection.getCatalog();
                XMLExport.addTableFields(Collections.singletonList(topItemCollection.getLayout()), fieldFilter, fields);
            }

            /**
             * Creates the state of a source catalog the first time it is asked for, so callers
             * never receive null.
             */
            private CatalogState getCatalogState(int catalogID)
            {
                CatalogState catalogState = catalogStateMap.get(catalogID);
                if (catalogState == null)
                {
                    catalogState = new CatalogState();
                    catalogStateMap.put(catalogID, catalogState);
                }
                return catalogState;
            }

            /**
             * Dispatches on localName; a SAXException ends the parse, while any other exception is
             * printed and parsing goes on with the next element.
             */
            public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException
            {
                try
                {
                    if (localName.equals("Layout"))
                    {
                        String tableName = attrs.getValue("tableName");
                        // While a Field element is open, currentFieldUID holds its UID, so a
                        // nested Layout is linked to its host table under that field.
                        currentTableNode = new TableNode(tableName, currentFieldUID, currentTableNode);
                        if (topTableNode == null)
                        {
                            topTableNode = currentTableNode;

                            // Importing into a collection of another table is refused before any
                            // item is created.
                            if (!topItemCollection.getTableName().equals(tableName))
                            {
                                throw new SAXException("Target ItemCollection has wrong table name");
                            }
                        }
                    }
                    else if (localName.equals("Fields"))
                    {
                    }
                    else if (localName.equals("Field"))
                    {
                        currentFieldUID = new GUID(attrs.getValue("uid"));
                        int type = Integer.valueOf(attrs.getValue("type"));
                        Map<GUID, FieldDefinition> fieldsMap = fields.get(currentTableNode.getTableName());
                        // A field is taken only if the target accepts it under this table name and
                        // the exported type equals the target's type; host item ID, item ID and
                        // catalog name are always left out.
                        if (fieldsMap != null && fieldsMap.containsKey(currentFieldUID))
                        {
                            FieldDefinition fieldDefinition = fieldsMap.get(currentFieldUID);
                            if (fieldDefinition.getFieldType() == type &&
                                    !currentFieldUID.equals(GUID.UID_HOST_ITEM_ID) &&
                                    !currentFieldUID.equals(GUID.UID_ITEM_ID) &&
                                    !currentFieldUID.equals(GUID.UID_REC_CATALOG_NAME))
                            {
                                currentTableNode.addFieldDefinition(fieldDefinition);
                            }
                        }
                    }
                    else if (localName.equals("Name"))
                    {
                    }
                    else if (localName.equals("Items"))
                    {
                        // After the top Layout closes currentTableNode is null again, so the
                        // top-level Items sets it to the root; a nested Items inside a table
                        // FieldValue descends to the sub-table registered for that field, which is
                        // null when no nested Layout was written for it.
                        if (currentTableNode == null)
                        {
                            currentTableNode = topTableNode;
                        }
                        else
                        {
                            currentTableNode = currentTableNode.getSubTableNode(currentFieldUID);
                        }
                    }
                    else if (localName.equals("Item"))
                    {
                        // catalogid and id are the item's IDs in the exported catalog and become
                        // the keys for ID remapping.
                        int catalogID = Integer.valueOf(attrs.getValue("catalogid"));
                        int id = Integer.valueOf(attrs.getValue("id"));
                        // A nested row belongs to the table field its host item is reading, taken
                        // from the host node rather than the shared currentFieldUID.
                        GUID fieldUID = currentFieldUID;
                        if (currentItemNode != null)
                        {
                            fieldUID = currentItemNode.currentFieldUID;
                        }
                        currentItemNode = new ItemNode(currentTableNode, fieldUID, catalogID, id, currentItemNode);
                    }
                    else if (localName.equals("FieldValue"))
                    {
                        // Copied onto the item node as well, because nested rows inside this value
                        // overwrite currentFieldUID before this FieldValue closes.
                        currentFieldUID = new GUID(attrs.getValue("uid"));
                        if (currentItemNode != null)
                        {
                            currentItemNode.currentFieldUID = currentFieldUID;
                        }
                        // Buffers are reset for each value so text, enum entries or category paths
                        // of the previous field do not carry over.
                        currentStringValue.setLength(0);
                        currentValues.clear();
                        currentEnumValues.clear();
                        // Null here means the field is not imported, and characters then keeps no
                        // text for it.
                        currentFieldDefinition = currentTableNode.getFieldDefinition(currentFieldUID);
                    }
                    else if (localName.equals("EnumValue"))
                    {
                        currentStringValue.setLength(0);
                        currentEnumValue = new EnumValue();
                        // The id attribute is optional; without it, matching in endElement relies
                        // on the name alone.
                        String idString = attrs.getValue("id");
                        if (idString != null)
                        {
                            currentEnumValue.setId(Integer.parseInt(idString));
                        }
                        currentEnumValues.add(currentEnumValue);
                    }
                    else if (localName.equals("CategoryValue"))
                    {
                        currentStringValue.setLength(0);
                    }
                }
                catch (SAXException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    // Failures such as an unparsable number are printed and the element is left
                    // unprocessed.
                    e.printStackTrace();
                }
            }

            /**
             * Mirrors startElement; a CumulusException from setting values is printed and parsing
             * continues, while a SAXException, used for cancel and save failures, propagates and
             * ends the parse.
             */
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException
            {
                try
                {
                    if (localName.equals("Layout"))
                    {
                        // Leaving a Layout returns to the host table, so once the top Layout
                        // closes currentTableNode is null.
                        currentTableNode = currentTableNode.getHostTableNode();
                    }
                    else if (localName.equals("Fields"))
                    {
                    }
                    else if (localName.equals("Field"))
                    {
                    }
                    else if (localName.equals("Name"))
                    {
                    }
                    else if (localName.equals("Items"))
                    {
                        currentTableNode = currentTableNode.getHostTableNode();
                    }
                    else if (localName.equals("Item"))
                    {
                        // Only a top-level item triggers a save; its nested rows are saved by that
                        // same save call, which walks subItemNodes.
                        ItemNode hostItemNode = currentItemNode.getHostItemHolder();
                        if (hostItemNode == null)
                        {
                            // Cancellation is checked once per top-level item, before it is saved,
                            // so the item whose element is closing is not stored.
                            if (progress != null && progress.isCanceled())
                            {
                                throw new SAXException();  // cancels the import
                            }
                            try
                            {
                                currentItemNode.save();
                            }
                            catch (Exception e)
                            {
                                // An item that cannot be saved ends the parse like a cancel, so
                                // the import fails instead of losing the item.
                                throw new SAXException(e);
                            }
                        }
                        currentItemNode = hostItemNode;
                    }
                    else if (localName.equals("FieldValue"))
                    {
                        // A table FieldValue closes after the FieldValues of its sub-items, so the
                        // field is taken again from this item node.
                        currentFieldUID = currentItemNode.currentFieldUID;
                        // Looked up again because nested rows may have replaced
                        // currentFieldDefinition while this value was open.
                        currentFieldDefinition = currentTableNode.getFieldDefinition(currentFieldUID);
                        Item item = currentItemNode.getItem();
                        // Nothing is written when the node has no item because its table field is
                        // not imported, when the field is not imported, or when its value mode is
                        // not USER_VALUE.
                        if (item != null && currentFieldDefinition != null &&
                                currentFieldDefinition.getValueMode() == FieldValueMode.USER_VALUE)
                        {
                            try
                            {
                                if (currentFieldUID.equals(GUID.UID_REC_CATEGORIES))
                                {
                                    if (!currentValues.isEmpty())
                                    {
                                        AllCategoriesItemCollection categoriesItemCollection = catalog.getAllCategoriesItemCollection();
                                        CategoryItem rootCategoryItem = categoriesItemCollection.getCategoryTreeCatalogRootCategory();
                                        RecordItem recordItem = (RecordItem) item;
                                        CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();
                                        for (String currentValue : currentValues)
                                        {
                                            try
                                            {
                                                // Each path is looked up under the root first; if
                                                // that throws, the path's categories are created and
                                                // the returned category's ID is assigned, and if
                                                // creation throws too, that path is skipped.
                                                categoriesValue.addID(categoriesItemCollection.getCategoryTreeItemIDByPath(rootCategoryItem, currentValue));
                                            }
                                            catch (Exception e)
                                            {
                                                try
                                                {
                                                    CategoryItem categoryItem = rootCategoryItem.createCategoryItems(currentValue);
                                                    categoriesValue.addID(categoryItem.getID());
                                                }
                                                catch (Exception e2)
                                                {
                                                }
                                            }
                                        }
                                        // Found IDs are added to the item's current categories
                                        // value, which is written back once after all paths.
                                        recordItem.setCategoriesValue(categoriesValue);
                                    }
                                }
                                else if (currentFieldUID.equals(GUID.UID_CAT_PARENT_ID))
                                {
                                    CatalogState catalogState = getCatalogState(currentItemNode.getOldCatalogID());
                                    // The exported parent ID is translated through idMap, which
                                    // holds it only if the parent's Item was saved earlier in the
                                    // document; an old parent 14 saved as 52 gives 52, and an
                                    // unknown one gives 0.
                                    Integer parentID = catalogState.idMap.get(Integer.valueOf(currentStringValue.toString()));
                                    if (parentID == null)
                                    {
                                        parentID = 0;
                                    }
                                    item.setIntValue(currentFieldUID, parentID);
                                }
                                else if (currentFieldUID.equals(GUID.UID_CAT_TYPE))
                                {
                                    CatalogState catalogState = getCatalogState(currentItemNode.getOldCatalogID());
                                    // Type defaults to NORMAL; the first EnumValue with an id
                                    // attribute, in the set's iteration order, decides it.
                                    int type = CategoryType.NORMAL.getID();
                                    for (EnumValue enumValue : currentEnumValues)
                                    {
                                        if (enumValue.getId() != null)
                                        {
                                            type = enumValue.getId();
                                            break;
                                        }
                                    }
                                    // A RELATED category is saved as NORMAL and remembered, since
                                    // its original may not be imported yet; postProcess later sets
                                    // RELATED and the translated original once all items exist.
                                    if (CategoryType.findType(type).equals(CategoryType.RELATED))
                                    {
                                        catalogState.relatedCategories.add(currentItemNode.getOldID());
                                        type = CategoryType.NORMAL.getID();
                                    }
                                    item.setIntValue(currentFieldUID, type);
                                }
                                else if (currentFieldUID.equals(GUID.UID_CAT_ORIGINAL_ID))
                                {
                                    CatalogState catalogState = getCatalogState(currentItemNode.getOldCatalogID());
                                    // Only remembered here; the field is not written now because
                                    // the original's new ID may still be unknown.
                                    Integer oldOriginalID = Integer.valueOf(currentStringValue.toString());
                                    catalogState.originalCategories.put(currentItemNode.getOldID(), oldOriginalID);
                                }
                                else
                                {
                                    String stringValue = currentStringValue.toString();
                                    // Remaining fields are parsed from the element text by type,
                                    // reversing the encoding the export wrote.
                                    switch (currentFieldDefinition.getFieldType())
                                    {
                                        case Cumulus.FieldTypeString:
                                            item.setStringValue(currentFieldUID, stringValue);
                                            break;
                                        case Cumulus.FieldTypeBool:
                                            // Boolean.valueOf returns true only for true in any
                                            // letter case, so any other text gives false.
                                            item.setBooleanValue(currentFieldUID, Boolean.valueOf(stringValue));
                                            break;
                                        case Cumulus.FieldTypeInteger:
                                            item.setIntValue(currentFieldUID, Integer.valueOf(stringValue));
                                            break;
                                        case Cumulus.FieldTypeDouble:
                                            // The text is the bit pattern written by
                                            // exportDoubleFieldValue, not the displayValue
                                            // attribute.
                                            item.setDoubleValue(currentFieldUID, Double.longBitsToDouble(Long.valueOf(stringValue)));
                                            break;
                                        case Cumulus.FieldTypeDate:
                                            // The text is epoch milliseconds, not the displayValue
                                            // attribute.
                                            item.setDateValue(currentFieldUID, new Date(Long.valueOf(stringValue)));
                                            break;
                                        case Cumulus.FieldTypeBinary:
                                        case Cumulus.FieldTypePicture:
                                        case Cumulus.FieldTypeAudio:
                                            // Hex text has two characters per byte, hence a
                                            // starting capacity of half its length.
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream(stringValue.length() / 2);
                                            Hex.decode(stringValue, baos);
                                            // The related master assets value is not copied; it is
                                            // rebuilt from pending references that earlier
                                            // sub-asset values recorded against this item, so only
                                            // target IDs are stored.
                                            if (currentFieldUID.equals(GUID.UID_REC_RELATED_MASTER_ASSETS))
                                            {
                                                rebuildAXRfromImportedItems(item);
                                            }
                                            else if (currentFieldUID.equals(GUID.UID_REC_RELATED_SUB_ASSETS))
                                            {
                                                // Sub-asset references are translated to new IDs
                                                // where the target item is already imported and
                                                // queued as pending otherwise.
                                                updateAXRToItems(item, baos.toByteArray());
                                            }
                                            else
                                            {
                                                item.setBinaryValue(currentFieldUID, baos.toByteArray());
                                            }
                                            break;
                                        case Cumulus.FieldTypeEnum:
                                            // IDs defined for this field in the target; an
                                            // exported ID outside this list is matched by name
                                            // instead.
                                            List<Integer> validEnumIDs = currentFieldDefinition.getStringEnumIDs();
                                            switch (currentFieldDefinition.getValueInterpretation())
                                            {
                                                // Interpretations 8 and 9 are restored from the
                                                // display string the export wrote; every other
                                                // interpretation takes the EnumValue path in the
                                                // default branch.
                                                case 8:
                                                    LabelFieldValue labelFieldValue = item.getLabelValue(currentFieldUID);
                                                    labelFieldValue.setFromDisplayString(stringValue);
                                                    item.setLabelValue(currentFieldUID, labelFieldValue);
                                                    break;
                                                case 9:
                                                    RatingFieldValue ratingFieldValue = item.getRatingValue(currentFieldUID);
                                                    ratingFieldValue.setFromDisplayString(stringValue);
                                                    item.setRatingValue(currentFieldUID, ratingFieldValue);
                                                    break;
                                                default:
                                                    StringEnumFieldValue enumFieldValue = item.getStringEnumValue(currentFieldUID);
                                                    // A multi-valued field collects every matched ID and
                                                    // writes them once after the loop; a single-valued
                                                    // field takes the first match in iteration order and
                                                    // stops.
                                                    boolean supportsMultipleValues = enumFieldValue.supportsMultipleValues();
                                                    Set<Integer> enumIDs = new HashSet<Integer>(currentValues.size());
                                                    for (EnumValue enumValue : currentEnumValues)
                                                    {
                                                        Integer id = enumValue.getId();
                                                        String string = enumValue.getString();
                                                        boolean found = false;
                                                        // Per EnumValue: a valid ID without a name is
                                                        // accepted; a valid ID with a name is accepted if
                                                        // that name equals the ID's name with no language or
                                                        // in any language LanguageManager lists; otherwise
                                                        // every valid ID is searched by that name, language
                                                        // by language. An EnumValue with ID 99, not in
                                                        // validEnumIDs, whose name matches ID 3 ends up as
                                                        // 3.
                                                        if (id != null && validEnumIDs.contains(id))
                                                        {
                                                            if (string != null)
                                                            {
                                                                // first check whether this id has the right value indeed
                                                                found = currentFieldDefinition.getStringEnumName(id).equals(string);
                                                                if (!found)
                                                                {
                                                                    // if not, try the same id with a different (localized) string value
                                                                    for (LanguageManager.LanguageDescriptor lang : LanguageManager.getInstance().getLanguages())
                                                                    {
                                                                        found = currentFieldDefinition.getStringEnumName(id, lang.getLanguageID()).equals(string);
                                                                        if (found)
                                                                        {
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            else
                                                            {
                                                                found = true;
                                                            }
                                                        }
                                                        if (!found)
                                                        {
                                                            // if not, check all enums for a matching value
                                                            for (LanguageManager.LanguageDescriptor lang : LanguageManager.getInstance().getLanguages())
                                                            {
                                                                for (Integer enumID : validEnumIDs)
                                                                {
                                                                    found = currentFieldDefinition.getStringEnumName(enumID, lang.getLanguageID()).equals(string);
                                                                    if (found)
                                                                    {
                                                                        id = enumID;
                                                                        break;
                                                                    }
                                                                }
                                                                if (found)
                                                                    break;
                                                            }
                                                        }
                                                        if (found)
                                                        {
                                                            if (supportsMultipleValues)
                                                            {
                                                                enumIDs.add(id);
                                                            }
                                                            else
                                                            {
                                                                enumFieldValue.setID(id);
                                                                item.setStringEnumValue(currentFieldUID, enumFieldValue);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (supportsMultipleValues)
                                                    {
                                                        enumFieldValue.setIDs(enumIDs);
                                                        item.setStringEnumValue(currentFieldUID, enumFieldValue);
                                                    }
                                                    break;
                                            }
                                            break;
                                        case Cumulus.FieldTypeLong:
                                            item.setLongValue(currentFieldUID, Long.valueOf(stringValue));
                                            break;
                                    }
                                }
                            }
                            catch (IOException ioe)
                            {
                                ioe.printStackTrace();
                            }
                            catch (CumulusException ce)
                            {
                                ce.printStackTrace();
                            }
                            // The text buffer is cleared here only when a value was processed;
                            // otherwise the next start tag clears it.
                            currentStringValue.setLength(0);
                        }
                    }
                    else if (localName.equals("EnumValue"))
                    {
                        // currentEnumValue is the object already placed in currentEnumValues, so
                        // setting its name completes that entry.
                        currentEnumValue.setString(currentStringValue.toString());
                    }
                    else if (localName.equals("CategoryValue"))
                    {
                        // Each CategoryValue adds one path, and the closing FieldValue applies
                        // them all.
                        currentValues.add(currentStringValue.toString());
                    }
                }
                catch (CumulusException e)
                {
                    e.printStackTrace();
                }
            }

            /**
             * Rebuilds the current item's master-asset references from entries that earlier
             * sub-asset values queued against its old ID. Each entry is removed as it is used, the
             * referencing item's old ID is mapped to its new ID, and a reference carrying that
             * item's name is added. The field is written only if at least one reference was added;
             * the exported bytes play no part. Old item 7 pointing at old item 12 before 12
             * arrived leaves entry 12 to [7], which here yields the new ID of 7.
             */
            private void rebuildAXRfromImportedItems(Item item)
            {
                int oldCatalogID = currentItemNode.getOldCatalogID();
                int oldItemID = currentItemNode.getOldID();
                CatalogState catalogState = getCatalogState(oldCatalogID);
                AssetXRefFieldValue axrFieldValue = new AssetXRefFieldValue(null);
                if (catalogState.relationMap != null)
                {
                    boolean storeResultingAXR = false;
                    for (Map.Entry<GUID, Map<Integer, int[]>> catalogRelationMapEntry : catalogState.relationMap.entrySet())
                    {
                        GUID relation = catalogRelationMapEntry.getKey();
                        Map<Integer, int[]> relationIDMap = catalogRelationMapEntry.getValue();
                        // remove rather than get, so each queued link is applied only once.
                        int[] oldFromIDs = relationIDMap.remove(Integer.valueOf(oldItemID));
                        if (oldFromIDs != null)
                        {
                            for (int oldFromID : oldFromIDs)
                            {
                                int newFromID = catalogState.idMap.get(oldFromID);
                                topItemCollection.addItemByID(newFromID);
                                Item toItem = topItemCollection.getItemByID(newFromID);
                                // The asset name is stored with the reference, or the record name
                                // when the item has no asset name.
                                axrFieldValue.addReference(relation, newFromID, toItem.getStringValue(toItem.hasValue(GUID.UID_REC_ASSET_NAME) ? GUID.UID_REC_ASSET_NAME : GUID.UID_REC_RECORD_NAME));
                                storeResultingAXR = true;
                            }
                        }
                    }
                    if (storeResultingAXR)
                    {
                        item.setAssetXRefValue(currentFieldUID, axrFieldValue);
                    }
                }
            }

            /**
             * Translates the current item's sub-asset references. A reference whose target was
             * already imported is replaced by the target's new ID and name; one whose target is
             * not yet known is dropped from the value and queued in relationMap under the target's
             * old ID, for rebuildAXRfromImportedItems to add from the other side. References to
             * old 3, imported as 40, and old 12, not yet seen, keep 40 and queue 12 to this item's
             * old ID.
             */
            private void updateAXRToItems(Item item, byte[] value)
            {
                int oldCatalogID = currentItemNode.getOldCatalogID();
                int oldItemID = currentItemNode.getOldID();
                CatalogState catalogState = getCatalogState(oldCatalogID);
                Map<Integer, Integer> catalogIDMap = catalogState.idMap;
                AssetXRefFieldValue axrFieldValue = new AssetXRefFieldValue(value);
                if (axrFieldValue.hasValue())
                {
                    boolean storeResultingAXR = false;
                    if (catalogState.relationMap == null)
                    {
                        catalogState.relationMap = new HashMap<GUID, Map<Integer, int[]>>();
                    }
                    Set<GUID> relations = axrFieldValue.getRelations();
                    for (GUID relation : relations)
                    {
                        Map<Integer, int[]> relationIDMap = catalogState.relationMap.get(relation);
                        if (relationIDMap == null)
                        {
                            relationIDMap = new HashMap<Integer, int[]>();
                            catalogState.relationMap.put(relation, relationIDMap);
                        }
                        Set<Integer> references = axrFieldValue.getReferences(relation);
                        // All references of the relation are cleared first, so the stored value
                        // holds only translated IDs.
                        axrFieldValue.removeAllReferences(relation);
                        for (Integer referenceID : references)
                        {
                            int oldToID = referenceID;
                            if (catalogIDMap != null && catalogIDMap.containsKey(oldToID))
                            {
                                int newToID = catalogIDMap.get(oldToID);
                                topItemCollection.addItemByID(newToID);
                                Item toItem = topItemCollection.getItemByID(newToID);
                                axrFieldValue.addReference(relation, newToID, toItem.getStringValue(toItem.hasValue(GUID.UID_REC_ASSET_NAME) ? GUID.UID_REC_ASSET_NAME : GUID.UID_REC_RECORD_NAME));
                                storeResultingAXR = true;
                            }
                            else
                            {
                                int[] referencingOldIDs = relationIDMap.get(oldToID);
                                if (referencingOldIDs == null)
                                {
                                    // Each queue array grows by one per referencing item, the copy
                                    // keeping earlier entries: [7] becomes [7, 9].
                                    referencingOldIDs = new int[]{oldItemID};
                                    relationIDMap.put(oldToID, referencingOldIDs);
                                }
                                else
                                {
                                    int[] newReferencingOldIDs = new int[referencingOldIDs.length + 1];
                                    System.arraycopy(referencingOldIDs, 0, newReferencingOldIDs, 0, referencingOldIDs.length);
                                    newReferencingOldIDs[referencingOldIDs.length] = oldItemID;
                                    relationIDMap.put(oldToID, newReferencingOldIDs);
                                }
                            }
                        }
                    }
                    // The value is written only if at least one reference was translated;
                    // otherwise the item's field is left as it was.
                    if (storeResultingAXR)
                    {
                        item.setAssetXRefValue(currentFieldUID, axrFieldValue);
                    }
                }
            }

            /**
             * SAX may split one element's text over several calls, so text is appended, and only
             * while a field being imported is open.
             */
            public void characters(char[] buf, int offset, int len) throws SAXException
            {
                if (currentFieldDefinition != null)
                {
                    currentStringValue.append(buf, offset, len);
                }
            }

            /**
             * One table of the document's layout: the fields the target imports for it, and its
             * sub-tables keyed by the table field that holds them.
             */
            private class TableNode
            {
                private TableNode hostTableNode;
                private String tableName;
                private Map<GUID, FieldDefinition> fields = new HashMap<GUID, FieldDefinition>();
                private Map<GUID, TableNode> subTableNodes = new HashMap<GUID, TableNode>();

                TableNode(String tableName, GUID fieldUID, TableNode hostTableNode)
                {
                    this.tableName = tableName;
                    this.hostTableNode = hostTableNode;
                    // The top table has no host, and a Layout read while no Field is open has no
                    // field UID; in both cases no link is made.
                    if (hostTableNode != null && fieldUID != null)
                    {
                        hostTableNode.addSubTableNode(fieldUID, this);
                    }
                }

                void addFieldDefinition(FieldDefinition fieldDefinition)
                {
                    fields.put(fieldDefinition.getFieldUID(), fieldDefinition);
                }

                FieldDefinition getFieldDefinition(GUID uid)
                {
                    return fields.get(uid);
                }

                void addSubTableNode(GUID fieldUID, TableNode subTableNode)
                {
                    subTableNodes.put(fieldUID, subTableNode);
                }

                TableNode getSubTableNode(GUID fieldUID)
                {
                    return subTableNodes.get(fieldUID);
                }

                public TableNode getHostTableNode()
                {
                    return hostTableNode;
                }

                public String getTableName()
                {
                    return tableName;
                }
            }

            /**
             * One Item element being imported: its new item, or null when its table is not
             * imported, the field it is reading, its exported IDs and its nested rows. The nodes
             * form a tree that save walks from each top-level node.
             */
            private class ItemNode
            {
                private Item item;
                private TableNode tableNode;
                /**
                 * Own copy of the field being read, kept apart from the handler's shared UID so it
                 * survives nested rows.
                 */
                private GUID currentFieldUID;
                private int oldCatalogID;
                private int oldID;
                /**
                 * New ID, known once save has stored the item.
                 */
                private int id;
                private ItemNode hostItemNode;
                /**
                 * Created only when a first nested row is attached.
                 */
                private List<ItemNode> subItemNodes = null;
                /**
                 * Where the item is created: the target for top-level nodes, the host item's table
                 * value for rows, or null when the host table does not import this field.
                 */
                private ItemCollection itemCollection;

                ItemNode(TableNode tableNode, GUID fieldUID, int oldCatalogID, int oldID, ItemNode hostItemNode)
                {
                    this.tableNode = tableNode;
                    this.oldCatalogID = oldCatalogID;
                    this.oldID = oldID;
                    this.hostItemNode = hostItemNode;
                    if (hostItemNode == null)
                    {
                        itemCollection = topItemCollection;
                    }
                    else
                    {
                        // A row is attached to its host even when its field is not imported, so
                        // save still visits it.
                        hostItemNode.addSubItemHolder(this);
                        if (hostItemNode.tableNode.getFieldDefinition(fieldUID) != null)
                        {
                            // The host item is saved before its table value is fetched, and the
                            // row's item is then created in that table collection.
                            hostItemNode.getItem().save();
                            itemCollection = hostItemNode.getItem().getTableValue(fieldUID);
                        }
                    }

                    // Without a collection the item stays null, and every value of this row is
                    // ignored.
                    if (itemCollection != null)
                    {
                        item = itemCollection.createItem();
                    }
                }

                private void addSubItemHolder(ItemNode subItemNode)
                {
                    if (subItemNodes == null)
                    {
                        subItemNodes = new ArrayList<ItemNode>();
                    }
                    subItemNodes.add(subItemNode);
                }

                public ItemNode getHostItemHolder()
                {
                    return hostItemNode;
                }

                public Item getItem()
                {
                    return item;
                }

                public int getOldID()
                {
                    return oldID;
                }

                public int getOldCatalogID()
                {
                    return oldCatalogID;
                }

                /**
                 * Shows table and exported ID while the item is still unsaved, and No Item
                 * otherwise.
                 */
                public String toString()
                {
                    if (item != null && itemCollection != null)
                    {
                        return itemCollection.getTableName() + " - ID " + oldID;
                    }
                    return "No Item";
                }

                public int getId()
                {
                    return id;
                }

                /**
                 * Saves this node's item, then its rows recursively, then closes a row's
                 * collection. In a category collection an existing sibling with the same name
                 * under the same parent is reused instead of saving a duplicate, and the values
                 * read into the new item are dropped; a category Red under parent 5 that already
                 * exists as 9 maps its old ID to 9, so its children attach to 9. Only top-level
                 * items enter idMap, and item is nulled so a second call saves nothing again.
                 */
                public void save()
                {
                    if (item != null)
                    {
                        boolean alreadyExists = false;
                        if (itemCollection instanceof CategoryItemCollection)
                        {
                            CategoryItemCollection categoryItemCollection = (CategoryItemCollection) itemCollection;
                            int parentID = item.getIntValue(GUID.UID_CAT_PARENT_ID);
                            String name = item.getStringValue(GUID.UID_CAT_NAME);
                            CategoryItem parentCategoryItem = categoryItemCollection.getCategoryItemByID(parentID);
                            for (CategoryItem childCategoryItem = parentCategoryItem.getFirstChildCategoryItem(); childCategoryItem != null; childCategoryItem = childCategoryItem.getNextSiblingCategoryItem())
                            {
                                alreadyExists = name.equals(childCategoryItem.getStringValue(GUID.UID_CAT_NAME));
                                if (alreadyExists)
                                {
                                    item = childCategoryItem;
                                    break;
                                }
                            }
                        }
                        if (!alreadyExists)
                        {
                            item.save();
                        }
                        // For a reused category this is the existing category's ID.
                        id = item.getID();
                        if (hostItemNode == null)
                        {
                            CatalogState catalogState = getCatalogState(oldCatalogID);
                            catalogState.idMap.put(oldID, id);
                        }
                        item = null;
                    }
                    if (subItemNodes != null)
                    {
                        for (ItemNode subItemNode : subItemNodes)
                        {
                            subItemNode.save();
                        }
                    }
                    // The target collection is never closed here; only row collections obtained
                    // through getTableValue are.
                    if (hostItemNode != null && itemCollection != null)
                    {
                        itemCollection.close();
                    }
                }

                public ItemCollection getTableFieldValue(GUID fieldUID)
                {
                    if (item != null)
                    {
                        return item.getTableValue(fieldUID);
                    }
                    return null;
                }
            }

            /**
             * Runs after the whole document is parsed, and only for a category target. Each
             * recorded related category whose own old ID and whose original's old ID both have new
             * IDs gets type RELATED and the new original ID, then is saved; if either is missing
             * it stays NORMAL. Old 20 with original old 8, imported as 55 and 31, sets category 55
             * to RELATED with original 31.
             */
            public void postProcess()
            {
                if (topItemCollection instanceof CategoryItemCollection)
                {
                    CategoryItemCollection categoryItemCollection = (CategoryItemCollection) topItemCollection;
                    for (CatalogState catalogState : catalogStateMap.values())
                    {
                        for (Integer relatedID : catalogState.relatedCategories)
                        {
                            int oldCategoryID = relatedID;
                            Integer categoryID = catalogState.idMap.get(oldCategoryID);
                            if (categoryID != null)
                            {
                                Integer oldOriginalID = catalogState.originalCategories.get(oldCategoryID);
                                if (oldOriginalID != null)
                                {
                                    Integer originalID = catalogState.idMap.get(oldOriginalID);
                                    if (originalID != null)
                                    {
                                        CategoryItem categoryItem = categoryItemCollection.getCategoryItemByID(categoryID);
                                        categoryItem.setIntValue(GUID.UID_CAT_TYPE, CategoryType.RELATED.getID());
                                        categoryItem.setIntValue(GUID.UID_CAT_ORIGINAL_ID, originalID);
                                        categoryItem.save();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
