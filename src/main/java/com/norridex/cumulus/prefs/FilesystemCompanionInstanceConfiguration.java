/*
 * Holds one filesystem companion instance's settings in a record pack: an active flag, several
 * timeouts, the watched folders and the exclusion patterns. Each setting is reached through
 * dataKeys, which the static block builds once from the registry table; the index constants pick
 * the row. Folders are stored as a list of FolderDescriptor record packs and exclusions as a list
 * of strings. Getters rebuild sorted sets from those lists, and setters replace the whole list.
 * getChildClass maps a path entry's record key to the class of a registry row flagged as a child
 * class.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Configuration for an instance of the filesystem companion
 */
public class FilesystemCompanionInstanceConfiguration extends BaseManager {

	/**
	 * Each constant is a row index into registry and dataKeys, so it must match that row's
	 * position; reordering registry changes which key each accessor reads.
	 */
	private static final int FOLDERS = 0;
	private static final int IS_ACTIVE = 1;
	private static final int ACTION_TIMEOUT = 2;
	private static final int RESYNC_RECORDS_TIMEOUT = 3;
	private static final int RESYNC_ACTION_DELAY_TIMEOUT = 4;
	private static final int EXCLUSION_LIST = 5;
	private static final int RESYNC_CATEGORIES_TIMEOUT = 6;


	/**
	 * Each row supplies the key, clazz and childClass values that the static block reads.
	 */
	protected static final RegistryEntry[] registry = {
			new RegistryEntry("Fold", JPack.class, "Folders", false),
			new RegistryEntry("isAc", boolean.class, "Is Active", false),
			new RegistryEntry("AcTO", int.class, "Timeout between filesystem activity and Cumulus action", false),
			new RegistryEntry("ReTO", int.class, "Timeout between resync checks", false),
			new RegistryEntry("RADT", int.class, "Timeout between finding an invalid item and executing the according action", false),
			new RegistryEntry("Excl", JPack.class, "Exclusion list (regular expression)", false),
			new RegistryEntry("RCTO", int.class, "Timeout between category tree resync checks", false),
	};
	/**
	 * Parallel to registry: dataKeys[i] holds the key built from registry[i].key.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; ++i) {
			dataKeys[i] = JPack.buildKey(registry[i].key);

			// Only rows with childClass set are put into the map, keyed by the raw string key.
			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	protected FilesystemCompanionInstanceConfiguration(
			JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	public boolean isActive() {
		return getOption(dataKeys[IS_ACTIVE], false, true);
	}

	public void setActive(boolean active) {
		setOption(dataKeys[IS_ACTIVE], active, true);
	}

	public int getActionTimeout() {
		// Returns 5000 when no value is stored; the two resync getters below return 3600000 and
		// 600000 in the same way.
		return getOption(dataKeys[ACTION_TIMEOUT], 5000);
	}

	public void setActionTimeout(int timeout) {
		setOption(dataKeys[ACTION_TIMEOUT], timeout);
	}

	public int getRecordsResyncTimeout() {
		return getOption(dataKeys[RESYNC_RECORDS_TIMEOUT], 3600000);
	}

	public int getCategoriesResyncTimeout() {
		return getOption(dataKeys[RESYNC_CATEGORIES_TIMEOUT], 3600000);
	}

	/**
	 * Writes only the records resync entry. The categories resync entry has its own setter,
	 * setCategoriesResyncTimeout.
	 */
	public void setResyncTimeout(int timeout) {
		setOption(dataKeys[RESYNC_RECORDS_TIMEOUT], timeout);
	}

	public int getResyncActionDelayTimeout() {
		return getOption(dataKeys[RESYNC_ACTION_DELAY_TIMEOUT], 600000);
	}

	public void setResyncActionDelayTimeout(int timeout) {
		setOption(dataKeys[RESYNC_ACTION_DELAY_TIMEOUT], timeout);
	}

	public void setCategoriesResyncTimeout(int value) {
		setOption(dataKeys[RESYNC_CATEGORIES_TIMEOUT], value);
	}

	public Set<FolderDescriptor> getFolders() {
		// The set orders folders by locale collation of the folder string and also uses that
		// comparison for duplicates. Two descriptors whose folders collate as equal keep only the
		// first one added.
		Set<FolderDescriptor> result = new TreeSet<FolderDescriptor>(new Comparator<FolderDescriptor>() {
			Collator collator = Collator.getInstance();

			@Override
			public int compare(FolderDescriptor folderDescriptor1, FolderDescriptor folderDescriptor2) {
				return collator.compare(folderDescriptor1.getFolder(), folderDescriptor2.getFolder());
			}
		});
		// When no folders are stored, the fallback list pack is read instead.
		JPack foldersPack = getOption(dataKeys[FOLDERS], FallbackProvider.getListPackFallback());
		int cc = foldersPack.countItems();
		for (int i = 0; i < cc; ++i) {
			result.add(new FolderDescriptor(foldersPack.getPackageAt(i)));
		}

		return result;
	}

	public Set<String> getExclusions() {
		Set<String> result = new TreeSet<String>();

		// contains a JPack which may not exist, so default is null
		JPack exclusionsPack = getOption(dataKeys[EXCLUSION_LIST], (JPack) null);
		if (exclusionsPack == null) {
			result = getDefaultExclusions();
		} else {
			// exclusionsPack exists so read it
			int cc = exclusionsPack.countItems();
			for (int i = 0; i < cc; ++i) {
				result.add(exclusionsPack.getStringAt(i));
			}
		}
		return result;
	}

	/**
	 * Once any set is stored, including an empty one, getExclusions stops returning the defaults.
	 */
	public void setExclusions(Set<String> value) {
		JPack exclusionsPack = JPack.newListPack();
		for (String path : value) {
			exclusionsPack.putStringAt(path);
		}
		setOption(dataKeys[EXCLUSION_LIST], exclusionsPack);
	}

	public Set<String> getDefaultExclusions() {
		// A new TreeSet is built on every call, so a caller can change the result without
		// affecting later calls.
		Set<String> result = new TreeSet<String>();
		// Entries are regular expressions. For example, the Java literal "\\..*" is the expression
		// \..* and matches any name starting with a dot.
		result.add("\\..*");    // files like .DS_Store (treat as invisible files)
		result.add(".*\\\\.assethistory\\\\.*");
		result.add(".*\\.lay");
		result.add(".*\\.tag");
		result.add(".*\\.thm");
		result.add(".*\\.xmd");
		result.add(".*\\.xmp");
		result.add(".*\\.xpv");
		result.add(".*\\.AutoSave");
		result.add(".DS_Store");
		result.add("Thumbs.db");
		result.add("THUMBS.DB");
		result.add("Icon\\n");
		result.add("Icon\\^0");
		result.add("ICON\\^0d");
		result.add("Icon\\^0d");
		result.add("Icon:0");
		return result;
	}

	/**
	 * Replaces the stored folder list with the descriptors' packs, in the set's iteration order.
	 */
	public void setFolders(Set<FolderDescriptor> folders) {
		JPack foldersPack = JPack.newListPack();
		for (FolderDescriptor folder : folders) {
			foldersPack.putPackageAt(folder.getPack());
		}
		setOption(dataKeys[FOLDERS], foldersPack);
	}

	/**
	 * Wraps one folder entry's record pack, holding the folder path, catalog, asset handling set
	 * and permission template; each getter returns "" when its value is unset.
	 */
	public static class FolderDescriptor extends RecordPackWrapper {
		private final int KEY_FOLDER = JPack.buildKey("Fold");
		private final int KEY_CATALOG = JPack.buildKey("Cata");
		private final int KEY_AHS = JPack.buildKey("AHS ");
		private final int KEY_PT = JPack.buildKey("Perm");

		public FolderDescriptor(JPack pack) {
			super(pack);
		}

		@Override
		public JPack getPack() {
			return super.getPack();
		}

		/**
		 * Starts a new empty record pack, so the descriptor holds only the folder path until the
		 * other setters are called.
		 */
		public FolderDescriptor(String folder) {
			super(JPack.newRecordPack());
			setFolder(folder);
		}

		public String getAssetHandlingSet() {
			return getOption(KEY_AHS, "");
		}

		public void setAssetHandlingSet(String assetHandlingSet) {
			setOption(KEY_AHS, assetHandlingSet);
		}

		public String getPermissionTemplate() {
			return getOption(KEY_PT, "");
		}

		public void setPermissionTemplate(String permissionTemplate) {
			setOption(KEY_PT, permissionTemplate);
		}

		public String getCatalog() {
			return getOption(KEY_CATALOG, "");
		}

		public void setCatalog(String catalog) {
			setOption(KEY_CATALOG, catalog);
		}

		public String getFolder() {
			return getOption(KEY_FOLDER, "");
		}

		public void setFolder(String folder) {
			setOption(KEY_FOLDER, folder);
		}

		/**
		 * Equality and hashCode use only the folder string, so two descriptors for the same folder
		 * with different catalogs count as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			FolderDescriptor that = (FolderDescriptor) o;

			if (!getFolder().equals(that.getFolder())) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return getFolder().hashCode();
		}
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.BaseManager#getChildClass(com.norridex.cumulus.prefs.PathEntry)
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);

		// Returns null for any key whose registry row is not flagged as a child class, because
		// only flagged rows are in the map.
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.BaseManager#hasChildClasses()
	 */
	protected static boolean hasChildClasses() {
		return true;
	}
}
