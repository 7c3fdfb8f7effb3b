/*
 * Manages named filesystem companion instance configurations held in a list pack. Each one is
 * wrapped as a FilesystemCompanionInstance, registered under its name at its list position, and
 * given a path built from its name. create, copy and importSet register a set with preferences
 * through createNamedSet before appending it locally, and delete removes it from preferences
 * before removing it locally. getFilesystemCompanionInstance wraps stored packs lazily,
 * registering every unregistered entry in one pass. create, importSet and copy are synchronized on
 * this list.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * A list of instances of configurations for the filesystem companion
 */
@SuppressWarnings("rawtypes")
public class FilesystemCompanionInstanceList extends ListPackManager {

	protected static final RegistryEntry[] registry = {
			new RegistryEntry("List", FilesystemCompanionInstance.class, "Filesystem Companion Instance", true),
	};

	protected FilesystemCompanionInstanceList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * An empty name is rejected before anything is built. The name is set on the pack before
	 * createNamedSet, which is passed true as its shared flag. Any exception from createNamedSet
	 * leaves the local list unchanged, because append comes after it.
	 */
	public synchronized FilesystemCompanionInstance create(String name) throws CumulusException, InvalidNameException {
		if (Str.isEmpty(name)) {
			throw new InvalidNameException("Empty name not allowed.");
		}
		FilesystemCompanionInstance newSet = new FilesystemCompanionInstance(JPack.newRecordPack(), saver,
				buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(name)),
				preferences, changeManager);
		newSet.setName(name);
		preferences.createNamedSet(ServerSettings.dataKeys[17], name, true, newSet.getPack());
		int pos = append(newSet.getPack());
		register(name, pos, newSet);
		return newSet;
	}

	public synchronized FilesystemCompanionInstance importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
		// Only admin users may import; everyone else gets PermissionDeniedException.
		if (preferences.getCumulusSession().getUserContext().isAdmin()) {
			FilesystemCompanionInstance result = null;
			FilesystemCompanionInstance newSet = new FilesystemCompanionInstance(data, saver,
					buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(data)),
					preferences, changeManager);
			try {
				JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[17], newSet.getName(), isShared(),
						newSet.getPack());
				// The local entry is built from the pack that createNamedSet returns, not from the
				// input data, and its path comes from that returned pack.
				result =
						new FilesystemCompanionInstance(serverResult, saver,
								buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues
										(serverResult)),
								preferences, changeManager);
				int pos = append(result.getPack());
				register(result.getName(), pos, result);
			} catch (InvalidNameException ignored) {
				// Runs only when an InvalidNameException is raised while the set is being created
				// and registered. What follows depends on duplicatesMode.
				switch (duplicatesMode) {
					case ADD_NUMBER:
						boolean foundValidName = false;
						int nameSuffix = 1;
						// The base name is captured once, so suffixes do not pile up. A clash on
						// "Scan" tries "Scan 1", then "Scan 2", and so on; the loop ends only when
						// one attempt succeeds.
						String baseName = newSet.getName();
						while (!foundValidName) {
							try {
								String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
								newSet.setName(newName);
								JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[17], newSet.getName
										(), isShared(), newSet.getPack());
								result =
										new FilesystemCompanionInstance(newSetPackage, saver,
												buildPath(path, FilesystemCompanionInstance.getPKKeys(),
														FilesystemCompanionInstance.getPKValues(newSetPackage)),
												preferences, changeManager);
								int pos = append(result.getPack());
								register(result.getName(), pos, result);
								foundValidName = true;
							} catch (InvalidNameException invalidName) {

							}
						}
						break;
					case REPLACE:
						// This lookup registers the stored entries, including the one with this
						// name, before remove is called with that name. The imported set is then
						// appended, registered and saved with save(true).
						getFilesystemCompanionInstance(newSet.getName());
						remove(newSet.getName());
						int pos = append(newSet.getPack());
						register(newSet.getName(), pos, newSet);
						save(true);
						result = newSet;
						break;
					// Any other mode leaves result null, so the method returns null.
					default:
						break;
				}
			}
			return result;
		} else {
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
	}

	public synchronized FilesystemCompanionInstance copy(String newName, FilesystemCompanionInstance copySource) throws CumulusException, InvalidNameException {
		// A null source is reported before the name is checked.
		if (copySource == null) {
			throw new NullPointerException("source is null");
		}
		if (Str.isEmpty(newName)) {
			throw new InvalidNameException("Empty name not allowed.");
		}
		JPack pack = copySource.getPack();
		preferences.createNamedSet(ServerSettings.dataKeys[17], newName, true, pack);
		// The new set is backed by a separate JPack built from the source pack's data. It is then
		// renamed and appended under the new name.
		JPack binary = new JPack(pack.getData());
		FilesystemCompanionInstance newSet = new FilesystemCompanionInstance(binary, saver,
				buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(newName)),
				preferences, changeManager);
		newSet.setName(newName);
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);
		return newSet;
	}

	public void delete(FilesystemCompanionInstance setToDelete) throws CumulusException {
		// The preferences entry is deleted first. If that throws, the local entry stays in place.
		preferences.deleteNamedSet(ServerSettings.dataKeys[17], setToDelete.getName());
		remove(setToDelete.getName());
	}

	public List<String> getFilesystemCompanionInstanceNames() {
		List<String> result = new ArrayList<String>();
		// Names are returned in list order, and duplicates are kept. If getPackageAt throws
		// NoSuchElementException, the exception is swallowed and null is passed to readName.
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; ++i) {
			JPack core = null;
			try {
				core = coreData.getPackageAt(i);
			} catch (JPack.NoSuchElementException ignored) {
			}
			result.add(FilesystemCompanionInstance.readName(core));
		}
		return result;
	}

	public FilesystemCompanionInstance getFilesystemCompanionInstance(String name) {
		// An already registered instance is returned directly. Otherwise the loop scans the stored
		// packs.
		FilesystemCompanionInstance instance = (FilesystemCompanionInstance) getBaseManager(name);
		if (instance == null) {
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; ++i) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException ignored) {
				}
				String foundName = FilesystemCompanionInstance.readName(core);
				// Only unregistered entries are wrapped and registered. Among those, the first one
				// whose non-empty name equals the argument is returned, and the rest are
				// registered so later lookups find them directly. The method returns null when
				// nothing matches.
				if (!isRegistered(foundName)) {
					FilesystemCompanionInstance instanceTemp = new FilesystemCompanionInstance(core, saver,
							buildPath(path, FilesystemCompanionInstance.getPKKeys(), FilesystemCompanionInstance.getPKValues(foundName)),
							preferences, changeManager);
					register(foundName, i, instanceTemp);
					if (instance == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
						instance = instanceTemp;
					}
				}
			}
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.BaseManager#getChildClass(com.norridex.cumulus.prefs.PathEntry)
	 */
	@SuppressWarnings("unchecked")
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);

		// Every path entry that passes checkType maps to FilesystemCompanionInstance.
		return FilesystemCompanionInstance.class;
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.BaseManager#hasChildClasses()
	 */
	protected static boolean hasChildClasses() {
		return true;
	}
}
