package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Records;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.eventmanager.Event;
import com.norridex.cumulus.eventmanager.EventManager;
import com.norridex.cumulus.eventmanager.Listener;
import com.norridex.cumulus.eventmanager.RecordCollectionListenerWrapper;
import com.norridex.cumulus.eventmanager.RecordListenerWrapper;
import com.norridex.cumulus.eventmanager.SelectionListenerWrapper;
import com.norridex.cumulus.ui.event.RecordCollectionEvent;
import com.norridex.cumulus.ui.event.RecordCollectionListener;
import com.norridex.cumulus.ui.event.RecordEvent;
import com.norridex.cumulus.ui.event.RecordListener;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;
import com.norridex.cumulus.ui.event.ShowThumbnailHandler;

import java.io.File;
import java.util.List;

/**
 * This is a wrapper around the record collection window in Cumulus.
 * An object of this type can be used as an argument to various event
 * listeners. There is no way to create a new record collection in memory.
 * 
 */
public class RecordCollection {
	/**
	 * Every instance owns its own event manager, so listeners added to one RecordCollection never
	 * hear events fired on another, even when equals reports the two as the same window.
	 */
	private EventManager m_eventManager = new EventManager();
	/**
	 * Set only by the private constructor; no Java code in this class reads or changes it
	 * afterwards.
	 */
	private int m_native = 0;
	private int m_type = 1;
	
	// Wrapper classes used as keys in the event manager, loaded lazily by name.
	static Class selectionListenerWrapperClass;
	static Class recordListenerWrapperClass;
	static Class recordCollectionListenerWrapperClass;
	
	// only called in JNI code
	@SuppressWarnings("unused")
	private RecordCollection(int attNative) {
		// Native code creates every instance, and there is no public constructor. A
		// RecordCollection therefore always carries the value handed over in attNative.
		m_native = attNative;
	}
    
	/**
	 * We don't need to explicitly call this method, but it makes sure that 
	 * memory on the native side is properly dealloced.
	 */
	protected void finalize() {
		// finalizeNative runs outside the try, so if it throws, super.finalize is skipped. Only
		// Throwables from super.finalize are swallowed.
		finalizeNative();
		try {
            super.finalize();
		} catch (Throwable e) {
			// ignored
		}
	}

	private native void finalizeNative();

	/**
	 * Returns the ID of the record collection window.
	 * 
	 * @return The ID of this record collection.
	 */
	private native int getID();

	/**
    * Tests two record collection objects for identity.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// This is an exact class match, not instanceof, so an object of a subclass is never equal
		// to a plain RecordCollection and equals stays symmetric.
		if (obj == null || obj.getClass() != getClass())
			return false;
		// The native comparison decides whether both objects stand for the same window. hashCode
		// is native too and must agree with it for objects used as map or set keys.
		return isEqual((RecordCollection)obj);
	}
	
	private native boolean isEqual(RecordCollection attRecordCollection);

	/**
    * Returns a hash code for that object.
	 * 
    * @return The hash code of that object.
	 */
	public native int hashCode();

	/**
	 * Returns the parent object of this record collection.
	 */
	public native Object getParent();

	/**
	 * Returns the server of this record collection.
	 */
	public native Server getServer();

	/**
	 * Returns the Cumulus session of this record collection.
	 */
	public native CumulusSession getCumulusSession();

	/**
	 * Returns the number of catalogs in this record collection.
	 */
	public native int countCatalogs();

	/**
	 * Returns the catalog at the given index.
	 */
	public native Catalog getCatalog(int attIndex);

	/**
	 * Returns the number of records in this record collection.
	 */
	public native int countRecords();
    
	/**
	 * Returns a catalog collection object that groups the records from the
	 * requested catalog. A user might have manually created a catalog group
	 * in this record collection, where several different catalogs are
	 * represented with a single object. In this case, calling 
	 * {@link #getCatalogCollection(int)} with an index for any of the catalogs
	 * will return CatalogCollection object that represents the whole group
	 * that this catalog belongs to.
	 * 
	 * @param catalogID The catalog to retrieve the CatalogCollection object
	 * for.
	 * @return The requested object. Null if the catalog is not in this record
	 * collection.
	 * 
	 * @see #getCatalogCollection(int) for more information.
	 */
	public native CatalogCollection getCatalogCollectionByCatalogID(int catalogID);
	
	/**
    * Gets the CatalogCollection object for a given index. 
	 * 
    * Catalog indexes are zero based.
	 */
	public native CatalogCollection getCatalogCollection(int attIndex);

	/**
    * Get an array with the names of all the catalogs in this record collection.
	 */
	public native String[] getCatalogNames();

	/**
	 * Returns an array with all the catalogs of this record collection.
	 */
	public native int[] getCatalogIDs();

	/**
	 * Gets the record at the given position in this collection (zero based).
	 * 
	 * @param attIndex The index of the record to retrieve.
	 * @return An object representing the record.
	 */
	public native Record getRecord(int attIndex);
	
	/**
	 * Gets the requested record.
    * 
    * This method, however, requires a catalog ID to speed the retrieval of the record.
	 * 
	 * @param catalogID
	 * @param recordID
	 * @return An object representing the record.
	 */
	public Record getRecord(int catalogID, int recordID) {
		// The argument order here is catalogID first, while containsRecordByID, addRecord and
		// removeRecord all take recordID first.
		return getRecord1(catalogID, recordID);
	}

	private native Record getRecord1(int catalogID, int recordID);
	
	/**
	 * Tests if a record is contained in this record collection.
	 */
	public native boolean containsRecordByID(int recordID, int catalogID);

	/**
	 * Adds a record to this record collection.
	 */
	public native void addRecord(int recordID, int catalogID);

	/**
	 * Same order as addRecord: record ID first, then catalog ID.
	 */
	public native void removeRecord(int recordID, int catalogID);

	/**
	 * Returns the catalog to which a record belongs.
	 * 
	 * @param recordID The ID of the record to return the catalog of.
	 * @return The ID of the catalog or 0 if not found.
	 */
	public native int getRecordCatalogID(int recordID);
	
	/**
	 * Gets the record set for a given catalog index. 
    * 
    * Catalog indexes are zero based.
     * 
	 * @param attIndex The requested index.
     * 
     * @return The requested collection of records.
	 */
	public native Records getRecords(int attIndex);

	/**
	 * Gets the record set for the given catalog.
	 * 
	 * @param catalogID The ID of the catalog to get the records of.
    * 
    * @return The requested records. Null if not found.
    *
    * @see #getRecords(int)
	 */
	public native Records getRecordsByCatalogID(int catalogID);
	
	public native RecordCollection getSelectedRecords();
	
	/**
	 * Returns the collection that belongs to the currently selected category in
	 * this record collection. If there is no current category, null is
	 * returned.
    * 
    * @return The requested category collection or null if not found.
	 */
	public native CategoryCollection getCurrentCategoryCollection();

	/**
    * Gets the category collection given the name. 
	 * 
	 * @see #getCategoryCollection(int) for a more general description.
     * 
	 * @param attName The name of the requested category collection.
	 */
	public CategoryCollection getCategoryCollection(String attName) {
		return getCategoryCollection2(attName);
	}
	
	private native CategoryCollection getCategoryCollection2(String attName);
	
	/**
	 * Returns the number of category collections in this record collection.
    * 
    * @return The number of category collections.
	 */
	public native int countCategoryCollections();
	
   /**
    * Gets the category collection given the index. 
    * 
    * Category collection indexes are zero based. This method is the
    * corresponding equivalent of {@link #getCategoryCollection(String)} that accepts the 
    * name of the requested category.
    * 
    * @param attIndex The index of the requested category collection.
    * 
    * @return The requested category collection.
	 */
	public CategoryCollection getCategoryCollection(int attIndex) {
		return getCategoryCollection1(attIndex);
	}
	
  private native CategoryCollection getCategoryCollection1(int attIndex);

	/**
	 * Returns the names of the category collections in this record collection.
    * 
    * @return An array of Strings with the names of all the category collections.
	 */
	public native String[] getCategoryCollectionNames();

	/**
	 * Returns the context menu for this record collection.
    * 
    * @return The context menu for this record collection.
	 */
	public native Menu getContextMenu();
	
	/**
	 * Adds a catalog collection to this record collection. If the catalog 
    * collection is already part of the record collection, this has no 
    * effect.
	 * 
	 */
	public native void addCatalogCollection(CatalogCollection attCollection);

	/**
	 * Adds a catalog collection to this record collection. If the catalog 
    * collection is already part of the record collection, this has no effect.
     * 
     * @param collection A File representing the location of the requested 
    * catalog collection.
	 */
	public void addCatalogCollection(File collection) {
		// The native side receives an absolute path, so a relative File is first resolved against
		// the JVM working directory. A null File throws NullPointerException before any native
		// call.
		addCatalogCollection1(collection.getAbsolutePath());
	}

	private native void addCatalogCollection1(String collection);

	/**
	 * Removes a catalog collection from this record collection. 
	 * 
	 * The catalog collection object is identified by the value returned from 
    * the {@link CatalogCollection#getID()} method of that object.
	 * 
	 * @see #removeCatalogCollectionByCatalogID(int) for information about 
     * removing catalogs by catalog ID.
	 */
	public native void removeCatalogCollection(CatalogCollection attCollection);
	
	/**
	 * Removes a catalog from this record collection. 
	 * 
	 * The catalog collection object is identified by the ID of one of the 
	 * catalogs it contains.
	 * 
	 * @see #removeCatalogCollection(CatalogCollection) for information about 
    * how the catalog is identified.
	 */
	public native void removeCatalogCollectionByCatalogID(int catalogID);
	
	/**
	 * Returns the field used for sorting the records in this record collection.
	 * If several catalogs are represented by this record collection, it is
	 * possible that the records use more than one sort field. In this case, the
	 * main document sort field is returned.
    * 
    * @return The sort field used for sorting the records in this record collection.
	 */
	public native GUID getSorting();
	
	/**
	 * Sets the sort field for all records in this record collection. If the
    * record collection consists of more than one catalog, then this will set
    * the sort field for <em>all</em> catalogs in the collection.
    * 
    * @param sorting The GUID of the field to sort the records by.
	 */
	public native void setSorting(GUID sorting);
	
	/**
    * Returns the sort direction (ascending/descending).
    * 
    * @return ascending: {@link VC#kListSortOrderAscending}, descending:
    *  {@link VC#kListSortOrderDescending}
	 */
	public native int getSortDirection();
	
	/**
	 * Sets the sort order for this record collection. 
    * 
    * If the record collection consists of more than one catalog, then this 
    * will set the sort field for <em>all</em> catalogs in the collection.
    * 
    * @param dir {@link VC#kListSortOrderAscending} for ascending order,
    * {@link VC#kListSortOrderDescending} for descending.
	 */
	public native void setSortDirection(int dir);
	
	/**
	 * Executes a query and returns the number of matching records. 
    * 
    * This method does not affect the current record collection and also does 
    * not select the found records.
    * 
    * @param query The Cumulus text query.
    * @param flags Flags specifying what is searched. Select one of
    * {@link VC#kFindCurrentCollectionAndCategory}, 
    *        {@link VC#kFindCurrentCollectionAllCategories},
    *        {@link VC#kFindAllCurrentCollectionsWithCurrentCategory},
    *        {@link VC#kFindAllCurrentCollectionsAndCategories} or
    *        {@link VC#kFindAllCollectionsAndCategories} in the 
    * <code>flags</code> argument and add a bitwise OR any of the 
    * following flags:
    *        {@link VC#kFindIncludeSubCollectionsOfCurrentCatalogs},
    *        {@link VC#kFindIncludeSubCollectionsIfNoRootSubCollectionsFound},
    *        {@link VC#kFindIncludeSubCollectionsOfRootCollectionsFound},
    *        {@link VC#kFindIncludeAllSubCollections}.
    * 
    * @return The number of records found.
	 */
	public native int find(String query, int flags) throws CumulusException;

	/**
	 * Selects all records in the current record collection. A subsequent find 
    * operation will search within the subset of these records (if the 
    * corresponding flag is specified in the find operation).
	 */
	public native void findAll();

	/**
	 * Selects all categories in the current record collection. A subsequent 
    * find operation will search within the subset of these records (if the 
    * corresponding flag is specified in the find operation).
	 */
	public native void findAllCategories();

	/**
	 * Executes a query and returns the number of matching categories. 
    * 
    * This method does not affect the current category collection and does also 
    * not select the found categories.
	 * 
    * @param query The text query to search.
    * 
    * @param flags Flags specifying what is searched within the current catalog. Select one of {@link VC#kFindCurrentCollectionAndCategory}, ({@link VC#kFindCurrentCollectionAllCategories}, ({@link VC#kFindAllCurrentCollectionsWithCurrentCategory}), ({@link VC#kFindAllCurrentCollectionsAndCategories}) or  ({@link VC#kFindAllCollectionsAndCategories})
    * 
    * @return The number of categories found.
    * 
	 * @see #find(String, int)
	 */
	public native int findCategories(String query, int flags) throws CumulusException;
	
	/**
	 * Adds a listener that listens for modifications to the current record
    * selection. Those modifications include any changes in the source
	 * catalog(s) where this selection resides. For example, a record contained
	 * in this record collection was modified and therefore changed the selection.
	 * This fires a selectionChanged event for modification even if the selection
	 * doesn't actually change.
    * 
    * @param attListener The object that gets notified about changes.
	 */
	public void addSelectionListener(SelectionListener attListener) {
		// A null listener is ignored without notice. The wrapper class is looked up by name on
		// first use and cached in the static field. Every selection method uses the same name, so
		// adding, removing, listing and firing all share one key.
		if (attListener != null)
			m_eventManager.addListener((selectionListenerWrapperClass == null) ? (selectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : 
					selectionListenerWrapperClass, new SelectionListenerWrapper(attListener));
	}
	
	/**
	 * Removes a listener listening for selection events.
    * 
    * @param attListener The listener to remove.
	 */
	public void removeSelectionListener(SelectionListener attListener) {
		// There is no null check here, so a null listener is wrapped and passed on. Because a new
		// wrapper is built, the registered entry is found only if the event manager matches
		// wrappers by the listener they hold rather than by reference.
		m_eventManager.removeListener((selectionListenerWrapperClass == null) ? (selectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : 
				selectionListenerWrapperClass, new SelectionListenerWrapper(attListener));
	}

	/**
	 * Returns the registered listeners.
    * 
    * @return An array containing registered SelectionListener objects
	 */
	public SelectionListener[] getSelectionListeners() {
		// The event manager stores wrappers, and each one is unwrapped back to the listener
		// originally passed in. An empty list gives an empty array, never null.
		List listeners = m_eventManager.getListeners((selectionListenerWrapperClass == null) ? (selectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : selectionListenerWrapperClass);
		SelectionListener result[] = new SelectionListener[listeners.size()];
		for (int i=0; i<listeners.size(); i++)
			result[i] = (SelectionListener)((Listener)listeners.get(i)).getListener();
		return result;
	}
	
	/**
	 * Fires a selectionChanged event, also if the actual selection doesn't
    * change.
	 */
	protected void fireSelectionChanged() {
		// The collection itself is passed as both constructor arguments, and the event is queued
		// with code 0 under the selection key.
		SelectionEvent event = new SelectionEvent(this, this);
		m_eventManager.addEvent((selectionListenerWrapperClass == null) ? (selectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : 
				selectionListenerWrapperClass, new Event(event, SelectionListenerWrapper.kEventSelectionChanged));
	}

  
   /**
	 * Adds a listener that listens for modifications to the records inside
	 * this record collection.
    * 
    * @param listener The object listening for changes.
	 */
	public void addRecordListener(RecordListener listener) {
		if (listener != null)
			m_eventManager.addListener((recordListenerWrapperClass == null) ? (recordListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordListenerWrapper")) : 
					recordListenerWrapperClass, new RecordListenerWrapper(listener));
	}
	
	/**
	 * Removes a listener listening for record events.
    * 
    * @param listener The object to remove.
	 */
	public void removeRecordListener(RecordListener listener) {
		m_eventManager.removeListener((recordListenerWrapperClass == null) ? (recordListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordListenerWrapper")) : 
				recordListenerWrapperClass, new RecordListenerWrapper(listener));
	}

	/**
	 * Returns the registered listeners.
    * 
    * @return An array containing registered RecordListener objects
	 */
	public RecordListener[] getRecordListeners() {
		List listeners = m_eventManager.getListeners((recordListenerWrapperClass == null) ? (recordListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordListenerWrapper")) : recordListenerWrapperClass);
		RecordListener result[] = new RecordListener[listeners.size()];
		for (int i=0; i<listeners.size(); i++)
			result[i] = (RecordListener)((Listener)listeners.get(i)).getListener();
		return result;
	}

	protected void fireRecordModified(int recordID, int catalogID) {
		// RecordEvent takes catalogID before recordID, the reverse of this method's parameters, so
		// swapping them would silently mix up the two IDs. The same order is used in
		// fireRecordDeleted and fireRecordAdded.
		RecordEvent event = new RecordEvent(this, catalogID, recordID);
		// Code 2 marks a modification on the record key, while fireRecordDeleted uses 1 and
		// fireRecordAdded uses 0. Listeners can tell the three apart only while these codes stay
		// distinct.
		m_eventManager.addEvent((recordListenerWrapperClass == null) ? (recordListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordListenerWrapper")) : 
					recordListenerWrapperClass, new Event(event, RecordListenerWrapper.kEventRecordModified));
	}		
	
	protected void fireRecordDeleted(int recordID, int catalogID) {
		RecordEvent event = new RecordEvent(this, catalogID, recordID);
		m_eventManager.addEvent((recordListenerWrapperClass == null) ? (recordListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordListenerWrapper")) : 
					recordListenerWrapperClass, new Event(event, RecordListenerWrapper.kEventRecordDeleted));
	}
	
	protected void fireRecordAdded(int recordID, int catalogID) {
		RecordEvent event = new RecordEvent(this, catalogID, recordID);
		m_eventManager.addEvent((recordListenerWrapperClass == null) ? (recordListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordListenerWrapper")) : 
					recordListenerWrapperClass, new Event(event, RecordListenerWrapper.kEventRecordAdded));
	}

	/**
	 * Adds a listener that listens for events fired by the record collection.
    * 
    * @param listener The object listening to events fired by the record collection.
	 */
	public void addRecordCollectionListener(RecordCollectionListener listener) {
		if (listener != null)
			m_eventManager.addListener((recordCollectionListenerWrapperClass == null) ? (recordCollectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordCollectionListenerWrapper")) : 
					recordCollectionListenerWrapperClass, new RecordCollectionListenerWrapper(listener));
	}
	
	/**
	 * Removes a listener listening for record collection events.
    * 
    * @param listener The listener to remove.
	 */
	public void removeRecordCollectionListener(RecordCollectionListener listener) {
		m_eventManager.removeListener((recordCollectionListenerWrapperClass == null) ? (recordCollectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordCollectionListenerWrapper")) : 
				recordCollectionListenerWrapperClass, new RecordCollectionListenerWrapper(listener));
	}

	/**
	 * Returns the registered listeners.
    * 
    * @return An array containing registered RecordCollectionListener objects
	 */
	public RecordCollectionListener[] getRecordCollectionListeners() {
		List listeners = m_eventManager.getListeners((recordCollectionListenerWrapperClass == null) ? (recordCollectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordCollectionListenerWrapper")) : recordCollectionListenerWrapperClass);
		RecordCollectionListener result[] = new RecordCollectionListener[listeners.size()];
		for (int i=0; i<listeners.size(); i++)
			result[i] = (RecordCollectionListener)((Listener)listeners.get(i)).getListener();
		return result;
	}
	
	protected void fireThumbnailClicked(int recordID) {
		// Only the record ID travels with this event; no catalog ID is attached.
		RecordCollectionEvent event = new RecordCollectionEvent(this, recordID);
		// Code 0 here shares its value with fireRecordAdded and fireSelectionChanged, but each is
		// queued under a different wrapper key, so they do not collide.
		m_eventManager.addEvent((recordCollectionListenerWrapperClass == null) ? (recordCollectionListenerWrapperClass = RecordCollection.classForName("com.norridex.cumulus.eventmanager.RecordCollectionListenerWrapper")) : recordCollectionListenerWrapperClass, 
				new Event(event, RecordCollectionListenerWrapper.kEventThumbnailClicked));
	}

	private native void useCustomShowThumbnailHandler(boolean attUse);

	/**
	 * Custom thumbnail handlers are not supported; the handler is ignored.
    * 
    * @param handler The handler asked for a thumbnail image.
    * 
    * @return Always <code>null</code>.
	 */
	public ShowThumbnailHandler setShowThumbnailHandler(ShowThumbnailHandler handler) {
		// The handler is discarded and nothing is stored, so getShowThumbnailHandler keeps
		// returning null afterwards.
		return null;
	}
	
	/**
	 * Custom thumbnail handlers are not supported.
    * 
    * @return Always <code>null</code>.
	 */
	public ShowThumbnailHandler getShowThumbnailHandler() {
		return null;
	}
	
	protected Pack fireShowThumbnail(int recordID, Pack record) {
		// Always returns null; neither the record ID nor the pack is used.
		return null;
	}
	
	/**
	 * This Method returns the MultiCatalogCollection in a record collection
	 */  
	public native MultiCatalogCollection getMultiCatalogCollection();
	
	public native void showCategories(boolean fShow);

	public void exportRecords(File file, boolean utf8) throws CumulusException {
		 // Same path rule as addCatalogCollection(File): an absolute path, and
		 // NullPointerException for a null file. The utf8 flag is passed through unchanged.
		 exportRecordsToPath(file.getAbsolutePath(), utf8);
	}
	
	private native void exportRecordsToPath(String path, boolean utf8) throws CumulusException;

	public void importRecords(int catalogID, File file) throws CumulusException {
	   // The two-argument form passes a null template to the native import.
	   importRecordsFromPath(catalogID, file.getAbsolutePath(), null);
	}

	public void importRecords(int catalogID, File file, String template) throws CumulusException {
	   // The template string is passed through as given, including null.
	   importRecordsFromPath(catalogID, file.getAbsolutePath(), template);
	}
   
	private native void importRecordsFromPath(int catalogID, String path, String template) throws CumulusException;

	/**
	 * Clones this record collection.
    * 
	 * Creates another RecordCollection with identical properties as the 
    * current record collection. Be aware that the clone is not synchronized
    * with the current RecordCollection and is a copy at this moment.
    * 
    * @return A clone of the current record collection.
	 */
	public native RecordCollection cloneRecordCollection();

	/**
    * Select a given record by RecordID. 
    * 
    * RecordIDs found in a catalog collection are supported. It is currently 
    * not possible to support recordIDs from private or remote catalogs.
    * 
    * @param recordID The ID of the record to select.
	 */
	public native void selectRecord(int recordID);

	/**
    * Deselect a given record by RecordID. 
    * 
    * RecordIDs found in a catalog collection are supported. It is currently 
    * not possible to support recordIDs from private or remote catalogs.
    * 
    * @param recordID The ID of the record to deselect.
	 */
	public  native void deselectRecord(int recordID);

	/**
	 * Selects all records in this collection.
	 */
	public native void selectAll();

	/**
	 * DeSelects all records in this collection.
	 */
	public native void deselectAll();

	/**
    * Test is a given record is part of the current selection. 
    * 
    * RecordIDs found in a catalog collection are supported. It is currently 
    * not possible to support recordIDs from private or remote catalogs.
    * 
    * @param recordID The ID of the record to test for selection.
    * 
    * @return <code>true</code> if record is selected; <code>false</code> 
    * otherwise.
	 */
	public native boolean isRecordSelected(int recordID);
    
	/**
	* Save this record collection to the given file.
    * 
    * @throws CumulusException Thrown if saving record collection is not possible.
	 */
	public void save(File file) throws CumulusException {
		 // A relative file resolves against the working directory before saving, and a null file
		 // throws NullPointerException.
		 saveN(file.getAbsolutePath());
	}
	
	private native void saveN(String file) throws CumulusException;

	/**
    * Gets an int array with the IDs of all catalogs that have records in the selection.
    * 
    * @return An array with all catalogs with records in them.
	 */
	public int[] getSelectedRecordsCatalogIDs() {
		 return getSelectedRecordsCatalogIDsN();
	}
	
	private native int[] getSelectedRecordsCatalogIDsN();
   
	public void close() {
		 closeN();
	}
	
	private native void closeN();

	public native void finallyClose();
	
	public String getCurrentRecordViewSet() {
 		 return getCurrentRecordViewSet1();
	}

	private native String getCurrentRecordViewSet1();

	public RecordCollection getParentRecordCollection() {
 		 return getParentRecordCollection1();
	}
	
	private native RecordCollection getParentRecordCollection1();

	public RecordCollection getSubRecordCollection() {
 		 return getSubRecordCollection1();
	}
	
	private native RecordCollection getSubRecordCollection1();

	public int countSelectedRecords() {
 		 return countSelectedRecords1();
	}
	
	private native int countSelectedRecords1();

	public String setRecordLiveFilter(String query) {
 		 return setRecordLiveFilter1(query);
	}

	private native String setRecordLiveFilter1(String query);

	static Class classForName(String name) {
		try {
			// Class.forName also initializes the named class the first time it is looked up.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked exception becomes an Error so the inline lookups in the listener methods
			// need no try/catch. A missing wrapper class surfaces as NoClassDefFoundError at the
			// first listener call that needs it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
