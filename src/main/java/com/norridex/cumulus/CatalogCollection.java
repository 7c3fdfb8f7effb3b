package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidParameterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Iterator;

/** The CatalogCollection class represents an open Catalog Collection file.
 */

public class CatalogCollection
{
	private int m_native=0;
	private CatalogCollection (int n) { m_native = n; }
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();
	public boolean equals(Object o) {
		if (this==o) return true;
		if (o==null || o.getClass()!=getClass()) return false;
		else return isEqual((CatalogCollection) o);
	}
	private native boolean isEqual(CatalogCollection cc);
	public native int hashCode();
	public native Object getParent();
	
	/** Get the CumulusSession. */
	public native CumulusSession getCumulusSession();
	
	/** Close the CatalogCollection */
	public native void close();

	/**
	 * Filled by getCatalog and kept after the first non-null result.
	 */
	private Catalog catalog = null;
	
	/**
	 * Copy-on-write: add and remove build a new array instead of editing in place. null is the
	 * single state for no listeners and no native progress registration.
	 */
	private CatalogingEventListener[] m_eventListeners = null;
	
	/** add a new CatalogingEventListener to the CatalogCollection */
	public synchronized void addCatalogingEventListener(CatalogingEventListener listener) {
		// Native progress registration happens once, when the first listener arrives. Later adds
		// only grow the array. Duplicates are not checked, so a listener added twice is notified
		// twice.
		if (m_eventListeners == null) {
			m_eventListeners = new CatalogingEventListener[] {listener};
			registerForCatalogingProgress();
		}
		else {
			int i = m_eventListeners.length;
			// Example: 2 listeners become a new array of 3, with the new one at index 2.
			CatalogingEventListener[] tmp = new CatalogingEventListener[i+1];
			System.arraycopy(m_eventListeners, 0, tmp, 0, i);
			tmp[i] = listener;
			m_eventListeners = tmp;
		}
	}

	/** remove the CatalogingEventListener from the CatalogCollection */
	public synchronized void removeCatalogingEventListener(CatalogingEventListener listener) {
		if (m_eventListeners == null)
			return;
		// Searches from the end and compares by identity, not equals. Each call removes one entry,
		// the most recently added copy of a duplicated listener.
		for (int i = m_eventListeners.length - 1; i >= 0; i--) {
			if (m_eventListeners[i] == listener) {
				// Example: for length 3, removing index 1 copies index 0, then index 2 into slot
				// 1, giving length 2.
				CatalogingEventListener[] tmp = new CatalogingEventListener[m_eventListeners.length - 1];
				if (i > 0)
					System.arraycopy(m_eventListeners, 0, tmp, 0, i);
				if (i < tmp.length)
					System.arraycopy(m_eventListeners, i+1, tmp, i, tmp.length - i);
				// An emptied array is stored as null, so add and the fire methods only ever test
				// for null.
				m_eventListeners = tmp.length == 0 ? null : tmp;
				break;
			}
		}
		// Unregisters only once the last listener is gone. A call with an unknown listener leaves
		// registration unchanged.
		if (m_eventListeners == null)
			unregisterForCatalogingProgress();
	}

	/** fire Catalog Event  */
	private synchronized void fireCatalogingEventAssetAdded(String assetName, int recordID) {
		if (m_eventListeners == null)
			return;
		// Iterates from the end, so the listener added last is told first. The lock is held while
		// listeners run.
		for (int i = m_eventListeners.length - 1; i >= 0; i--) {
			m_eventListeners[i].assetAdded(assetName, recordID);
		}
	}
	
	/** fire Catalog Event  */
	private synchronized void fireCatalogingEventAssetUpdated(String assetName, int recordID) {
		if (m_eventListeners == null)
			return;
		for (int i = m_eventListeners.length - 1; i >= 0; i--) {
			m_eventListeners[i].assetUpdated(assetName, recordID);
		}
	}
	
	/** fire Catalog Event  */
	private synchronized void fireCatalogingEventAssetIgnored(String assetName) {
		if (m_eventListeners == null)
			return;
		for (int i = m_eventListeners.length - 1; i >= 0; i--) {
			m_eventListeners[i].assetIgnored(assetName);
		}
	}
	
	/** fire Catalog Event  */
	private synchronized void fireCatalogingEventAssetFailed(String assetName, String sErrorMessage) {
		if (m_eventListeners == null)
			return;
		for (int i = m_eventListeners.length - 1; i >= 0; i--) {
			m_eventListeners[i].assetFailed(assetName, sErrorMessage);
		}
	}
	
	/** Test if the CatalogCollection contains a record with the given id.
	 */
	
	public native boolean containsRecordByID(int id);

	/** Add the given record to this catalog,
	 * even if the record is stored in another Catalog.
	 */
	public native void addRecord(Record record) throws CumulusException;
	
	/** If the catalog contains a record with the given ID then no operation will be performed. Only if the given ID is not yet contained in this catalog will the record be added,
	 */
	
	public native void addRecordByID(int id) throws CumulusException;
	
	/** This is nearly the same as addRecordByID with an array of IDs with a return of the recordcount which will be added.
	 * @return the count of added Records
	 */
	
	public native int addRecordsByID(int[] ids) throws CumulusException;
	
	/** Get the Catalog that is used by this CatlogCollection
	 */
	
	public synchronized Catalog getCatalog() {
		// Lazy and synchronized. A null from the native side is not cached and is requested again
		// on the next call.
		if ( catalog == null ) {
			catalog = getCatalog1(); 
		}
		return catalog;
	}
	private native Catalog getCatalog1();

	/** Catalog the given asset.
	 */
	public void catalogAsset(Asset asset) throws CumulusException {
		// Defaults: empty AssetHandlingSet list, no permission template, cataloging flags 0.
		catalogAsset1(asset, "", null, 0);
	}
	
	/** Catalog the given collection of assets. */
	public void catalogAssets(Collection assets, String AHSList) throws CumulusException {
		catalogAssets(assets, AHSList, null);
	}
	
	/** Catalog the given collection of assets. */
	public void catalogAssets(Collection assets, String AHSList, String permissionTemplateName) throws CumulusException {
		catalogAssets(assets, AHSList, permissionTemplateName, 0);
	}
	
	/** Catalog the given collection of assets. */
	public void catalogAssets(Collection assets, String AHSList, String permissionTemplateName, int catalogingFlags) throws CumulusException {
		// Null or empty input returns without calling the native side.
		if (assets==null || assets.size()<=0) return;
		Asset[] assetArray = new Asset[assets.size()];
		int i=0;
		Iterator it = assets.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			// One non-Asset element aborts the whole call before anything is cataloged. Its
			// toString text appears in the message.
			if (!(o instanceof Asset))
			{
				throw new InvalidParameterException(
					new StringBuffer().append("Given parameter is not an instanceof of com.norridex.cumulus.Asset: ").append(o).toString());
			}
			assetArray[i++] = (Asset) o;
		}

		// All assets go to the native side in a single call.
		catalogAssets1(assetArray, AHSList, permissionTemplateName, catalogingFlags);
	}

	private native void catalogAssets1(Asset[] assets, String AHSList, String permissionTemplateName, int catalogingFlags) throws CumulusException;


	/** Catalog the given asset. */

	public void catalogAsset(Asset asset, String AHSList, String permissionTemplateName) throws CumulusException {
		catalogAsset1(asset, AHSList, permissionTemplateName, 0);
	}
	
	/** Catalog the given asset
	 * @param catalogingFlags CATALOGING_FLAG_SKIP_FILTERS || CATALOGING_FLAG_SKIP_SUBASSETS
	 * @throws CumulusException
	 */

	public void catalogAsset(Asset asset, String AHSList, String permissionTemplateName, int catalogingFlags) throws CumulusException {
		// catalogingFlags holds CATALOGING_FLAG_* bits that combine with bitwise OR; 1 | 2 = 3
		// skips both filters and subassets.
		catalogAsset1(asset, AHSList, permissionTemplateName, catalogingFlags);
	}

	private native void catalogAsset1(Asset asset, String AHSList, String permissionTemplateName, int catalogingFlags) throws CumulusException;

	/** Catalog the given asset, with the given AssetHandlingSet information. 
	 */
	public void catalogAsset(Asset asset, String AHSList) throws CumulusException {
		catalogAsset1(asset, AHSList, null, 0);
	}

	/** Catalog the given file or folder.
	 */
	public void catalogAsset(File fileOrFolder)throws CumulusException, FileNotFoundException {
		// The file must exist. It is then wrapped in an Asset on this collection's session.
		if (!fileOrFolder.exists()) throw new FileNotFoundException();
		catalogAsset1(new Asset(getCumulusSession(), fileOrFolder), "", null, 0);
		}
	
	/** Catalog the given file or folder, with AssetHandlingSet information.
	 */
	public void catalogAsset(File fileOrFolder, String AHSList) throws CumulusException, FileNotFoundException {
		if (!fileOrFolder.exists()) throw new FileNotFoundException();
		catalogAsset1(new Asset(getCumulusSession(), fileOrFolder), AHSList, null, 0);
		}
	
	/** Get the Categories of this CatalogCollection.
	 */
	
	public native Categories getCategories();
	
	/** Returns a category tree which contains all  root categories.
	 * Useful for retrieving the hierarchy of the categories. Released categories are not included
	 */
	
	public native Categories getCategoryTree();
	
	/** Get a category which contains all root categories. This category is not part of the Categories object(s).
	 * @return a category object which is not part of the Categories.
	 */
	
	public native Category getCatalogRootCategory();
	
	/** The search flags.
	 */

	public static final int SEARCH_FLAG_CATEGORIES_EXACT = 0;
	
	/**
	 * Search flags are distinct bits and combine with bitwise OR; for example ABOVE | BELOW = 3.
	 * EXACT is 0, meaning no bit is set.
	 */
	public static final int SEARCH_FLAG_CATEGORIES_ABOVE = 1;
	
	public static final int SEARCH_FLAG_CATEGORIES_BELOW = 2;
	
	public static final int SEARCH_FLAG_CATEGORIES_RESOLVE_RELATED = 4;
	
	public static final int SEARCH_FLAG_CATEGORIES_MATCH_ONE = 8;
	
	/** Find the records matching the given query, using the given search flags. */
	public native int find(String query, int searchFlags) throws CumulusException;
	
	/** Catalog collection cataloging flags default */
	public final static int CATALOGING_FLAGS_DEFAULT = 0;
	
	/** Catalog collection cataloging flags skip filters */
	public final static int CATALOGING_FLAG_SKIP_FILTERS = 1;

	/** Catalog collection cataloging flags skip subassets*/	
	public final static int CATALOGING_FLAG_SKIP_SUBASSETS = 2;
	
	/** Replace the CatalogCollection with all Records where the catalog is queried to.
	 */
	
	public native void findAll();
	
	/** Replace the CatalogCollection with all Records where the catalog is queried to, using the Asset
	 * for AFP match and ordering the records by score (most relevant first).
	 * @param asset
	 */
	public native void findAsset(Asset asset);
	
	/** Replace the Categories in the CatalogCollection with all Categories of the original catalog.
	 */
	
	public native void findAllCategories();
	
	/** Replaces the categories in this catalog to match the given query (first parameter).
	 * The query uses standard boolean operators AND OR NOT, i.e.
	 * - word query
	 * - (word & word2) query
	 * - field:"query string"
	 * @return the number of matching Categories
	 */
	public native int findCategories(String query, int searchFlags) throws CumulusException;
	
	/** Search for the given query.
	 * @return a set of matching Category IDs as int[]
	 */
	public int[] findCategoryIDs(String query, int searchFlags) throws CumulusException {
		return findCategoryIDs1(query, searchFlags);
	}
	private native int[] findCategoryIDs1(String query, int searchFlags) throws CumulusException;
	
	/** find Matching Records   
	 * Sets the CatalogCollection to Match to the given set
	 */
	
	public void findMatchingRecords(int[] ids) throws CumulusException {
		// Uses mode 0 and drops the count returned by the native overload.
		findMatchingRecords(ids, 0);
	}

	/** find Matching Records   
	 * Sets the CatalogCollection to Match to the given set
	 */
	public native int findMatchingRecords(int[] ids, int mode) throws CumulusException;
	
	/** find Matching Records
	 * Sets the CatalogCollection to Match to the given set
	 */
	public int findMatchingRecords(int [] ids, int mode, int flags) throws CumulusException {
		return findMatchingRecords1(ids, mode, flags);
	}
	private native int findMatchingRecords1(int [] ids, int mode, int flags) throws CumulusException; 
	
	
	/** Get the ID of this Catalog.
	 * @return the ID of the Catalog.
	 */
	public native int getID();
	
	/** Import the categories from the given filename.
	 */
	public native void importCategories(String filename) throws CumulusException;
	
	/** Import the records from the given filename.
	 */
	public void importRecords(String filename) throws CumulusException {
		importRecords(filename, null);
	}
	
	/** Import the records from the given filename, with the given options.
	 * Options may include
	 * - "Import Categories"
	 * - "Ignore new categories"
	 * - "Ignore new fields"
	 * @param optionFlags
	 */
	public native void importRecords(String filename, String optionFlags) throws CumulusException;	
	
	/** Move the record to a new position.
	 * The first record having index 0
	 */

	public native void moveRecord(int fromIndex, int toIndex);
	
	/** Move the record with the given name to a new position.
	 */
	
	public void moveRecord(String recordName, int toIndex) throws CumulusException {
		moveRecord1(recordName, toIndex);
	}
	private native void moveRecord1(String recordName, int toIndex) throws CumulusException;
	
	/** Move the record with the record ID to a new position.
	 * DB Records start with sort order 0
	 */
	
	public native void moveRecordByID(int recordID, int toIndex) throws CumulusException;
	
	/** Clones this CatalogCollection into memory. This clone can be modified, and when it is
	 * saved. This is useful for multi-threaded client.
	 * @return a a copy of the original CatalogCollection
	 */
	
	public native CatalogCollection cloneCatalogCollection();
	
	/** Create a new CatalogCollection which is a copy of the original catalog,
	 * including Categories, Records, and the current position in the record list.
	 */
	
	public CatalogCollection newCatalogCollection() throws CumulusException {
		return newCatalogCollectionAllRecords();
	}
	private native CatalogCollection newCatalogCollectionAllRecords() throws CumulusException;
	
	/** Create a new CatalogCollection which is a copy of the original catalog,
	 * but the list is empty.
	 */
	
	public CatalogCollection newEmptyCatalogCollection() throws CumulusException {
		// A null query gives a copy with an empty list.
		return newCatalogCollection(null);
	}
	
	/** Create a new  CatalogCollection and sets the collection to Matches the search query.
	 * The new CatalogCollection is a copy of the this CatalogCollection.
	 */
	
	public native CatalogCollection newCatalogCollection(String searchQuery) throws CumulusException;
	
	/** Remove the record.
	 */
	
	public native void removeRecord(int index);
	
	/** Remove the record with the given name.
	 */
	
	public void removeRecord(String recordName) throws CumulusException {
		removeRecord1(recordName);
	}
	private native void removeRecord1(String recordName) throws CumulusException;
	
	/** Remove the record with the given ID.
	 */
	
	public native void removeRecordByID(int id) throws CumulusException;
	
	/** Remove the category.
	 */
	
	public native void removeCategory(int index);
	
	/** Remove the category with the given name.
	 */
	
	public void removeCategory(String name) throws CumulusException {
		removeCategory1(name);
	}
	private native void removeCategory1(String name) throws CumulusException;
	
	/** Remove the category with the given ID.
	 */
	
	public native void removeCategoryByID(int id) throws CumulusException;
	
	/** Returns the direction of the sort. If this value is non-zero, the list is sorted in Descending order. 
	 * If the value is zero, then the list is sorted in Ascending order.
	 */
	
	public native int getSortDirection();
	
	/** Set the Sort Direction of the CatalogCollection If this value is non-zero, the list is sorted in Descending order.
	 *  If the value is zero, then the list is sorted in Ascending order.
	 */
	
	public native void setSortDirection(int sortDirection);
	
	/** Returns the current sorting order.
	 */
	
	public native String getSorting();
	
	/** Set the current sorting order of the CatalogCollection
	 */
	
	public native void setSorting(String sorting) throws CumulusException;
	
	/** Set the sort order by field index.
	 */
	
	public void setSorting(int index) {
		setSorting1(index);
	}
	private native void setSorting1(int index);
	
	/** Returns the GUID of the Record for the current sorting order. Must be one of the following
	 * Constants: SORTING_BY_DEFAULT_SORT_FIELD, SORTING_BY_RECORD_NUMBER, SORTING_BY_RECORD_ID or a custom sort order.
	 */
	
	public native GUID getSortingByID();
	
	/** Set the current sorting order of the CatalogCollection . Use SORTING_BY_DEFAULT_SORT_FIELD, SORTING_BY_RECORD_NUMBER, SORTING_BY_RECORD_ID or a custom sort order
	 */
	
	public native void setSortingByID(int sortingID) throws CumulusException;
	
	/** Sort by GUID - internal use only
	 */
	
	public void setSortingByID(GUID guid) {
		setSortingByID1(guid);
	}
	private native void setSortingByID1(GUID guid);
	
	/** Get the list of records in this Catalog.
	 */
	
	public native Records getRecords();
	
	/** Save the collection to the given file
	 */
	 
	public void save(File file) throws CumulusException {
		// The absolute path is resolved here, so a relative File is taken from the JVM working
		// directory.
		save1(file.getAbsolutePath());
	}
	private native void save1(String fileName) throws CumulusException;

	/**
	 * Called from the listener methods above when the listener array goes from null to one entry,
	 * and back to null.
	 */
	private native void registerForCatalogingProgress();
	private native void unregisterForCatalogingProgress();

	/**
	 * remove all records from the CatalogCollection
	 */
	public native void removeAllRecords();
}
