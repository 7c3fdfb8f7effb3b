package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * A BaseManager implementation for RecordFilter Lists.
 */
public class RecordFilterList extends ListPackManager implements ItemManager {

	/**
	 * Container for list of String/Class pairs.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", RecordFilter.class, "Record Filter", true)
		};

	/**
	 * Constructs a new RecordFilterList
	 */
	protected RecordFilterList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Copies the given RecordFilter to a new record filter
	 * identified by a given name.
	 * @param newName name of new record filter
	 * @param copySource set to copy from
	 * @return copy
	 * @throws CumulusException in case of a server error
	 * @throws InvalidNameException In case the given name is null or already exists.
	 * @see #rename(String, RecordFilter)
	 */
	public synchronized RecordFilter copy(String newName, RecordFilter copySource) throws CumulusException, InvalidNameException {
		// Neither display names nor descriptions are carried over by this overload.
		return copy(newName, copySource, false, false);
	}
	
	/**
	 * Copies the given RecordFilter to a new record filter
	 * identified by a given name.
	 * @param newName name of new record filter
	 * @param copySource set to copy from
	 * @param copyDisplayNames whether or not to copy also the display names
	 * @param copyDescriptions whether or not to copy also the descriptions
	 * @return copy
	 * @throws CumulusException in case of a server error
	 * @throws InvalidNameException In case the given name is null or already exists.
	 * @see #rename(String, RecordFilter, boolean, boolean)
	 */
	public synchronized RecordFilter copy(String newName, RecordFilter copySource, boolean copyDisplayNames, boolean copyDescriptions) throws CumulusException, InvalidNameException {
		if (copySource == null) {
			throw new NullPointerException("source is null");
		}
		// The name is checked before the server call, so an empty name never creates a named set.
		if (Str.isEmpty(newName)) {
			throw new InvalidNameException("Empty name not allowed.");
		}
		// The server creates the set from the source pack first, and nothing is added to this list
		// until that call returns. A failure here leaves the list untouched.
		JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[11], newName, isShared(), copySource.getPack());
		RecordFilter newSet = new RecordFilter(binary, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(newName)), preferences, changeManager);
		// The copied pack still carries the source's name and default flag, so both are
		// overwritten. A copy is never the default.
		newSet.setName(newName);
		newSet.setIsDefault(false);
		if (!copyDisplayNames) {
			newSet.clearDisplayNames();
		}
		if (!copyDescriptions) {
			newSet.clearDescriptions();
		}
		// The index returned by append is the one registered, which keeps registry positions in
		// step with the pack list.
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);
		return newSet;
	}
	
	/**
	 * Import the record filter in the given JPack.
	 * @param data the record filter to import
	 * @param duplicatesMode defines what to do in case of duplicates
	 * @return the imported record filter
	 * @throws CumulusException in case of general errors
	 * @throws PermissionDeniedException if the current user is not an admin
	 */
	public synchronized RecordFilter importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
		// Permission is checked before any server call, so an import by a non-admin changes
		// nothing.
		if (!preferences.getCumulusSession().getUserContext().isAdmin()) {
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
		RecordFilter result = null;
		// This object only carries the imported name and pack to the server. On success it is
		// replaced by one built from the pack the server returns.
		RecordFilter newSet = new RecordFilter(data, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(data)), preferences, changeManager);
		// An imported set never becomes default, except under REPLACE when the set it replaces was
		// default.
		newSet.setIsDefault(false);
		try {
			JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[11], newSet.getName(), isShared(), newSet.getPack());
			result = new RecordFilter(serverResult, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(serverResult)), preferences, changeManager);
			int pos = append(result.getPack());
			register(result.getName(), pos, result);
		} catch( InvalidNameException ignored ) {
			// In case the name is duplicate -> will be caught in the loop.
			switch(duplicatesMode) {
			// Suffixes start at 1 and rise until the server accepts a name. With "Photos" and
			// "Photos 1" taken, the result is "Photos 2". Only InvalidNameException retries; any
			// other exception ends the import.
			case ADD_NUMBER: {
				boolean foundValidName = false;
				int nameSuffix = 1;
				// The base name is read once so suffixes do not pile up, as in "Photos 1 2".
				String baseName = newSet.getName();
				while(!foundValidName) {
					try {
						String newName = baseName + ' ' + (nameSuffix++);
						newSet.setName( newName );
						JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[11], newSet.getName(), isShared(), newSet.getPack());
						result = new RecordFilter(newSetPackage, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(newSetPackage)), preferences, changeManager);
						int pos = append(result.getPack());
						register(result.getName(), pos, result);
						foundValidName = true;
					} catch( InvalidNameException ignored2) {
						// Now keep iterating the loop and generate another name.
					}
				}
			} break;
			// REPLACE makes no createNamedSet call. The local entry is swapped and the list is
			// written out with save.
			case REPLACE: {
				RecordFilter existingSet = getRecordFilter(newSet.getName());
				// remember the default mode - even if we replace the set, we do not intend to change
				// the default field.
				if (existingSet.isDefault()) newSet.setIsDefault( true);
				// manual overwrite. Delete the oldSet and store newSet.
				remove(newSet.getName());
				// The replacement is appended, so it moves to the end of the list rather than
				// taking the old position.
				int pos = append(newSet.getPack());
				register(newSet.getName(), pos, newSet);
				save(true);
				result = newSet;
			} break;
			}
		}
		// Null when the name was a duplicate and the mode is neither ADD_NUMBER nor REPLACE.
		return result;
	}
	
	
	/**
	 * Renames the given record filter to newName.
	 * @param newName new name of record filter, null not allowed.
	 * @param setToRename set to rename
	 * @exception InvalidNameException If there is another set with the <code>newName</code> or the name is null.
	 * @exception CumulusException in case of a server error
	 * @see #copy(String, RecordFilter)
	 */
	public synchronized void rename(String newName, RecordFilter setToRename) throws CumulusException, InvalidNameException {
		// Display names and descriptions are dropped by this overload.
		rename(newName, setToRename, false, false);
	}
	
	/**
	 * Renames the given record filter to newName.
	 * @param newName new name of record filter, null not allowed.
	 * @param setToRename set to rename
	 * @param keepDisplayNames whether or not to keep the display names
	 * @param keepDescriptions whether or not to keep the descriptions
	 * @exception InvalidNameException If there is another set with the <code>newName</code> or the name is null.
	 * @exception CumulusException in case of a server error
	 * @see #copy(String, RecordFilter)
	 */
	public synchronized void rename(String newName, RecordFilter setToRename, boolean keepDisplayNames, boolean keepDescriptions) throws CumulusException, InvalidNameException {
		String oldName = setToRename.getName();
		// The position is read before remove so the renamed set goes back into the same slot.
		int pos = getPos(oldName);
		// The server rename runs first. If it throws, the local name, pack and registry are
		// unchanged.
		preferences.renameNamedSet(ServerSettings.dataKeys[11], oldName, newName);
		setToRename.setName(newName);
		if (!keepDisplayNames) setToRename.clearDisplayNames();
		if (!keepDescriptions) setToRename.clearDescriptions(); 
		remove(oldName);
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);
	}

	/**
	 * Deletes the given record filter.
	 * @param setToDelete Set to delete.
	 * @exception CumulusException in case of a server error
	 * @see #getRecordFilters()
	 */
	public void delete(RecordFilter setToDelete) throws CumulusException {
		// Server deletion comes first, so a server error leaves the local entry in place.
		preferences.deleteNamedSet(ServerSettings.dataKeys[11], setToDelete.getName());
		remove(setToDelete.getName());
	}

	/**
	 * Returns all available record filter names.
	 * Each names represents an individual RecordFilter that is known to the server.
	 * Names are Strings and can be used with #getRecordFilter(String) to get the
	 * actual objects. Be aware that only the server-side existence of the set is verified.
	 * Existence of the record filter is not guaranteed to be true when using the name 
	 * in calls to #getRecordFilter(String).
	 * @return record filter names
	 * @see #getRecordFilters()
	 */
	public List<String> getRecordFilterNames() {
		List<String> result = new ArrayList<String>();
		// One entry per pack in coreData, in stored order, so index i matches the pack position
		// used when registering.
		int maxSize = this.coreData.countItems();
		for (int i = 0; i < maxSize; i++) {
			JPack core = null;
			try {
				core = this.coreData.getPackageAt(i);
			} catch( JPack.NoSuchElementException ignored ) {}
			result.add(RecordFilter.readName(core));
		}
		return result;
	}
		
	/**
	 * Returns the available record filters.
	 * Each record filter represents an actual object that is known to be 
	 * present on the server. This provides an easy way to 
	 * iterate over the existing sets since each element can be used without 
	 * further calls to the server to verify set existence. 
	 * @return original list of record filters
	 * @see #getRecordFilter(String)
	 */
	@SuppressWarnings("unchecked")
	public List getRecordFilters() {
		// The first lookup of an unregistered name makes getRecordFilter register every filter, so
		// the rest of this loop is served from the cache.
		List<String> names = this.getRecordFilterNames();
		List<RecordFilter> result = new ArrayList<RecordFilter>(names.size());
		// this will register all record filter objects, so we simply 
		// grab them from the baseManager.
		for (String name : names) {
			result.add(this.getRecordFilter(name));
		}
		return result;
	}
	
	/**
	* <p> Returns the record filter object that is identified by the given name.
	* Each record filter represents an actual object that is known to be 
	* present on the server. If the given name does not exist,
	* this method returns null.
	*
	* <p> After the first invocation of this method, subsequent calls will return the same java objects.
	* @param name Record filter name
	* @return record filter object or null is self-verification has failed
	* @see #getRecordFilters()
    */
	public RecordFilter getRecordFilter(String name) {
		// Cached objects are returned directly, so repeat calls give the same instance.
		RecordFilter recordFilter = (RecordFilter) getBaseManager(name);
		
		if( recordFilter == null ) {
			// On a miss, every unregistered entry is built and registered at its index, not just
			// the requested one, so one scan fills the cache.
			int maxSize = this.coreData.countItems();
			
			for( int i = 0; i < maxSize; i++ ) {
				JPack core = null;
				try {
					core = this.coreData.getPackageAt(i);
				} catch( JPack.NoSuchElementException ignored ) {}
				String foundName = RecordFilter.readName(core);
				if( !isRegistered(foundName) ) {
					RecordFilter recordFilterTemp = new RecordFilter(core, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(foundName)), preferences, changeManager);
					this.register(foundName, i, recordFilterTemp);
					// Empty names never match; the first match wins.
					if( recordFilter == null && ! Str.isEmpty(foundName) && foundName.equals( name) ) {
						recordFilter = recordFilterTemp;
					}
				}
			}
		}
		return recordFilter;
	}
	
	/**
	 * Set the default flag for the given record filter and unset it for all others.
	 * @param newDefaultSet record filter that should be default.
	 */
	public void setAsDefault(RecordFilter newDefaultSet) {
		// All flags are cleared before the new one is set, so newDefaultSet ends up default even
		// when it is one of these names.
		List<String> names = this.getRecordFilterNames();
		for ( String name : names ) {
			RecordFilter unsetDefault = this.getRecordFilter(name);
			unsetDefault.setIsDefault( false );
		}
		
		newDefaultSet.setIsDefault(true);
	}

	@Override
	public Item copy(String id, Item item, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException {
		// The ItemManager adapters accept only RecordFilter items and reject any other type with
		// InvalidParameterException.
		if(!(item instanceof RecordFilter))
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		RecordFilter recordFilter = (RecordFilter) item;
		return copy(id, recordFilter, copyDisplayNames, copyDescriptions);
	}

	@Override
	public void delete(Item item) throws CumulusException {
		if(!(item instanceof RecordFilter))
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		RecordFilter recordFilter = (RecordFilter) item;
		delete(recordFilter);
	}

	@Override
	public Item getItem(String id) {
		return getRecordFilter(id);
	}

	@Override
	public Collection<String> getItemIDs() {
		return getRecordFilterNames();
	}

	@Override
	public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException {
		if(!(item instanceof RecordFilter))
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		RecordFilter recordFilter = (RecordFilter) item;
		rename(newID, recordFilter, keepDisplayNames, keepDescriptions);
	}

	@Override
	public void setAsDefault(Item item) {
		if(!(item instanceof RecordFilter))
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		RecordFilter recordFilter = (RecordFilter) item;
		setAsDefault(recordFilter);
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public int getItemType() {
		// Same key as the named-set calls above use, so the item type matches what the server
		// stores.
		return ServerSettings.dataKeys[11];
	}

	/********************************************************************************************
	*   The following methods are here to support dynamic construction of child objects.
	*   The use of statics precludes the assignment of child classes to individual objects,
	*   but allows you to create a parent without knowing what kind of child to create. Without
	*   these methods, dynamic creation would require monitoring of the reflected fields.
	*********************************************************************************************/
	/**
	 * This method supports dynamic construction of child preferences manager objects.
	 * Given the PathEntry identifying a child element, this method will return the proper class.
	 * This class must subclass BaseManager for subsequent construction to succeed.
	 * @param pathEntry  The PathEntry (including keyTag, Recordkey, and Record Index) to evaluate.
	 * @return           The class (if any) whose getXXX and setXXX methods correspond to the value.
	 */
	protected static Class getChildClass( PathEntry pathEntry ) {
		// Every child of this list is a RecordFilter once checkType passes.
		checkType(pathEntry);
		return RecordFilter.class;
	}

	/**
	 * This method indicates to the static getRegistry() methods
	 * that this class has child managers.
	 * @return  boolean indication of whether this object has child managers.
	 */
	protected static boolean hasChildClasses() {
		return true;
	}
}
