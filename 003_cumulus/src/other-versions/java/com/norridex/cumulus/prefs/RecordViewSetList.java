/*
 * Manages a list pack whose entries are record view set records, each identified by its name. Set
 * objects are built lazily and registered by name and position; a registry miss in
 * getRecordViewSet scans every entry and registers each one not yet registered. copy, rename and
 * delete call the matching PreferencesImpl method first, then change the list pack and the
 * registry. The Item overloads adapt these methods to ItemManager and reject any other item type.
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

public class RecordViewSetList extends ListPackManager implements ItemManager {

	/**
	 * Every path entry under this list maps to RecordViewSet, whatever its key.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return recordViewSetClass == null ? (recordViewSetClass = loadClass("com.norridex.cumulus.prefs.RecordViewSet")) : recordViewSetClass;
	}
	protected static boolean hasChildClasses() { return true; }

	static Class recordViewSetClass;

	protected RecordViewSetList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Both checks run before anything changes, so a null source or an empty name leaves
	 * preferences and the list untouched. If createRecordViewSet throws, nothing is appended
	 * either.
	 */
	public synchronized RecordViewSet copy(String newName, RecordViewSet copySource) throws CumulusException, InvalidNameException {

		if (copySource == null) throw new NullPointerException("source is null");
		if (Str.isEmpty(newName)) throw new InvalidNameException("Empty name not allowed.");

		preferences.createRecordViewSet(newName, isShared(), copySource);

		// create a deep copy of the record view set not just a reference
		JPack binary = new JPack(copySource.getPack().getData());
		// The path is built from the new name, not the source's, so the copy gets its own path.
		RecordViewSet newSet = new RecordViewSet(binary, saver, buildPath(path, RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(newName)), preferences, changeManager);
		// The copied pack still carries the source's name and default flag, so both are
		// overwritten here. Without this, two sets would share a name and could both be default.
		newSet.setName(newName);
		newSet.setIsDefault(false);

		// append returns the slot of the new entry, which register stores alongside the name so
		// later name lookups hit the registry.
		int pos = append(newSet.getPack());

		register(newName, pos, newSet);
		
		return newSet;
	}

	/**
	 * Clears the flag on every set found by name, then sets it on the target. For example, with A
	 * default and B not, setAsDefault(B) sets A and B to false, then B to true. The target's flag
	 * is set even if it is not in this list.
	 */
	public void setAsDefault(RecordViewSet newDefaultSet) {
		List names = getRecordViewSetNames();
		for (Iterator iterator = names.iterator(); iterator.hasNext();) {
			String s = (String) iterator.next();
			RecordViewSet unsetDefault = getRecordViewSet(s);
			unsetDefault.setIsDefault(false);
		}

		newDefaultSet.setIsDefault(true);
	}

	/**
	 * The slot is captured before the old entry is removed so the renamed set goes back into the
	 * same place. The remove uses oldName because the registry still holds the set under that key.
	 * The rename is only reported to preferences, and then applied locally, in that order.
	 */
	public synchronized void rename(String newName, RecordViewSet setToRename) throws CumulusException, InvalidNameException {
		String oldName = setToRename.getName();
		int pos = getPos(oldName);
		preferences.renameRecordViewSet(oldName, newName);
		setToRename.setName(newName);
		remove(oldName);
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);
	}

	/**
	 * Preferences is told first; the entry is then removed under the same name.
	 */
	public void delete(RecordViewSet setToDelete) throws CumulusException {
		preferences.deleteRecordViewSet(setToDelete.getName());
		remove(setToDelete.getName());
	}

	/**
	 * Builds a new list with one entry per stored item, in stored order. An item without a name
	 * contributes null.
	 */
	public List getRecordViewSetNames() {
		List result = new ArrayList();
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++) {
			JPack core = null;
			try {
				core = coreData.getPackageAt(i);
			} catch (JPack.NoSuchElementException e) {
				// ignore
			}
			result.add(RecordViewSet.readName(core));
		}
		return result;
	}

	/**
	 * A registry hit returns at once. Otherwise every unregistered entry is wrapped and registered
	 * at its index, and the first one whose name equals the requested name exactly
	 * (case-sensitive) is returned. For example, with entries [A, B] and nothing registered,
	 * asking for "B" registers A at 0 and B at 1 and returns B. Entries with an empty name are
	 * registered but never returned. If nothing matches, the result is null.
	 */
	public RecordViewSet getRecordViewSet(String name) {
		RecordViewSet recordViewSet = (RecordViewSet) getBaseManager(name);
		if (recordViewSet != null) {
			return recordViewSet;
		} else {
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					// ignore
				}
				String foundName = RecordViewSet.readName(core);
				if (!isRegistered(foundName)) {
					RecordViewSet recordViewSetTemp = new RecordViewSet(core, saver, buildPath(path, RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(foundName)), preferences, changeManager);
					register(foundName, i, recordViewSetTemp);
					if (recordViewSet == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
						recordViewSet = recordViewSetTemp;
					}
				}
			}
		}
		return recordViewSet;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// itemManager interface implementation
	public Item copy(String id, Item item) throws InvalidNameException, CumulusException {
		// instanceof is false for null, so a null item also ends in InvalidParameterException.
		if (item instanceof RecordViewSet) {
			RecordViewSet recordViewSet = (RecordViewSet) item;
			return copy(id, recordViewSet);
		} else {
			throw new InvalidParameterException("Given item is not of type RecordViewSet");
		}
	}

	public void delete(Item item) throws CumulusException {
		if (item instanceof RecordViewSet) {
			RecordViewSet recordViewSet = (RecordViewSet) item;
			delete(recordViewSet);
		} else {
			throw new InvalidParameterException("Given item is not of type RecordViewSet");
		}
	}

	/**
	 * The ID is the set name, so this is a name lookup and can return null.
	 */
	public Item getItem(String id) {
		return getRecordViewSet(id);
	}

	/**
	 * Returns a newly built list of names, which may contain null.
	 */
	public Collection getItemIDs() {
		return getRecordViewSetNames();
	}

	public void rename(String newID, Item item) throws InvalidNameException, CumulusException {
		if (item instanceof RecordViewSet) {
			RecordViewSet recordViewSet = (RecordViewSet) item;
			rename(newID, recordViewSet);
		} else {
			throw new InvalidParameterException("Given item is not of type RecordViewSet");
		}
	}

	public void setAsDefault(Item item) {
		// Same type check as copy, so only RecordViewSet items can become default.
		if (item instanceof RecordViewSet) {
			RecordViewSet recordViewSet = (RecordViewSet) item;
			setAsDefault(recordViewSet);
		} else {
			throw new InvalidParameterException("Given item is not of type RecordViewSet");
		}
	}

}
