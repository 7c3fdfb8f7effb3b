package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * The preferences of one module (or of the application) in a ModulePreferencesList, identified by
 * the module's ID. The general, display and search settings are sub packs that the caller edits
 * in place; a pack listener given with them is told before the sub packs are written back.
 * <table id="core">
 * <tr><td>PKEY</td><td>String</td><td>'UID '</td><td>module ID</td></tr>
 * <tr><td>'MTyp'</td><td>int</td><td>0</td><td>0 for the application, 1 for a module</td></tr>
 * <tr><td>'SOpG'</td><td>JPack</td><td></td><td>general settings</td></tr>
 * <tr><td>'SOpD'</td><td>JPack</td><td></td><td>display settings</td></tr>
 * <tr><td>'SOpS'</td><td>JPack</td><td></td><td>search settings</td></tr>
 * </table>
 */
public class ModulePreferences extends BaseManager
{
	/**
	 * Indexes into registry and dataKeys; each must equal the position of its entry in the
	 * registry array below.
	 */
	private static final int MODULE_UID = 0;
	private static final int MODULE_TYPE = 1;
	private static final int GENERAL_PREFS = 2;
	private static final int DISPLAY_PREFS = 3;
	private static final int SEARCH_PREFS = 4;

	protected static final RegistryEntry[] registry = {
		new RegistryEntry("UID ", String.class, "Module ID", false),
		new RegistryEntry("MTyp", int.class, "Module Type", false),
		new RegistryEntry("SOpG", JPack.class, "General Settings", false),
		new RegistryEntry("SOpD", JPack.class, "Display Settings", false),
		new RegistryEntry("SOpS", JPack.class, "Search Settings", false)
	};
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		for (int i = 0; i < registry.length; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	private static String[] keys = { registry[MODULE_UID].key };

	protected ModulePreferences(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getModuleUID() {
		return getOption(dataKeys[MODULE_UID], (String)null);
	}

	void setModuleUID(String moduleUID) {
		setOption(dataKeys[MODULE_UID], moduleUID);
	}

	void setModuleType(int type) {
		setOption(dataKeys[MODULE_TYPE], type);
	}

	/**
	 * Returns the general settings; the same pack on every call, empty when none are stored.
	 * Changes made to it are written back on the next save, after packListener is told.
	 */
	public JPack getGeneralPrefs(PackListener packListener) {
		return getSubPack(dataKeys[GENERAL_PREFS], packListener);
	}

	/**
	 * Replaces the general settings and removes the listener given to getGeneralPrefs.
	 */
	public void setGeneralPrefs(PackListener packListener, JPack generalPrefs) {
		removePackListener(packListener);
		setOption(dataKeys[GENERAL_PREFS], generalPrefs);
		register(dataKeys[GENERAL_PREFS], generalPrefs);
	}

	public JPack getDisplayPrefs(PackListener packListener) {
		return getSubPack(dataKeys[DISPLAY_PREFS], packListener);
	}

	public JPack getSearchPrefs(PackListener packListener) {
		return getSubPack(dataKeys[SEARCH_PREFS], packListener);
	}

	private JPack getSubPack(int key, PackListener packListener) {
		addPackListener(packListener);
		// Registered once, so savePack folds the caller's edits back into coreData.
		JPack result = getPack(key);
		if (result == null) {
			result = getOption(key, FallbackProvider.getRecordPack());
			register(key, result);
		}
		return result;
	}


	// class methods

	/**
	 * Reads the module ID from the given core; null when it has none.
	 */
	static String readUID(JPack core) {
		try {
			if (core == null || !core.hasItem(dataKeys[MODULE_UID])) return null;
			return core.getString(dataKeys[MODULE_UID]);
		} catch (JPack.NoSuchElementException nsee) { return null; }
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	protected static boolean hasChildClasses() {
		// The settings are plain packs, so a path into them yields the raw pack.
		return false;
	}

	protected static String[] getPKKeys() { return keys; }

	protected static String[] getPKValues(String moduleUID) {
		return new String[] { moduleUID };
	}
}
