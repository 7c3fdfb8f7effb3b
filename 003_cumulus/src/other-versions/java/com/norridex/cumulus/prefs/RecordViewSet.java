/*
 * Wraps one record view set stored as a JPack record: its name, default flag, auto-switch view
 * mode flag and mode name, plus a nested list of record views. Each getter and setter reads or
 * writes one item through BaseManager's getOption and setOption, keyed by integers that
 * JPack.buildKey makes from four-character strings. getRecordViewList builds the child list on
 * first use, registers it, and then hands back the same instance. The static helpers let a
 * containing list name a set and map path entries to child classes without having an instance.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class RecordViewSet extends BaseManager implements Item {

	private static final String KEY_NAME_STRING						= "SNam";
	private static final String KEY_VIEW_LIST_STRING				= "VwLs";
	private static final String KEY_AUTO_SWITCH_VIEW_MODE_STRING	= "Auto";
	private static final String KEY_AUTO_SWITCH_VIEW_MODE_NAME_STRING	= "AuVw";

	private static final int KEY_NAME 								= JPack.buildKey(KEY_NAME_STRING);
	private static final int KEY_VIEW_LIST 						= JPack.buildKey(KEY_VIEW_LIST_STRING);
	private static final int KEY_AUTO_SWITCH_VIEW_MODE 		= JPack.buildKey(KEY_AUTO_SWITCH_VIEW_MODE_STRING);
	private static final int KEY_AUTO_SWITCH_VIEW_MODE_NAME 	= JPack.buildKey(KEY_AUTO_SWITCH_VIEW_MODE_NAME_STRING);

	/**
	 * The default flag has no string constant, so it is not a key in pathEntryToClass and cannot
	 * resolve to a child class.
	 */
	private static final int KEY_DEFAULT_SET 						= JPack.buildKey("IDEF");

	static Class recordViewListClass;

	/**
	 * Maps a path entry's record key string to the manager class for that child. Only the view
	 * list key is present, so getChildClass returns null for any other key.
	 */
	protected static Map pathEntryToClass = new HashMap();
	static {
		// The class is loaded by name, and the result is kept in recordViewListClass so later
		// lookups reuse it.
		pathEntryToClass.put(KEY_VIEW_LIST_STRING, recordViewListClass == null ? (recordViewListClass = loadClass("com.norridex.cumulus.prefs.RecordViewList")) : recordViewListClass);
	}

	/**
	 * The name is the primary key: getPKKeys and getPKValues supply the key and value from which a
	 * containing list builds this set's path.
	 */
	private static String[] keys = { KEY_NAME_STRING };

	protected static String[] getPKKeys() { return keys; }
	protected static String[] getPKValues(String name) { return new String[] { name }; }
	/**
	 * Reads the name from the raw pack through readName, so no RecordViewSet has to be built
	 * first.
	 */
	protected static String[] getPKValues(JPack core) { return new String[] { readName(core) }; }

	protected RecordViewSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns null when no name has been stored.
	 */
	public String getName() { return getOption(KEY_NAME, (String)null); }
	void setName(String value) { setOption(KEY_NAME, value); }

	public boolean getIsDefault() { return getOption(KEY_DEFAULT_SET, false); }
	public void setIsDefault(boolean value) { setOption(KEY_DEFAULT_SET, value); }

	public boolean getUseAutoSwitchViewMode() { return getOption(KEY_AUTO_SWITCH_VIEW_MODE, false); }
	public void setUseAutoSwitchViewMode(boolean value) { setOption(KEY_AUTO_SWITCH_VIEW_MODE, value); }

	public String getAutoSwitchViewModeName() { return getOption(KEY_AUTO_SWITCH_VIEW_MODE_NAME, (String)null); }
	public void setAutoSwitchViewModeName(String value) { setOption(KEY_AUTO_SWITCH_VIEW_MODE_NAME, value); }

	/**
	 * Returns the registered child if there is one. Otherwise it takes the nested package under
	 * the view list key, or a new empty list pack if that key is missing. It wraps the package
	 * with a path built from the key string and registers it, so later calls skip the lookup.
	 */
	public RecordViewList getRecordViewList() {
		RecordViewList recordViewList = (RecordViewList)getBaseManager(KEY_VIEW_LIST);
		if (recordViewList != null) {
			return recordViewList;
		} else {
			JPack core = null;
			try {
				core = coreData.getPackage(KEY_VIEW_LIST);
			} catch (JPack.NoSuchElementException e) { // ignore
				core = JPack.newListPack();
			}
			recordViewList = new RecordViewList(core, saver, buildPath(KEY_VIEW_LIST_STRING), preferences, changeManager);
			register(KEY_VIEW_LIST, recordViewList);
			return recordViewList;
		}
	}

	static String readName(JPack core) {
		try {
			// hasItem screens out a missing name. The catch also turns a failed getString into
			// null, so callers see null in both cases.
			return core.hasItem(KEY_NAME) ? core.getString(KEY_NAME) : null;
		} catch (JPack.NoSuchElementException e) { // ignore
			return null;
		}
	}

	// Item implementation
	public String getID() { return getName(); }
	/**
	 * The Item ID on the line above is the name, so a rename changes the ID. The default state
	 * here is the stored flag, which is false when unset.
	 */
	public boolean isDefault() { return getIsDefault(); }

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
	}
	protected static boolean hasChildClasses() { return true; }

	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, so static initializers
	 * and getChildClass can call this without a throws clause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
