/*
 * Manages the stored list of record filters. Each entry is a record pack that is wrapped in a
 * RecordFilter on demand and registered under its name with its index. Copy, rename and delete
 * keep the preferences' named sets in step with this list. setAsDefault clears the default flag on
 * every listed filter before setting it on one. The Item-typed methods implement ItemManager by
 * checking the type and passing the call to the RecordFilter versions.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;

public class RecordFilterList extends ListPackManager implements ItemManager {
	// package
	protected RecordFilterList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}


	/**
	 * The checks run before anything is created: a null source throws NullPointerException, and a
	 * null or empty name throws InvalidNameException. The new named set is created from the
	 * source's pack, then named and marked non-default so the copy never becomes a second default.
	 * It is then appended and registered at its new index.
	 */
	public synchronized RecordFilter copy(String newName, RecordFilter copySource) throws CumulusException, InvalidNameException {
		if (copySource == null) {
			throw new NullPointerException("source is null"); //$NON-NLS-1$
		}
		if (Str.isEmpty(newName)) {
			throw new InvalidNameException("Empty name not allowed."); //$NON-NLS-1$
		}

		JPack binary = preferences.createNamedSet(ServerSettings.KEY_RECORD_FILTERS, newName, isShared(), copySource.getPack());
		RecordFilter newSet = new RecordFilter(binary, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(newName)), preferences, changeManager);
		newSet.setName(newName);
		newSet.setIsDefault(false);
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);
		return newSet;
	}


	public synchronized void rename(String newName, RecordFilter setToRename) throws CumulusException, InvalidNameException {
		String oldName = setToRename.getName();
		// The position is read under the old name before setName and remove run, since after them
		// the old name no longer finds the entry.
		int pos = getPos(oldName);
		preferences.renameNamedSet(ServerSettings.KEY_RECORD_FILTERS, oldName, newName);

		setToRename.setName(newName);
		remove(oldName);
		// Reinserting at the same index keeps the filter's place in the list order, and the
		// registration then uses the new name.
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);
	}


	public void delete(RecordFilter setToDelete) throws CumulusException {
		// The named set is deleted first, then the list entry under the same name.
		preferences.deleteNamedSet(ServerSettings.KEY_RECORD_FILTERS, setToDelete.getName());
		remove(setToDelete.getName());
	}


	public List getRecordFilterNames() {
		List result = new ArrayList();
		// Names come back in stored order, and an entry without a name contributes null.
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++) {
			JPack core = null;
			try {
				core = coreData.getPackageAt(i);
			}
			catch (JPack.NoSuchElementException e) {
			}
			result.add(RecordFilter.readName(core));
		}
		return result;
	}


	public List getRecordFilters() {
		List names = getRecordFilterNames();
		List result = new ArrayList(names.size());
		for (Iterator iterator = names.iterator(); iterator.hasNext();) {
			result.add(getRecordFilter((String)iterator.next()));
		}
		return result;
	}


	/**
	 * A cache miss scans the whole list and registers every entry not yet registered, so one miss
	 * loads all filters. The first entry whose name equals the requested name is returned, or null
	 * if none does, and an empty name never matches.
	 */
	public RecordFilter getRecordFilter(String name) {
		RecordFilter recordFilter = (RecordFilter)getBaseManager(name);
		if (recordFilter == null) {
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e) {
				}
				String foundName = RecordFilter.readName(core);
					if (!isRegistered(foundName)) {
					RecordFilter recordFilterTemp = new RecordFilter(core, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(foundName)), preferences, changeManager);
					register(foundName, i, recordFilterTemp);
					if ((recordFilter == null) && !Str.isEmpty(foundName) && foundName.equals(name)) {
						recordFilter = recordFilterTemp;
					}
				}
			}
		}
		return recordFilter;
	}


	public void setAsDefault( RecordFilter newDefaultSet ) {
		// Clears the flag on every listed filter first, so once the given filter is set it is the
		// only one of them marked default.
		List names = getRecordFilterNames();
		for (Iterator iterator = names.iterator(); iterator.hasNext();) {
			String s = (String)iterator.next();
			RecordFilter unsetDefault = getRecordFilter(s); // call get to force update on cache
			unsetDefault.setIsDefault(false);
		}
		newDefaultSet.setIsDefault(true);
	}

	// ItemManager interface
	public Item copy(final String id, final Item item) throws InvalidNameException, CumulusException {
		// Each ItemManager method accepts only a RecordFilter; any other item, including null,
		// throws InvalidParameterException.
		if (item instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter)item;
			return this.copy(id, recordFilter);
		}
		else {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
	}// RecordFilterList ::copy()

	public void delete(final Item item) throws CumulusException {
		if (item instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter)item;
			this.delete(recordFilter);
		}
		else {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
	}// RecordFilterList ::delete()

	public Item getItem(final String id) {
		return this.getRecordFilter(id);
	}// RecordFilterList ::getItem()

	public Collection getItemIDs() {
		return this.getRecordFilterNames();
	}// RecordFilterList ::getItemIDs()

	public void rename(final String newID, final Item item) throws InvalidNameException, CumulusException {
		if (item instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter)item;
			this.rename(newID, recordFilter);
		}
		else {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
	}// RecordFilterList ::rename()

	public void setAsDefault(final Item item) {
		if (item instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter)item;
			this.setAsDefault(recordFilter);
		}
		else {
			throw new InvalidParameterException("Given item is not of type RecordFilter");
		}
	}// RecordFilterList ::setAsDefault()

	/**
	 * Every child path entry maps to RecordFilter; the class is loaded on the first call and
	 * cached in recordFilterClass.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return (recordFilterClass == null) ? (recordFilterClass = loadClass("com.norridex.cumulus.prefs.RecordFilter")) : recordFilterClass;
	}

	protected static boolean hasChildClasses() {
	return true;
	}

   /**
    * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError.
    */
   static Class loadClass(String className) {
	   try {
		   return Class.forName(className);
	   }
	   catch (ClassNotFoundException e) {
		   throw new NoClassDefFoundError(e.getMessage());
	   }
   }

	static Class recordFilterClass;
}
