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
 * Manages the RecordViewSet entries of a list and keeps them in step with the server's named sets.
 */
public class RecordViewSetList extends ListPackManager implements ItemManager {

	/** Registry.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry(	"List", RecordViewSet.class,
							"Record View Set", true)
	};

	protected RecordViewSetList(JPack core, Saver saver, String path, PreferencesImpl prefs, ChangeManager chman) {
		super(core, saver, path, prefs, chman);
	}

	public synchronized RecordViewSet copy(String name, RecordViewSet source)
	throws CumulusException, InvalidNameException {

		// validate
		if (source == null)
			throw new NullPointerException("source is null");
		// A null or empty name is rejected before the server is contacted.
		if (Str.isEmpty(name))
			throw new InvalidNameException("Empty name not allowed.");

		// create local
		JPack binary = new JPack(source.getPack().getData());
		// Unlike the import path, the pack returned by the server is not used. The local set is
		// built from a JPack made from the source pack's data, then renamed and marked
		// non-default, without a path, so no change of it is pending when the server refuses
		// the name.
		RecordViewSet set = new RecordViewSet(binary, saver, null, preferences, null);
		set.setName(name);
		set.setIsDefault(false);

		// create on server
		preferences.createNamedSet(
			ServerSettings.dataKeys[1],
			name, isShared(), set.getPack()
		);
		set = new RecordViewSet(
			binary, saver,
			buildPath(
				path,
				RecordViewSet.getPKKeys(),
				RecordViewSet.getPKValues(name)
			),
			preferences, changeManager
		);

		// The set is registered at the index append returned, so name lookup and list position
		// agree.
		int pos = append(set.getPack());
		register(name, pos, set);

		return set;
	}

	public synchronized RecordViewSet importSet(JPack p, SetImportDuplicatesMode dupMode) throws
		CumulusException, PermissionDeniedException {
		// Only admin users may import. Anyone else gets PermissionDeniedException before any
		// server call.
		if (preferences.getCumulusSession().getUserContext().isAdmin()) {
			RecordViewSet result = null;
			RecordViewSet set = new RecordViewSet(
				p, saver,
				buildPath(
					path,
                    RecordViewSet.getPKKeys(),
                    RecordViewSet.getPKValues(p)
				),
				preferences, changeManager
			);
			set.setIsDefault(false);
			// The first attempt uses the imported name. An InvalidNameException from
			// createNamedSet selects the dupMode handling.
			try {
				JPack retVal = preferences.createNamedSet(
					ServerSettings.dataKeys[1],
					set.getName(), isShared(), set.getPack());
				result = new RecordViewSet(
					retVal, saver,
					buildPath(
						path,
                        RecordViewSet.getPKKeys(),
                        RecordViewSet.getPKValues(retVal)
					),
					preferences, changeManager
				);
				int pos = append(result.getPack());
				register(result.getName(), pos, result);
			} catch (InvalidNameException ex) {
                // Modes other than ADD_NUMBER and REPLACE leave result null and add nothing.
                switch (dupMode) {
					case ADD_NUMBER:
                        boolean foundValidName = false;
                        int nameSuffix = 1;
                        String baseName = set.getName();
						// Tries "name 1", "name 2" and so on, always built from baseName. For
						// example, with "View" and "View 1" taken, the set becomes "View 2". The
						// loop repeats while each attempt throws InvalidNameException.
						while (!foundValidName) {
							try {
                                String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
                                set.setName(newName);
                                JPack importPack = preferences.createNamedSet(
									ServerSettings.dataKeys[1],
									set.getName(), isShared(), set.getPack());
								result = new RecordViewSet(
									importPack, saver,
									buildPath(
										path,
                                        RecordViewSet.getPKKeys(),
                                        RecordViewSet.getPKValues(importPack)
									),
									preferences, changeManager
								);
								int pos = append(result.getPack());
								register(result.getName(), pos, result);
                                foundValidName = true;
                            } catch (InvalidNameException stillExistingName) {
                                // retry the loop and try a new name
							}
						}
						break;

					// The old set's default flag is kept, the old entry is removed, and the
					// imported object is appended at the end and saved. This is the only branch
					// with an explicit save.
					case REPLACE:
						RecordViewSet oldSet = getRecordViewSet(set.getName());
						if (oldSet.isDefault()) {
							set.setIsDefault(true);
						}
						remove(set.getName());
						int pos = append(set.getPack());
						register(set.getName(), pos, set);
						save(true);
						result = set;
						break;
				}

			}
			return result;
		} else {
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
	}

	public void setAsDefault(RecordViewSet set) {
		// Looking up each name registers every set as a side effect. The given set is flagged
		// after the loop, so it ends up default.
		List<String> names = getRecordViewSetNames();
		for (String name : names) {
            RecordViewSet setOld = getRecordViewSet(name);
            setOld.setIsDefault(false);
		}
		set.setIsDefault(true);
	}

	public synchronized void rename(String name, RecordViewSet set)
	throws CumulusException, InvalidNameException {

		// remember
		String oldName = set.getName();
		// The index is remembered so the renamed set is re-inserted at its old position.
		int pos = getPos(oldName);

		// update on server
		preferences.renameNamedSet(
			ServerSettings.dataKeys[1],
			oldName, name
		);

		// update locally
		set.setName(name);
		// The local list is updated only after the server rename succeeded.
		remove(oldName);
		insert(set.getPack(), pos);
		register(name, pos, set);
	}

	public void delete(RecordViewSet set) throws CumulusException {
		// The server deletion comes first. If it throws, the local entry is kept.
		preferences.deleteNamedSet(
			ServerSettings.dataKeys[1],
			set.getName()
		);
		remove(set.getName());
	}

	/** Returns the names of all record view sets in list order. */
	public List<String> getRecordViewSetNames() {
		List<String> result = new ArrayList<String>();
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++) {
			JPack core = null;
			try {
				// A missing package leaves core null, and it is passed to readName as is.
				core = coreData.getPackageAt(i);
			} catch (JPack.NoSuchElementException ignored) {
			}
            result.add(RecordViewSet.readName(core));
		}
		return result;
	}

	/** Returns the record view set with the given name, registering all not yet registered sets on the way. */
	public RecordViewSet getRecordViewSet(String name) {
		// Fast path: the name is already registered.
		RecordViewSet recordViewSet = (RecordViewSet) getBaseManager(name);
		if (recordViewSet != null) {
			return recordViewSet;
		}
		{
			// Walks the whole list, registering every unregistered entry at its index, and keeps
			// scanning after a match. Returns null if nothing matches, and an empty name never
			// matches.
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException ignored) {
				}
                String foundName = RecordViewSet.readName(core);
                if (!isRegistered(foundName)) {
                    RecordViewSet recordViewSetTemp = new RecordViewSet(
							core, saver, buildPath(path, RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(foundName)), preferences,
							changeManager
                    );
                    register(foundName, i, recordViewSetTemp);
                    if (recordViewSet == null) {
						if (!Str.isEmpty(foundName) && foundName.equals(name)) {
                            recordViewSet = recordViewSetTemp;
						}
					}
				}
			}
		}
		return recordViewSet;
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param newID {@inheritDoc}
	 * @param src   {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordViewSet}
	 * @throws InvalidNameException {@inheritDoc}
	 * @throws CumulusException {@inheritDoc}
	 */
	public Item copy(String newID, Item src) throws InvalidNameException, CumulusException {
		// Each Item overload delegates only for RecordViewSet and otherwise throws
		// InvalidParameterException.
		if (src instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) src;
            return copy(newID, recordViewSet);
		}
        throw new InvalidParameterException("Given item is not of type RecordViewSet");
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param  item {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordViewSet}
	 * @throws CumulusException {@inheritDoc}
	 */
	public void delete(Item item) throws CumulusException {
		if (item instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) item;
            delete(recordViewSet);
			return;
		}
        throw new InvalidParameterException("Given item is not of type RecordViewSet");
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param id {@inheritDoc}
	 * @return item {@inheritDoc}
	 */
	public Item getItem(String id) {
		return getRecordViewSet(id);
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @return {@inheritDoc}
	 */
	public Collection getItemIDs() {
		return getRecordViewSetNames();
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param newID {@inheritDoc}
	 * @param item  {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordViewSet}
	 * @throws InvalidNameException {@inheritDoc}
	 * @throws CumulusException {@inheritDoc}
	 */
	public void rename(String newID, Item item) throws InvalidNameException, CumulusException {
		if (item instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) item;
            rename(newID, recordViewSet);
			return;
		}
        throw new InvalidParameterException("Given item is not of type RecordViewSet");
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param i {@inheritDoc}
	 * @throws InvalidParameterException if the given item is not of type {@link RecordViewSet}
	 */
	public void setAsDefault(Item i) {
		if (i instanceof RecordViewSet) {
            RecordViewSet recordViewSet = (RecordViewSet) i;
            setAsDefault(recordViewSet);
			return;
		}
        throw new InvalidParameterException("Given item is not of type RecordViewSet");
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return RecordViewSet.class;
	}

	/** Method hasChildClasses.
	 */
	protected static boolean hasChildClasses() {
		return true;
	}
}
