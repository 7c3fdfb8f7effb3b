/*
 * Wraps one record view stored as a JPack record: its VUID, an integer type, and a nested record
 * of field options. The VUID is the primary key that a containing RecordViewList uses to build
 * paths and to find views. getRecordFieldOptions builds the child manager on first use and
 * registers it, and the static helpers map path entries to child classes and read the VUID from a
 * raw pack.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class RecordView extends BaseManager {

	private static final String KEY_MODULE_VUID_STRING			= "VUID";
	private static final String KEY_MODULE_OPTIONS_STRING		= "SOpG";

	private static final int KEY_MODULE_VUID 						= JPack.buildKey(KEY_MODULE_VUID_STRING);
	private static final int KEY_MODULE_OPTIONS 				= JPack.buildKey(KEY_MODULE_OPTIONS_STRING);

	/**
	 * The type key has no string constant, so it is not mapped in pathEntryToClass.
	 */
	private static final int KEY_TYPE 								= JPack.buildKey("MTyp");

	static Class recordFieldOptionsClass;

	/**
	 * Only the field options key is mapped, so getChildClass returns null for any other record
	 * key.
	 */
	protected static Map pathEntryToClass = new HashMap();
	static {
		pathEntryToClass.put(KEY_MODULE_OPTIONS_STRING, recordFieldOptionsClass == null ? (recordFieldOptionsClass = loadClass("com.norridex.cumulus.prefs.RecordFieldOptions")) : recordFieldOptionsClass);
	}

	/**
	 * The VUID is the only primary-key field for paths built by a containing list.
	 */
	private static String[] keys = { KEY_MODULE_VUID_STRING };

	protected static String[] getPKKeys() { return keys; }
	protected static String[] getPKValues(String vuid) { return new String[] { vuid }; }
	protected static String[] getPKValues(JPack core) { return new String[] { readVUID(core) }; }

	protected RecordView(JPack coreData, com.norridex.cumulus.prefs.Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * setType and getType store an int; this class does not read or write these string names.
	 */
	public static final String TYPE_THUMBNAIL		= "com.norridex.recordviewsets.views.ThumbnailView";
	public static final String TYPE_DETAILS		= "com.norridex.recordviewsets.views.DetailsView";
	public static final String TYPE_INFO_VIEW		= "com.norridex.recordviewsets.views.InfoView";
	public static final String TYPE_INFO_WIN		= "com.norridex.recordviewsets.views.InfoWindow";
	public static final String TYPE_PALETTE		= "com.norridex.recordviewsets.views.PaletteMode";
	public static final String TYPE_PREVIEW_VIEW	= "com.norridex.recordviewsets.views.PreviewView";
	public static final String TYPE_PREVIEW_WIN	= "com.norridex.recordviewsets.views.PreviewWindow";

	/**
	 * The stored value keeps its case, but the result is lower-cased: a stored "AbC" is returned
	 * as "abc". Null stays null.
	 */
	public String getUID() { String option = getOption(KEY_MODULE_VUID, (String)null); return option != null ? option.toLowerCase() : option; }
	void setUID(String uid) { setOption(KEY_MODULE_VUID, uid); }

	/**
	 * Returns -1 when no type is stored.
	 */
	public int getType() { return getOption(KEY_TYPE, -1); }
	void setType(int value) { setOption(KEY_TYPE, value); }

	/**
	 * Same lazy pattern as the other child getters, but a missing package is replaced by a new
	 * record pack rather than a list pack.
	 */
	public RecordFieldOptions getRecordFieldOptions() {
		RecordFieldOptions recordFieldOptions = (RecordFieldOptions)getBaseManager(KEY_MODULE_OPTIONS);
		if (recordFieldOptions != null) {
			return recordFieldOptions;
		} else {
			JPack core = null;
			try {
				core = coreData.getPackage(KEY_MODULE_OPTIONS);
			} catch (JPack.NoSuchElementException e) { // ignore
				core = JPack.newRecordPack();
			}
			recordFieldOptions = new RecordFieldOptions(core, saver, buildPath(KEY_MODULE_OPTIONS_STRING), preferences, changeManager);
			register(KEY_MODULE_OPTIONS, recordFieldOptions);
			return recordFieldOptions;
		}
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
	}
	protected static boolean hasChildClasses() { return true; }

	/**
	 * Returns the VUID in its stored case, unlike getUID, and null when it is missing or cannot be
	 * read.
	 */
	static String readVUID(JPack core) {
		try {
			return core.hasItem(KEY_MODULE_VUID) ? core.getString(KEY_MODULE_VUID) : null;
		} catch (JPack.NoSuchElementException e) { // ignore
			return null;
		}
	}

	/**
	 * Turns a missing class into an unchecked error so static initializers can call this.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
