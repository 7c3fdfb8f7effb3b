package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.JPack.NoSuchElementException;

import java.util.HashMap;
import java.util.Map;

/**
 * The record view set table class encapsulates the record views of one
 * sub table of a record view set in the preferences core.
 * <table id="core">
 * <tr><td>PKEY</td><td>String</td><td>'/SubT/ltst'</td><td>table name</td></tr>
 * <tr><td>'VwLs'</td><td>RecordViewList</td><td></td><td>record views</td></tr>
 * <tr><td>'TDNm'</td><td>String</td><td>'list view'</td><td>display name</td></tr>
 * </table>
 *
 */
public class RecordViewSetTable extends BaseManager {

	/**
	 * Indexes into registry and dataKeys; each must equal the position of its entry in the
	 * registry array below.
	 */
	private static final int TABLE_NAME = 0;
	private static final int VIEW_LIST = 1;
	private static final int TABLE_DISPLAY_NAME = 2;

	/**
	 * Order here fixes the index constants above. Only entries flagged true as child classes go
	 * into pathEntryToClass, so 'VwLs' is the only child path here.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("TNam", String.class, "Table Name", false),
		new RegistryEntry("VwLs", RecordViewList.class, "View List", true),
		new RegistryEntry("TDNm", String.class, "Table Display Name", false)
	};
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++) {
			// Keys are built once at class load from the four-character registry keys, so
			// reordering the registry shifts every index constant.
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	/**
	 * The primary key is the first registry key, 'TNam', so table entries are identified by table
	 * name.
	 */
	private static String[] keys = { registry[0].key };


	// instance methods

	protected RecordViewSetTable(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns the table name.
	 * <br>The table name is the name of the sub table in the catalog.
	 * @return
	 */
	public String getTableName() {
		return getOption(dataKeys[TABLE_NAME], (String)null);
	}

	void setTableName(String name) {
		setOption(dataKeys[TABLE_NAME], name);
	}

	/**
	 * Returns the table display name.
	 * <br>The table display name is the name shown for the sub table.
	 * If the table display name has not been set, the table name will be returned.
	 * @return
	 */
	public String getTableDisplayName() {
		// When no display name is stored this returns the table name, which is itself null if no
		// name is stored.
		return getOption(dataKeys[TABLE_DISPLAY_NAME], getTableName());
	}

	void setTableDisplayName(String displayName) {
		setOption(dataKeys[TABLE_DISPLAY_NAME], displayName);
	}

	/**
	 * Returns the record views of this table, created empty when none are stored.
	 * @return
	 */
	public RecordViewList getRecordViewList() {
		// Built once and registered, so later calls return the same instance.
		RecordViewList recordViewList = (RecordViewList)getBaseManager(dataKeys[VIEW_LIST]);
		if (recordViewList == null) {
			JPack core = null;
			try { core = coreData.getPackage(dataKeys[VIEW_LIST]); }
			catch (NoSuchElementException nsee) { core = JPack.newListPack(); }
			recordViewList = new RecordViewList(core, saver, buildPath(registry[VIEW_LIST].key), preferences, changeManager);
			register(dataKeys[VIEW_LIST], recordViewList);
		}
		return recordViewList;
	}


	// class methods

	/**
	 * Reads the table name from the given core.
	 * @param core
	 * @return String
	 */
	static String readName(JPack core) {
		try {
			// A missing key and a failed lookup both give null, so callers get null rather than an
			// exception.
			if (!core.hasItem(dataKeys[TABLE_NAME])) return null;
			return core.getString(dataKeys[TABLE_NAME]);
		} catch (NoSuchElementException nsee) { return null; }
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Only registered child keys map to a class; any other record key yields null.
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	protected static boolean hasChildClasses() {
		// True because 'VwLs' is registered as a child class.
		return true;
	}

	protected static String[] getPKKeys() { return keys; }

	protected static String[] getPKValues(String name) {
		return new String[] { name };
	}

	protected static String[] getPKValues(JPack core) {
		// The single value is null when the core holds no table name.
		return new String[] { readName(core) };
	}

}
