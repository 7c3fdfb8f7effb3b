/*
 * Wraps a native multi-catalog item collection behind a Java API: nearly every public method
 * converts its arguments into primitive arrays, strings or JPack packages and forwards them to a
 * private native method that acts on the handle kept in m_native. Item identities cross that
 * boundary as flattened int arrays of catalog ID and item ID pairs. Filters, statistics and field
 * values travel as JPack lists, which are wrapped into FieldData, FieldDefinitionData or
 * RecordData objects on the way back. A position-based iterator walks the live collection one item
 * at a time. One static EventManager, shared by all instances, routes change notifications to
 * listeners registered per handle or globally.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.db.RecordData;
import com.norridex.cumulus.db.statistics.BooleanFieldData;
import com.norridex.cumulus.db.statistics.CategoriesFieldData;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.db.statistics.DateFieldData;
import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.db.statistics.DoubleFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.FieldDefinitionData;
import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.db.statistics.LabelFieldData;
import com.norridex.cumulus.db.statistics.LengthInInchFieldData;
import com.norridex.cumulus.db.statistics.LongFieldData;
import com.norridex.cumulus.db.statistics.RatingFieldData;
import com.norridex.cumulus.db.statistics.ResolutionFieldData;
import com.norridex.cumulus.db.statistics.StringEnumFieldData;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.db.statistics.TimeOnlyFieldData;
import com.norridex.cumulus.events.CollectionCatalogEventObject;
import com.norridex.cumulus.events.CollectionContentChangedEventObject;
import com.norridex.cumulus.events.CollectionEventObject;
import com.norridex.cumulus.events.CollectionItemAddedEventObject;
import com.norridex.cumulus.events.CollectionItemDeletedEventObject;
import com.norridex.cumulus.events.CollectionItemUpdatedEventObject;
import com.norridex.cumulus.events.CollectionListener;
import com.norridex.cumulus.events.CollectionSortingChangedEventObject;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.prefs.QueryConditionBase;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Instances are compared and hashed by their native handle, so two Java objects wrapping the same
 * handle are equal. Implementing Iterable lets callers loop over the items with for-each.
 */
public class MultiItemCollection implements Iterable<Item>
{
    /**
     * Key under which global listeners are registered in the shared event manager, used where the
     * per-instance methods use a native handle.
     */
    private static int GLOBAL_EVENT_SOURCE_CONSTANT = 1;

    /**
     * Static, so every instance and the static global methods share one registry. Per-instance
     * listeners are keyed by m_native, and global ones by GLOBAL_EVENT_SOURCE_CONSTANT.
     */
    private static EventManager<MultiItemCollection, CollectionListener<MultiItemCollection>, CollectionEventObject<MultiItemCollection>> collectionEventManager = new EventManager<MultiItemCollection, CollectionListener<MultiItemCollection>, CollectionEventObject<MultiItemCollection>>();

    /**
     * Handle that each native instance method works on. It is also the identity used by equals,
     * hashCode and listener registration, so changing it after listeners are added would leave
     * them under the old key.
     */
    protected long m_native;

    /**
     * Held only on the Java side: set by the constructor, returned by getTableName, and never
     * passed to native code in this class.
     */
    private String tableName;

    /**
     * Volatile, so a session written inside the synchronized block in getCumulusSession is seen
     * fully by threads that read it without taking the lock.
     */
    private volatile CumulusSession cumulusSession = null;

    /**
     * Package-private. It only stores the handle and table name and makes no native call.
     */
    MultiItemCollection(long ptr, String tableName)
    {
        m_native = ptr;
        this.tableName = tableName;
    }

    /**
     * Maps a native handle back to its Java wrapper. The fire methods use it so that global
     * listeners, which were registered without a source object, still receive the affected
     * collection.
     */
    private static native MultiItemCollection getInstance1(long ptr);

    public CumulusSession getCumulusSession()
    {
        // Lazily fetched once, using double-checked locking.
        if ( cumulusSession == null) {
            // The unsynchronized check above skips the lock once the session is set. The second
            // check inside the lock stops two threads that both saw null from fetching it twice.
            synchronized ( this ) {
                if ( cumulusSession == null ) {
                    cumulusSession = getCumulusSession1();
                }
            }
        }
        return cumulusSession;
    }

    private native CumulusSession getCumulusSession1();

    public String getTableName()
    {
        return tableName;
    }

    /**
     * Only forwards to native close; nothing on the Java side, such as the handle or registered
     * listeners, is cleared here.
     */
    public void close() { close1(); }
    private native void close1();

    /**
     * Not an override of Object.clone: it takes a flag, forwards it unchanged and returns whatever
     * wrapper the native clone produces.
     */
    public MultiItemCollection clone(boolean createEmptyClone ) { return clone1(createEmptyClone); }
    private native MultiItemCollection clone1(boolean createEmptyClone);

    /**
     * The native int array is converted into a List by CollectionUtilities.
     */
    public List<Integer> getCatalogIDs() { return CollectionUtilities.toList(getCatalogIDs1()); }
    protected native int[] getCatalogIDs1();
    protected native int[] getCatalogIDsInOrder1();

    /** Returns the ItemCollection with the given catalog id that is part
     *  of this multi-collection. */
    public ItemCollection getItemCollection(int catalogID) { return getItemCollection1(catalogID); }
    private native ItemCollection getItemCollection1(int catalogID);

    /** Adds a catalog (ItemCollection) to this multi item collection. */
    public void addItemCollection(ItemCollection itemCollection) { addItemCollection1(itemCollection); }
    private native void addItemCollection1(ItemCollection itemCollection);

    /** Removes the catalog from this multi collection. */
    public void removeItemCollection(int catalogID) throws InvalidArgumentException { removeItemCollection1(catalogID); }
    private native void removeItemCollection1(int catalogID);

    /**
     * This is the count that bounds the iterator and the position methods. getItemTotalCount is a
     * separate native query.
     */
    public int getItemCount() { return getItemCount1(); }
    private native int getItemCount1();

    public boolean hasItem(int catalogID, int itemID) {return hasItem1(catalogID, itemID); }
    private native boolean hasItem1(int catalogID, int itemID);

    /** Returns the total number of items. */
    public int getItemTotalCount() { return getItemTotalCount1(); }
    private native int getItemTotalCount1();

    /** Returns a list of ItemIdentifier objects, representing items in this
     *  collection. Items are picked starting with index "startIndex". "numIDs"
     *  determines the number of items that are retrieved from the collection.
     */
    public List<ItemIdentifier> getItemIDs(int startIndex, int numIDs)
    {
        // The native array is flat: each pair of entries is a catalog ID followed by its item ID.
        // For example, [3, 17, 3, 42] decodes into (3,17) and (3,42).
        int[] catalogIDitemIDs = getItemIDs1(startIndex, numIDs);
        // Capacity is half the array length, one identifier per pair.
        List<ItemIdentifier> result = new ArrayList<ItemIdentifier>(catalogIDitemIDs.length / 2);
        for(int i = 0; i < catalogIDitemIDs.length; i += 2)
        {
            result.add(new ItemIdentifier(catalogIDitemIDs[i], catalogIDitemIDs[i + 1]));
        }
        return result;
    }
    private native int[] getItemIDs1(int startIndex, int numIDs);

    /**
     * Returns the position of given {@link ItemIdentifier} object. The position
     * is determined by index and ranges from 0 to {@link #getItemCount()}-1.
     */
    public int getItemPosition(ItemIdentifier itemIdentifier) { return getItemPosition(itemIdentifier.getCatalogID(), itemIdentifier.getItemID()); }

    /**
     * Returns the position of the item with the given catalog id and item id. The position
     * is determined by index and ranges from 0 to {@link #getItemCount()}-1.
     */
    public int getItemPosition(int catalogID, int itemID) { return getItemPosition1(catalogID, itemID); }
    private native int getItemPosition1(int catalogID, int itemID);


    public Item getItemByID(int catalogID, int itemID)  throws ItemNotFoundException, CumulusException
    {
        return getItemByID1(catalogID, itemID);
    }

    public Item getItemByID(ItemIdentifier itemIdentifier)  throws ItemNotFoundException, CumulusException { return getItemByID1(itemIdentifier.getCatalogID(), itemIdentifier.getItemID()); }
    private native Item getItemByID1(int catalogID, int itemID);

    /**
     * Moves the ItemIdentifier at the given position up or down to the new
     * position (which represents the individual index in the collection and
     * ranges from 0 to {@link #getItemCount()}-1). Use this to
     * change the sort order of items.
     */
    public void moveItem(int fromPosition, int toPosition) { moveItem1(fromPosition, toPosition); }
    private native void moveItem1(int fromPosition, int toPosition);

    /**
     * Adds the item to this collection and returns the new position index of the added item.
     */
    public int addItem(ItemIdentifier itemIdentifier) { return addItem1(itemIdentifier.getCatalogID(), itemIdentifier.getItemID()); }
    public int addItem(int catalogID, int itemID) { return addItem1(catalogID, itemID); }
    private native int addItem1(int catalogID, int itemID);

    /**
     * Flattens the list into catalog/item pairs in list order and sends them in a single native
     * call. A list of n identifiers yields an array of 2n ints, and an empty list sends an empty
     * array.
     */
    public void addItems(List<ItemIdentifier> itemIDs) {
        int[] catalogIDitemIDs = new int[itemIDs.size() * 2];
        // i advances once per int written, so after the loop it equals the array length exactly.
        int i = 0;
        for ( ItemIdentifier itemID : itemIDs ) {
            catalogIDitemIDs[i++] = itemID.getCatalogID();
            catalogIDitemIDs[i++] = itemID.getItemID();
        }
        addItems1( catalogIDitemIDs );
    }
    private native void addItems1(int[] catalogIDitemIDs);


    /**
     * Both overloads return the int from the native removal unchanged.
     */
    public int removeItem(int catalogID, int itemID) { return removeItem1(catalogID, itemID); }
    public int removeItem(ItemIdentifier itemIdentifier) { return removeItem1(itemIdentifier.getCatalogID(), itemIdentifier.getItemID()); }
    private native int removeItem1(int catalogID, int itemID);

    /**
     * Uses the same pair encoding as addItems but accepts any Collection, so the pair order
     * follows that collection's iteration order.
     */
    public void removeItems( Collection<ItemIdentifier> itemIDs ) {
        int[] catalogIDitemIDs = new int[itemIDs.size() * 2];
        int i = 0;
        for ( ItemIdentifier itemID : itemIDs ) {
            catalogIDitemIDs[i++] = itemID.getCatalogID();
            catalogIDitemIDs[i++] = itemID.getItemID();
        }
        removeItems1( catalogIDitemIDs );
    }
    private native void removeItems1(int[] catalogIDitemIDs);

    public void removeAllItems() {
        // Runs find with an empty query in FIND_NEW mode. Flags and locale are null, so find
        // substitutes the default search-categories flag and the JVM default locale. The outcome
        // rests on how the native search treats an empty query.
        find("", null, CombineMode.FIND_NEW, null);
    }

    /** (Re-)populates the MultiCollection with the given items of the source table.
     *  @param sourceTableName the table name of the source items.
     *  @param sourceItemIDs the identifiers of the items to add.
     *  @param filterName the name of the filter to apply after the items are added.
     *  */
    public void find(String sourceTableName, List<ItemIdentifier> sourceItemIDs, String filterName) throws IllegalArgumentException, CumulusException {
        // sourceItemIDs must not be null, because size() is read to size the flat pair array.
        int[] catalogIDitemIDs = new int[sourceItemIDs.size() * 2];
        int i = 0;
        for ( ItemIdentifier itemID : sourceItemIDs ) {
            catalogIDitemIDs[i++] = itemID.getCatalogID();
            catalogIDitemIDs[i++] = itemID.getItemID();
        }
        // The table name and filter name reach native code exactly as given.
        find2(sourceTableName, catalogIDitemIDs, filterName);
    }
    private native void find2(String sourceTableName, int[] catalogIDitemIDs, String filterName);

    /**
     * Sorts the collection by the given field.
     * @param fieldUID unique identifier of the field to sort by.
     */
    public void setSorting(GUID fieldUID) throws CumulusException { setSorting1(fieldUID); }
    private native void setSorting1(GUID fieldUID);

    /**
     * Splits the descriptors into two parallel arrays filled at the same index, so field i sorts
     * in direction i. Each direction is sent as its numeric ID. For example, (A, ascending) then
     * (B, descending) become [A, B] plus the two direction IDs in that order.
     */
    public void setMultiSorting(List<SortFieldDescriptor> sortFields) throws CumulusException {
        int size = sortFields.size();
        GUID[] sortFieldUIDs = new GUID[size];
        int[] sortDirections = new int[size];
        int index = 0;
        for ( SortFieldDescriptor sortField : sortFields) {
            sortFieldUIDs[index] = sortField.getFieldUID();
            sortDirections[index] = sortField.getSortDirection().getID();
            index++;
        }
        setMultiSorting1(sortFieldUIDs, sortDirections);
    }
    private native void setMultiSorting1(GUID[] sortFieldUIDs, int[] sortDirections);

    public List<SortFieldDescriptor> getMultiSorting() {
        List<SortFieldDescriptor> result = new ArrayList<SortFieldDescriptor>();
        GUID[] fieldUIDS = getMultiSortFieldUIDs1();
        int[] sortDirections = getMultiSortDirections1();
        // The two native arrays are read separately. Descriptors are built only when both are
        // present and of equal length; otherwise the empty list is returned.
        if ( fieldUIDS != null && sortDirections != null && fieldUIDS.length == sortDirections.length ) {
            for ( int i = 0; i < fieldUIDS.length; i++ ) {
                // Each numeric direction is turned back into a SortDirection through
                // SortDirection.find.
                result.add( new SortFieldDescriptor( fieldUIDS[i], SortDirection.find( sortDirections[i] ) ) );
            }
        }
        return result;
    }
    private native GUID[] getMultiSortFieldUIDs1();
    private native int[] getMultiSortDirections1();

    /**
     * Only the direction's numeric ID crosses to native code, and getSortDirection maps it back
     * with SortDirection.find.
     */
    public void setSortDirection(SortDirection direction) { setSortDirection1(direction.getID()); }
    private native void setSortDirection1(int direction);

    /**
     * @return the unique identifier of the field the collection is sorted by.
     */
    public GUID getSorting() { return getSorting1(); }
    private native GUID getSorting1();

    public SortDirection getSortDirection() { return SortDirection.find(getSortDirection1());}
    private native int getSortDirection1();

    public void setFreesorted() { setFreesorted1(); }
    private native void setFreesorted1();

    public void findAll() { findAll1(); }
    private native void findAll1();


    public void find(String query, EnumSet<FindFlag> flags, CombineMode combine, Locale locale) {
        int internalFlags = (flags != null) ? FindFlag.getAll(flags) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID(); //get all flags or default search categories value
        // A null combine mode falls back to FIND_NEW, the same default used by find(List,
        // CombineMode).
        int internalCombine = (combine != null) ? combine.getID() : CombineMode.FIND_NEW.getID();
        // The locale is sent in its toString form, so Locale.US becomes "en_US". A null locale
        // means the JVM default locale.
        find1(query, internalFlags, internalCombine, locale == null ? Locale.getDefault().toString() : locale.toString());
    }
    private native void find1(String query, int flags, int combine, String localeName);

    /**
     * The query goes to native code unchanged, with the same locale defaulting as find. The
     * filterID given here is the value that removeFilter takes.
     */
    public void addFilter(String filterID, String query, Locale locale) throws CumulusException { addFilter1(filterID, query, locale == null ? Locale.getDefault().toString() : locale.toString()); }

    private native void addFilter1(String filterID, String query, String localeName);

    /**
     * Delegates with doesNotMatch set to false.
     */
    public void addFilter(String filterID, List<? extends FieldData> dataList) throws CumulusException { addFilter(filterID, dataList, false); }
    // doesNotMatch: whether the filter should have a 'not' semantics.
    public void addFilter(String filterID, List<? extends FieldData> dataList, boolean doesNotMatch) throws CumulusException
    {
        // Each FieldData adds its own pack to one list pack, in list order, and the native side
        // receives them all in a single call. dataList must not be null.
        JPack listPack = JPack.newListPack();
        for ( FieldData fieldData : dataList) {
            listPack.putPackageAt(fieldData.getPack());
        }

        addFilter2(filterID, listPack, doesNotMatch);
    }
    private native void addFilter2(String filterID, JPack listPack, boolean doesNotMatch);

    /**
     * Turns the condition into a query string first, passing the locale and field definition as
     * given. The locale is defaulted only afterwards, in the string overload, so toQueryString may
     * receive null.
     */
    public void addFilter(String filterID, QueryConditionBase queryConditionBase, Locale locale, FieldDefinition fieldDefinition) throws CumulusException
    {
        addFilter(filterID, queryConditionBase.toQueryString(locale, fieldDefinition), locale);
    }

    public void removeFilter(String filterID) { removeFilter1(filterID); }
    private native void removeFilter1(String filterID);

    /**
     * Shorthand that passes true for returnCreatedAssets.
     */
    public AssetCollection doAssetAction(String assetAction, Asset destinationAssetContainer) throws CumulusException { return doAssetAction1(assetAction, destinationAssetContainer, true); }
    public AssetCollection doAssetAction(String assetAction, Asset destinationAssetContainer,
                                         boolean returnCreatedAssets) throws CumulusException
    {
        return doAssetAction1(assetAction, destinationAssetContainer, returnCreatedAssets);
    }
    private native AssetCollection doAssetAction1(String assetAction, Asset destinationAssetContainer,
                                                  boolean returnCreatedAssets);

    public Server getServer() { return getServer1(); }

    private native Server getServer1();

    /** Updates the list of wanted fields to the given fieldUIDs. Does nothing if no fields are given. */
    public void updateWantedFields(GUID... wantedFields) {
        if (wantedFields != null && wantedFields.length > 0) {
            this.updateWantedFields1(wantedFields);
        }
    }
    /**
     * Unlike the varargs form, this set must not be null, because isEmpty is called on it. An
     * empty set skips the native call in the same way.
     */
    public void updateWantedFields(Set<GUID> wantedFields) {
        if (!wantedFields.isEmpty()) {
            // Converted to an array in the set's iteration order.
            this.updateWantedFields1(wantedFields.toArray(new GUID[wantedFields.size()]));
        }
    }
    private native void updateWantedFields1(GUID[] wantedFields);


    /**
     * Returns one RecordData per entry of the native result's "List" package. A null result, a
     * missing key or a JPack.NoSuchElementException each end in an empty list.
     */
    public List<RecordData> getItemFieldValues( Collection<ItemIdentifier> itemIdentifiers, Set<GUID> fieldUIDs)
    {
        List<RecordData> result = null;

        int[] catalogIDitemIDs = null;
        // A null identifier collection reaches native code as a null array rather than an empty
        // one.
        if ( itemIdentifiers != null ) {
            catalogIDitemIDs = new int[itemIdentifiers.size() * 2];
            int index = 0;
            for ( ItemIdentifier id : itemIdentifiers ) {
                catalogIDitemIDs[index++] = id.getCatalogID();
                catalogIDitemIDs[index++] = id.getItemID();
            }
        }
        // fieldUIDs must not be null. toArray fills the presized array in the set's iteration
        // order.
        GUID[] fieldGUIDs = new GUID[fieldUIDs.size()];
        fieldGUIDs = fieldUIDs.toArray(fieldGUIDs);
        JPack cresult = getItemFieldValues1(catalogIDitemIDs, fieldGUIDs );
        if ( cresult != null ) {
            // Checking hasItem first means getPackage runs only when the key is present.
            if ( cresult.hasItem( JPack.buildKey( "List" ) ) ) {
                try {
                    JPack resultList = cresult.getPackage( JPack.buildKey( "List" ) );
                    result = new ArrayList<RecordData>( resultList.countItems() );
                    Iterator iterator = resultList.getListItemsIterator();
                    while ( iterator.hasNext() ) {
                        JPack itemInfoPack = (JPack) iterator.next();
                        // Each list entry is itself a JPack describing one item and is wrapped as
                        // is.
                        RecordData data = new RecordData(itemInfoPack);
                        result.add( data );
                    }

                } catch ( JPack.NoSuchElementException e ) {
                    // ignored; an empty list is returned below
                }
            }
            // else: no "List" key found
        }

        // Collections.emptyList is immutable, so callers cannot add to the list returned in this
        // case, whereas a filled result is a mutable ArrayList.
        if ( result == null ) {
            result = Collections.emptyList();
        }

        return result;
    }
    private native JPack getItemFieldValues1(int[] catalogIDitemIDs, GUID[] fieldUIDs);


    /**
     * Passes the start date and day count straight through, and returns the native array
     * unchanged.
     */
    public int[] getDailyStatistics(GUID fieldUID, Date startDate, int numberOfDays) throws CumulusException
    {
        return getDailyStatistics1(fieldUID, startDate, numberOfDays);
    }
    private native int[] getDailyStatistics1(GUID fieldUID, Date startDate, int numberOfDays) throws CumulusException;

    /**
     * A date-only start is sent as its core int value through a separate native entry,
     * getDailyStatistics2, rather than as a Date.
     */
    public int[] getDailyStatistics(GUID fieldUID, DateOnlyFieldValue startDate, int numberOfDays) throws CumulusException
    {
        return getDailyStatistics2(fieldUID, startDate.getCoreValue(), numberOfDays);
    }
    private native int[] getDailyStatistics2(GUID fieldUID, int startDate, int numberOfDays) throws CumulusException;


    /**
     * Passes null for requestedFields, and the next overload passes false for currentCollection,
     * so all three overloads end in the same method.
     */
    public List<FieldDefinitionData> getItemFieldsWithStatistics(Locale locale)
    {
        return getItemFieldsWithStatistics(null, locale);
    }
    public List<FieldDefinitionData> getItemFieldsWithStatistics(Set<GUID> requestedFields, Locale locale)
    {
        return getItemFieldsWithStatistics(false, requestedFields, locale);
    }
    public List<FieldDefinitionData> getItemFieldsWithStatistics(boolean currentCollection, Set<GUID> requestedFields, Locale locale)
    {
        // A null set becomes an empty array rather than null, so native code always receives an
        // array. A non-null set is copied into a presized array.
        GUID[] requestedFieldsArray = (requestedFields != null) ? new GUID[requestedFields.size()] : new GUID[0];
        if ( requestedFields != null ) {
            requestedFieldsArray = requestedFields.toArray(requestedFieldsArray);
        }
        JPack statisticsPack = getItemFieldsWithStatistics1(currentCollection, requestedFieldsArray, (locale == null) ? Locale.getDefault().toString() : locale.toString());
        List<FieldDefinitionData> result = null;
        // Each element of the native list pack becomes one FieldDefinitionData, in native order. A
        // null pack falls through to the immutable empty list below.
        if ( statisticsPack != null)
        {
            result = new  ArrayList<FieldDefinitionData>(statisticsPack.countItems());
            Iterator iterator = statisticsPack.getListItemsIterator();
            while (iterator.hasNext())
            {
                JPack ftPack = (JPack) iterator.next();
                result.add(new FieldDefinitionData(ftPack));
            }
        }
        if ( result == null )
        {
            result = Collections.emptyList();
        }

        return result;
    }
    private native JPack getItemFieldsWithStatistics1(boolean currentCollection, GUID[] requestedFields, String localeName);

    /**
     * The field UID, type and value interpretation are read from the request before the native
     * call, and every returned range pack is wrapped by that one choice; the returned packs
     * themselves are not consulted. For example, a double field with interpretation 3 turns each
     * returned pack into a LengthInInchFieldData.
     */
    public <T extends FieldData> List<FieldData> getItemFieldStatistics(T fieldRangeData)
    {
        GUID fieldUID = fieldRangeData.getFieldUID();
        int fieldType = fieldRangeData.getFieldType();
        int valueInterpretation = fieldRangeData.getFieldValueInterpretation();

        JPack statisticsPack = getItemFieldStatistics1(fieldRangeData.getPack());
        List<FieldData> result = null;
        if ( statisticsPack != null)
        {
            result = new  ArrayList<FieldData>(statisticsPack.countItems());
            Iterator iterator = statisticsPack.getListItemsIterator();
            while (iterator.hasNext())
            {
                JPack rangePack = (JPack) iterator.next();
                FieldData rangePackWrapper = null;

                // Wrap the range pack according to field type and value interpretation
                switch(fieldType)
                {
                    // String fields split on the field UID: the categories field gets
                    // CategoriesFieldData, and any other string field gets StringFieldData.
                    case Cumulus.FieldTypeString:
                        if (GUID.UID_REC_CATEGORIES.equals(fieldUID))
                        {
                            rangePackWrapper = new CategoriesFieldData(rangePack);
                        }
                        else
                        {
                            rangePackWrapper = new StringFieldData(rangePack);
                        }
                        break;
                    case Cumulus.FieldTypeBool:
                        rangePackWrapper = new BooleanFieldData(rangePack);
                        break;
                    case Cumulus.FieldTypeInteger:
                        // Integer fields choose by value interpretation: 4, 5 and 6 select
                        // DataSizeFieldData, DateOnlyFieldData and TimeOnlyFieldData, and any
                        // other value falls back to IntFieldData.
                        switch (valueInterpretation)
                        {
                            case 4:
                                rangePackWrapper = new DataSizeFieldData(rangePack);
                                break;
                            case 5:
                                rangePackWrapper = new DateOnlyFieldData(rangePack);
                                break;
                            case 6:
                                rangePackWrapper = new TimeOnlyFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new IntFieldData(rangePack);
                        }
                        break;
                    case Cumulus.FieldTypeDouble:
                        // Double fields use ResolutionFieldData for 2 and LengthInInchFieldData
                        // for 3, and DoubleFieldData for everything else.
                        switch (valueInterpretation)
                        {
                            case 2:
                                rangePackWrapper = new ResolutionFieldData(rangePack);
                                break;
                            case 3:
                                rangePackWrapper = new LengthInInchFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new DoubleFieldData(rangePack);
                        }
                        break;
                    case Cumulus.FieldTypeDate:
                        rangePackWrapper = new DateFieldData(rangePack);
                        break;
                    case Cumulus.FieldTypeEnum:
                        // Enum fields map 9 to RatingFieldData and 8 to LabelFieldData, and every
                        // other value to StringEnumFieldData.
                        switch (valueInterpretation)
                        {
                            case 9:
                                rangePackWrapper = new RatingFieldData(rangePack);
                                break;
                            case 8:
                                rangePackWrapper = new LabelFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new StringEnumFieldData(rangePack);
                        }
                        break;
                    case Cumulus.FieldTypeLong:
                        // Long fields share DataSizeFieldData with integer fields for
                        // interpretation 4, and otherwise use LongFieldData.
                        switch (valueInterpretation)
                        {
                            case 4:
                                rangePackWrapper = new DataSizeFieldData(rangePack);
                                break;
                            default:
                                rangePackWrapper = new LongFieldData(rangePack);
                        }
                        break;
                }
                // A field type that matches no case leaves the wrapper null and that pack is
                // dropped, so the result can hold fewer entries than the native list.
                if (rangePackWrapper != null)
                {
                    result.add(rangePackWrapper);
                }
            }
        }
        if ( result == null )
        {
            result = Collections.emptyList();
        }

        return result;
    }
    private native JPack getItemFieldStatistics1(JPack fieldRangePack);

    /**
     * Builds the same kind of list pack as addFilter and searches with it. dataList must not be
     * null, and a null combine mode becomes FIND_NEW.
     */
    public void find(List<FieldData> dataList, CombineMode combine)
    {
        JPack listPack = JPack.newListPack();
        for ( FieldData fieldData : dataList) {
            listPack.putPackageAt(fieldData.getPack());
        }
        find3(listPack, (combine != null) ? combine.getID() : CombineMode.FIND_NEW.getID());
    }

    private native void find3(JPack listPack, int combine);


    //----------------------------------------------------------------------------------------------
    // Iterator
    //----------------------------------------------------------------------------------------------

    public Iterator<Item> iterator()
    {
        // Walks the live collection by position and takes no snapshot. hasNext re-reads
        // getItemCount on every call, and next fetches the identifier at the current index and
        // then loads that item.
        return new Iterator<Item>()
        {
            // Position of the next item to return, one past the item last returned.
            int index = 0;
            // Remembered so that remove can delete the item most recently returned. It is null
            // before the first next and after a remove.
            ItemIdentifier lastItemIdentifier = null;

            public boolean hasNext() { return (index < getItemCount()); }

            public Item next()
            {
                // With a count of 1, a valid index yields a one-element list. On an empty list
                // get(0) throws IndexOutOfBoundsException, so callers should check hasNext first.
                lastItemIdentifier = getItemIDs(index, 1).get(0);
                // getItemByID declares ItemNotFoundException and CumulusException, yet next
                // declares nothing, so both exceptions must be unchecked and propagate out of
                // next.
                Item result = getItemByID(lastItemIdentifier);
                index++;
                return result;
            }

            public void remove()
            {
                if (lastItemIdentifier != null)
                {
                    removeItem(lastItemIdentifier);
                    // The removal shifts later items down one position, so index steps back to
                    // avoid skipping one. For example, after next returned position 2, index is 3;
                    // remove sets it to 2, where the former position-3 item now sits.
                    index--;
                    // Clearing it makes a second remove without another next a no-op.
                    lastItemIdentifier = null;
                }
            }
        };
    }


    //------------------------------------------------------------------------------------------------------------
    // EVENTS
    //------------------------------------------------------------------------------------------------------------

    public void addCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        // Keyed by this collection's handle, with this as the source object handed to listeners.
        collectionEventManager.addListener(m_native, this, listener);
    }

    public void removeCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        // Must be called on a collection with the same handle used at registration, since removal
        // is keyed by m_native.
        collectionEventManager.removeListener(m_native, listener);
    }

    public static void addGlobalCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        // Registered with a null source object. The fire methods supply the affected collection
        // for each event through getInstance1.
        collectionEventManager.addListener(GLOBAL_EVENT_SOURCE_CONSTANT, null, listener);
    }

    public static void removeGlobalCollectionListener(CollectionListener<MultiItemCollection> listener)
    {
        collectionEventManager.removeListener(GLOBAL_EVENT_SOURCE_CONSTANT, listener);
    }

    // EVENT HANDLERS FROM NATIVE SIDE

    private static void fireCollectionItemAdded(long source, int catalogID, int itemID, int newIndex)
    {
        // Per-handle listeners are tried first, then global ones. Each event object is built only
        // when that group has listeners, and getInstance1 is called only in the global case.
        if (collectionEventManager.hasListener(source))
        {
            collectionEventManager.fire(source, new CollectionItemAddedEventObject(catalogID, itemID, newIndex));
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT))
        {
            // Global listeners get their own event object plus the collection resolved from the
            // handle, because none was stored when they registered.
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, new CollectionItemAddedEventObject(catalogID, itemID, newIndex), MultiItemCollection.getInstance1(source));
        }
    }

    /**
     * Converts the changed-field array to a set at most once, on first need, and both listener
     * groups share that set. With no listeners the array is never converted.
     */
    private static void fireCollectionItemUpdated(long source, int catalogID, int updatedItemID, int oldIndex, int newIndex, boolean movedOnly, GUID[] changedFieldUIDs)
    {
        Set<GUID> changedFieldUIDsSet = null;

        if (collectionEventManager.hasListener(source))
        {
            changedFieldUIDsSet = new HashSet<GUID>(Arrays.asList(changedFieldUIDs));
            collectionEventManager.fire(source, new CollectionItemUpdatedEventObject(catalogID, updatedItemID, oldIndex, newIndex, movedOnly, changedFieldUIDsSet));
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT))
        {
            // Reuses the set built for per-handle listeners when there was one.
            changedFieldUIDsSet = (changedFieldUIDsSet == null) ? new HashSet<GUID>(Arrays.asList(changedFieldUIDs)) : changedFieldUIDsSet;
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, new CollectionItemUpdatedEventObject(catalogID, updatedItemID, oldIndex, newIndex, movedOnly, changedFieldUIDsSet),  MultiItemCollection.getInstance1(source));
        }
    }

    private static void fireCollectionItemDeleted(long source, int catalogID, int deletedItemID, int oldIndex)
    {
        if (collectionEventManager.hasListener(source))
        {
            // Like item added: one event object per listener group, and the collection is resolved
            // only for global listeners.
            collectionEventManager.fire(source, new CollectionItemDeletedEventObject(catalogID, deletedItemID, oldIndex));
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT))
        {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, new CollectionItemDeletedEventObject(catalogID, deletedItemID, oldIndex), MultiItemCollection.getInstance1(source));
        }
    }

    private static void fireCollectionContentChanged(long source, int catalogID, int count)
    {
        if (collectionEventManager.hasListener(source))
        {
            // catalogID and count are copied into the event unchanged.
            collectionEventManager.fire(source, new CollectionContentChangedEventObject(catalogID, count));
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT))
        {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, new CollectionContentChangedEventObject(catalogID, count), MultiItemCollection.getInstance1(source));
        }
    }

    /**
     * Unlike the other fire methods, this one builds a single event object before checking for
     * listeners and hands the same instance to both groups.
     */
    private static void fireCollectionSortingChanged(long source, int catalogID, boolean isSortedByField, int freeSortDirection, GUID[] sortedFields, int[] sortDirections)
    {
        // The sorted field and direction arrays are passed into the event as received.
        CollectionSortingChangedEventObject<MultiItemCollection> event = new CollectionSortingChangedEventObject<MultiItemCollection>(catalogID, isSortedByField, freeSortDirection, sortedFields, sortDirections);
        if (collectionEventManager.hasListener(source))
        {
            collectionEventManager.fire(source, event);
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT))
        {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, event, MultiItemCollection.getInstance1(source));
        }
    }

    private static void fireCollectionCatalogAdded(long source, int catalogID)
    {
        if (collectionEventManager.hasListener(source))
        {
            collectionEventManager.fire(source, new CollectionCatalogEventObject(catalogID, CollectionCatalogEventObject.Type.ADDED));
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT))
        {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, new CollectionCatalogEventObject(catalogID, CollectionCatalogEventObject.Type.ADDED), MultiItemCollection.getInstance1(source));
        }
    }

    /**
     * Differs from fireCollectionCatalogAdded only in the Type value given to each event.
     */
    private static void fireCollectionCatalogRemoved(long source, int catalogID)
    {
        if (collectionEventManager.hasListener(source))
        {
            collectionEventManager.fire(source, new CollectionCatalogEventObject(catalogID, CollectionCatalogEventObject.Type.REMOVED));
        }
        if (collectionEventManager.hasListener(GLOBAL_EVENT_SOURCE_CONSTANT))
        {
            collectionEventManager.fire(GLOBAL_EVENT_SOURCE_CONSTANT, new CollectionCatalogEventObject(catalogID, CollectionCatalogEventObject.Type.REMOVED), MultiItemCollection.getInstance1(source));
        }
    }

    //------------------------------------------------------------------------------------------------------------
    // END EVENT HANDLERS
    //------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals( Object o )
    {
        // Checks identity first, then an exact class match, so a subclass instance never equals a
        // MultiItemCollection even when it shares the handle.
        if ( this == o )
            return true;

        if ( o == null || getClass() != o.getClass() )
            return false;

        MultiItemCollection that = (MultiItemCollection) o;
        // Equality rests on the native handle alone; tableName and the cached session play no
        // part.
        return m_native == that.m_native;
    }

    @Override
    public int hashCode()
    {
        // Folds the upper 32 bits into the lower ones, so equal handles give equal hashes, as
        // equals requires. For example, handle 0x100000002 XOR its shifted value 0x1 gives
        // 0x100000003, which casts to 3.
        return (int) (m_native ^ (m_native >> 32));
    }

    @Override
    protected void finalize()
    {
        // The native release runs before the superclass finalizer.
        this.finalizeNative1();

        // Call parent's finalize.
        try {
            // Any Throwable from the superclass finalize is caught and dropped, so this method
            // never throws.
            super.finalize();
        }
        catch ( Throwable t ) {}
    }

    private native void finalizeNative1();
}
