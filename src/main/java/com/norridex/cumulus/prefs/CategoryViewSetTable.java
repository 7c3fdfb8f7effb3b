package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.JPack.NoSuchElementException;

import java.util.HashMap;
import java.util.Map;

/**
 * The category view set table class encapsulates a category view set
 * table object in the preferences core.
 * <table id="core">
 * <tr><td>PKEY</td><td>String</td><td>'/CSTs/ltst'</td><td>table name</td></tr>
 * <tr><td>'FUID'</td><td>CategoryFieldList</td><td></td><td>category fields</td></tr>
 * <tr><td>'TDNm'</td><td>String</td><td>'list view'</td><td>display name</td></tr>
 * <tr><td>'DynL'</td><td>int (0/1)</td><td>1</td><td>indicates that the value of multi-language fields should be displayed for the current client locale</td></tr>
 * </table>
 *
 */
public class CategoryViewSetTable extends BaseManager {

	/**
	 * Indexes into registry and dataKeys; each must equal the position of its entry in the
	 * registry array below.
	 */
	private static final int TABLE_NAME = 0;
	private static final int FIELD_LIST = 1;
	private static final int TABLE_DISPLAY_NAME = 2;
	private static final int ALLOW_DYNAMIC_LANGUAGE_SWITCH_FOR_FIELDS_SUPPORTING_MULTIPLE_LANGUAGES = 3;

	/**
	 * Order here fixes the index constants above. Only entries flagged true as child classes go
	 * into pathEntryToClass, so 'FUID' is the only child path here.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("TNam", String.class, "Table Name", false),
		new RegistryEntry("FUID", CategoryFieldList.class, "Field List", true),
		new RegistryEntry("TDNm", String.class, "Table Display Name", false),
		new RegistryEntry("DynL", int.class, "Allow dynamic language switch for fields supporting multiple languages", false) // true, if multi-language fields have to be shown in the current zone as specified by the dynamic attribute,
																				// false, if multi-language field have to be shown specified by the locales of the field names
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

	protected CategoryViewSetTable(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns the table name.
	 * <br>The table name is the name of the value list as given in the Set Category Lists dialog.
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
	 * <br>The table display name is the display name of the value list as given in the Set Category Lists dialog.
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
	 * Returns the field list.
	 * <br>The field list determines for each Category field the inclusion and location in the list view
	 *  as well the sort-order (if any).
	 * @return
	 */
	public CategoryFieldList getCategoryFieldList() {
		// The field list is built once and registered, so later calls return the same instance
		// instead of wrapping the core again.
		CategoryFieldList categoryFieldList = (CategoryFieldList)getBaseManager(dataKeys[FIELD_LIST]);
		if (categoryFieldList == null) {
			JPack core = null;
			try { core = coreData.getPackage(dataKeys[FIELD_LIST]); }
			catch (NoSuchElementException nsee) { core = JPack.newListPack(); }
			categoryFieldList = new CategoryFieldList(core, saver, buildPath(registry[FIELD_LIST].key), preferences, changeManager);
			register(dataKeys[FIELD_LIST], categoryFieldList);
		}
		return categoryFieldList;
	}

	/**
	 * Returns true, if multi-language fields have to be displayed in the current zone as specified by the dynamic attribute,
	 *  otherwise returns false, e.g. the field names have to be shown in the locale specified by the value of the Preference Filed'DynL'.
	 * 
	 * @return
	 *            true, if dynamic flags have to be used
	 *            false, if field names have to be displayed in the locale specified by the field name
	 */
	public boolean getAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages() {
		// Stored as an int 0/1; an absent 'DynL' reads as false.
		return getOption(dataKeys[ALLOW_DYNAMIC_LANGUAGE_SWITCH_FOR_FIELDS_SUPPORTING_MULTIPLE_LANGUAGES], false);
	}

	/**
	 * Sets the value of the Preference Filed'DynL'. 
	 *
	 * @param allowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages
	 *            true, if multi-language fields have to be shown in the current zone as specified by the dynamic flags
	 *            false, if field names have to be displayed in the locales specified by the field name
	 */
	public void setAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages(boolean allowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages) {
		setOption(dataKeys[ALLOW_DYNAMIC_LANGUAGE_SWITCH_FOR_FIELDS_SUPPORTING_MULTIPLE_LANGUAGES], allowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages);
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
		// True because 'FUID' is registered as a child class.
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
