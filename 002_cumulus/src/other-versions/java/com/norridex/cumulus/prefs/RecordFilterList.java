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
 * Manages the individual RecordFilter objects of a list.
 */
public class RecordFilterList extends ListPackManager implements ItemManager {
	// ----- Static Fields -----

	/** RecordFilter Registry.
	 * <p>The child class is provided through the custom
	 * {@link #getChildClass} and {@link #hasChildClasses}
	 * implementations, together with getPKKeys() and getPKValues() on
	 * RecordFilter.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", RecordFilter.class, "Record Filter", true)
	};

	// ----- Instance Methods -----

	// Constructor

	/** Create a new RecordFilterList object.
	 * @param core the pack data
	 * @param saver the {@link Saver} for saving changes
	 * @param path the parent's path
	 * @param prefs the Preferences object
	 * @param chman the ChangeManager
	 */
	protected RecordFilterList(
		JPack core, Saver saver, String path,
		PreferencesImpl prefs, ChangeManager chman
	) {
		// The list pack and its path are handed to ListPackManager unchanged; entries are
		// RecordFilter packs located by name.
		super(core, saver, path, prefs, chman);
	} // end constructor

	// Meta Operations

	/** Copies the source and puts it into this manager with another name.
	 * <p>This includes creating a new set on the server.
	 * <p>The new set will be non-default.
	 *
	 * @param name the new name
	 * @param source the set to copy
	 * @return new RecordFilter
	 * @exception CumulusException if the new set can't be created on the server
	 * @exception InvalidNameException if the given name is not valid or empty
	 */
	public synchronized RecordFilter copy(String name, RecordFilter source)
	throws CumulusException, InvalidNameException {
		// validate
		if (source == null)
			throw new NullPointerException("source is null");
		// A null or empty name is rejected here, before any server call is made.
		if (Str.isEmpty(name))
			throw new InvalidNameException("Empty name not allowed.");

		// create on server
		JPack sourcePack = source.getPack();
		// The server set is created first, from the source's pack. If this throws, nothing is
		// appended or registered locally. The pack the server returns backs the new local object.
		JPack retVal = preferences.createNamedSet(
			ServerSettings.dataKeys[11],
			name, isShared(), sourcePack
		);

		// create local
		RecordFilter set = new RecordFilter(
			retVal, saver, buildPath(
				path,
				RecordFilter.getPKKeys(),
				RecordFilter.getPKValues(name)
			),
			preferences, changeManager
		);
		// These overwrite the name and default flag that came over from the source pack, so a copy
		// never takes over the source's default status.
		set.setName(name);
		set.setIsDefault(false);

		// The set is registered under the index returned by append, so the name lookup and the
		// list position stay in step.
		int pos = append(set.getPack());
		register(name, pos, set);

		return set;
	} // end copy

	/** Imports the set from the given JPack.
	 * When a set with the same name already exists,
	 * we implement the following duplicates policy:
	 * <ol>
	 * <li><b>ADD_NUMBER.</b> Append " x" to the name, where x is a sequential number beginning with 1.</li>
	 * <li><b>REPLACE.</b> Replace existing set and return the new one.</li>
	 * </ol>
	 *
	 * @param p the set data
	 * @param duplicatesMode the import duplicates mode
	 * @exception com.norridex.cumulus.exceptions.PermissionDeniedException if current user is not an admin
	 * @exception CumulusException if operation on server fails
	 * @return the newly imported set or <code>null</code> for any other duplicates mode
	 */
	public synchronized RecordFilter importSet(JPack p, SetImportDuplicatesMode duplicatesMode) throws
	CumulusException, PermissionDeniedException {
		// Only admin users may import. Anyone else gets PermissionDeniedException before the
		// server is touched.
		if (preferences.getCumulusSession().getUserContext().isAdmin()) {
			RecordFilter result = null;
			RecordFilter set = new RecordFilter(
				p, saver, buildPath(
					path,
					RecordFilter.getPKKeys(),
					RecordFilter.getPKValues(p)
				),
				preferences, changeManager
			);
			// The first attempt uses the set's own name. An InvalidNameException from
			// createNamedSet sends control to the duplicates handling below.
			set.setIsDefault(false);
			try {
				JPack retVal = preferences.createNamedSet(
					ServerSettings.dataKeys[11],
					set.getName(), isShared(), set.getPack());
				result = new RecordFilter(
					retVal, saver, buildPath(
						path,
						RecordFilter.getPKKeys(),
						RecordFilter.getPKValues(retVal)
					),
					preferences, changeManager
				);

				int pos = append(result.getPack());
				register(result.getName(), pos, result);
			} catch (InvalidNameException ex) {
				// For any mode other than ADD_NUMBER and REPLACE, nothing is added and null is
				// returned.
				switch (duplicatesMode) {
					case ADD_NUMBER:
						boolean foundValidName = false;
						int nameSuffix = 1;
						String baseName = set.getName();
						// Tries "name 1", "name 2" and so on until createNamedSet accepts one. For
						// example, if "Filter" and "Filter 1" exist, the set is imported as
						// "Filter 2". The loop repeats for as long as each attempt fails with
						// InvalidNameException.
						while (!foundValidName) {
							try {
								// The suffix is always appended to baseName, not to the previous
								// attempt, so suffixes never pile up as "Filter 1 2".
								String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).
								toString();
								set.setName(newName);
								JPack importPack = preferences.createNamedSet(
									ServerSettings.dataKeys[11],
									set.getName(), isShared(), set.getPack());
								result = new RecordFilter(
									importPack, saver, buildPath(
										path,
										RecordFilter.getPKKeys(),
										RecordFilter.getPKValues(importPack)
									),
									preferences, changeManager
								);
								int pos = append(result.getPack());
								register(result.getName(), pos, result);
								foundValidName = true;
							} catch (InvalidNameException stillExistingName) {
								; // retry the loop and try a new name
							}
						} // end while
						break;

					// The existing set's default flag carries over to the imported set. The old
					// local entry is then dropped, and the imported object itself is appended at
					// the end of the list.
					case REPLACE:
						RecordFilter oldSet = getRecordFilter(set.getName());
						if (oldSet.isDefault()) {
							set.setIsDefault(true);
						}
						remove(set.getName());
						int pos = append(set.getPack());
						register(set.getName(), pos, set);
						// This is the only branch that saves explicitly. The other paths add their
						// set through createNamedSet.
						save(true);
						result = set;
						break;
				} // end switch

			}
			return result;
		} else {
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
	} // end importSet

	/** Renames the given set.
	 * @param name the new name
	 * @param set the set to be renamed
	 * @exception CumulusException if the new set can't be updated on the server
	 * @exception InvalidNameException if the given name is not valid or empty
	 */
	public synchronized void rename(String name, RecordFilter set)
	throws CumulusException, InvalidNameException {

		// remember
		String oldName = set.getName();
		// The position is captured before removal so that the renamed entry goes back into the
		// same slot.
		int pos = getPos(oldName);

		// update on server
		preferences.renameNamedSet(
			ServerSettings.dataKeys[11],
			oldName, name
		);

		// update locally
		set.setName(name);
		// The local list changes only after the server rename succeeded. A failing server call
		// leaves name, position and registration untouched.
		remove(oldName);
		insert(set.getPack(), pos);
		register(name, pos, set);
	} // end rename

	/** Deletes the set on the server and locally.
	 * @param set the set to delete
	 * @exception CumulusException if the set can't be deleted
	 */
	public void delete(RecordFilter set) throws CumulusException {
		// The server set is deleted first. If that throws, the local entry stays in place.
		preferences.deleteNamedSet(
			ServerSettings.dataKeys[11],
			set.getName()
		);
		remove(set.getName());
	} // end delete

	/** Returns the names of all record filters in list order. */
	public List<String> getRecordFilterNames() {
		List<String> result = new ArrayList<String>();
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++) {
			JPack core = null;
			try {
				// If no package exists at this index, core stays null and is passed to readName as
				// is.
				core = coreData.getPackageAt(i);
			} catch (JPack.NoSuchElementException ignored) {
			}
			result.add(RecordFilter.readName(core));
		}
		return result;
	} // end getRecordFilterNames

	/** Returns all record filters in list order. */
	public List getRecordFilters() {
		// first, extract the names only
		List<String> names = getRecordFilterNames();

		// then build a list with objects (expensive!)
		List<RecordFilter> result = new ArrayList<RecordFilter>(names.size());
		for (String name : names)
			result.add(getRecordFilter(name));
		return result;
	} // end getRecordFilters

	/** Returns the record filter with the given name, registering all not yet registered filters on the way. */
	public RecordFilter getRecordFilter(String name) {
		// Fast path: the name is already registered.
		RecordFilter recordFilter = (RecordFilter) getBaseManager(name);
		if (recordFilter != null) {
			return recordFilter;
		}
		{
			// Otherwise the whole list is walked once. Every unregistered entry is registered at
			// its index, and the scan continues after a match, so later lookups take the fast
			// path. Null is returned if no entry has the name, and an empty name never matches.
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException ignored) {
				}
				String foundName = RecordFilter.readName(core);
				if (!isRegistered(foundName)) {
					RecordFilter recordFilterTemp = new RecordFilter(
							core, saver, buildPath(path, RecordFilter.getPKKeys(), RecordFilter.getPKValues(foundName)), preferences,
							changeManager
					);
					register(foundName, i, recordFilterTemp);
					if (recordFilter == null) {
						if (!Str.isEmpty(foundName) && foundName.equals(name)) {
							recordFilter = recordFilterTemp;
						}
					}
				}
			}
		}
		return recordFilter;
	} // end getRecordFilter

	/** Makes the given set the only default set. */
	public void setAsDefault(RecordFilter set) {
		// Fetching each filter here also registers every filter in the list. The given set is
		// flagged last, so it ends up default even though the loop just cleared it.
		List<String> names = getRecordFilterNames();
		for (String name : names) {
			RecordFilter setOld = getRecordFilter(name);
			setOld.setIsDefault(false);
		}
		set.setIsDefault(true);
	} // end setAsDefault

	/**
	 * {@inheritDoc}.
	 *
	 * @param id   {@inheritDoc}
	 * @param item {@inheritDoc}
	 * @return item {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordFilter}
	 * @throws InvalidNameException {@inheritDoc}
	 * @throws CumulusException {@inheritDoc}
	 */
	public Item copy(String id, Item item) throws InvalidNameException, CumulusException {
		// Each Item overload delegates only for RecordFilter and throws InvalidParameterException
		// for any other type.
		if (item instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter) item;
			return copy(id, recordFilter);
		}
		throw new InvalidParameterException("Given item is not of type RecordFilter");
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param  item {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordFilter}
	 * @throws CumulusException {@inheritDoc}
	 */
	public void delete(Item item) throws CumulusException {
		if (item instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter) item;
			delete(recordFilter);
			return;
		}
		throw new InvalidParameterException("Given item is not of type RecordFilter");
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param id {@inheritDoc}
	 * @return item {@inheritDoc}
	 */
	public Item getItem(String id) {
		return getRecordFilter(id);
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @return {@inheritDoc}
	 */
	public Collection getItemIDs() {
		return getRecordFilterNames();
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param newID {@inheritDoc}
	 * @param item  {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordFilter}
	 * @throws InvalidNameException {@inheritDoc}
	 * @throws CumulusException {@inheritDoc}
	 */
	public void rename(String newID, Item item) throws InvalidNameException, CumulusException {
		if (item instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter) item;
			rename(newID, recordFilter);
			return;
		}
		throw new InvalidParameterException("Given item is not of type RecordFilter");
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param i {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordFilter}
	 */
	public void setAsDefault(Item i) {
		if (i instanceof RecordFilter) {
			RecordFilter recordFilter = (RecordFilter) i;
			setAsDefault(recordFilter);
			return;
		}
		throw new InvalidParameterException("Given item is not of type RecordFilter");
	}

	// ----- Static Methods -----

	/** Method getChildClass.
	 * @param pathEntry
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		// After checkType, every path entry maps to RecordFilter.
		checkType(pathEntry);
		return RecordFilter.class;
	} // end getChildClass

	/** Method hasChildClasses.
	 */
	protected static boolean hasChildClasses() {
		return true;
	} // end hasChildClasses
} // end RecordFilterList
