package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * A BaseManager implementation for RecordViewSet objects.
 */
public class RecordViewSet extends RecordViewSetTable implements Item {

	/**
	 * These indexes must follow the order of registry below. NAME 0 is "SNam" and
	 * KEY_RESTRICTIONS_LIST 6 is "SRLs".
	 */
	private static final int NAME = 0;
	private static final int DEFAULT_SET = 1;
	private static final int SUB_TABLES_LIST = 2;
	private static final int DESCRIPTION = 3;
	private static final int DISPLAY_NAME = 4;
	private static final int KEY_USE_RESTRICTIONS = 5;
	private static final int KEY_RESTRICTIONS_LIST = 6;
	/**
	 * Container for list of String/Class pairs.
	 */
	protected static final RegistryEntry[] registry = new RegistryEntry[] {
		new RegistryEntry("SNam", String.class, "Name", false),
		new RegistryEntry("IDEF", int.class, "Is Default Set", false),
		new RegistryEntry("SubT", RecordViewSetTableList.class, "List of Sub Table Configurations", true),
		new RegistryEntry("Desc", String.class, "Description", false),
		new RegistryEntry("DNam", String.class, "Display Name", false),
		new RegistryEntry("IsRe", int.class, "Set Sharing is restricted", false),
		new RegistryEntry("SRLs", RestrictionsList.class, "Shared Set Restrictions List", true)
		};
	/**
	 * Array of integers indicating keys corresponding to at least one string in the registry.
	 */
	protected static final int[] dataKeys = new int[registry.length];

	/**
	 * Data structure containing a map for each entry in the registry whose childClass field set to true.
	 * Each map contains associations between a particular entry's PathEntry and its child class.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();		// Map of pathEntry to class element.

	static {
		// This block must stay after registry, dataKeys and pathEntryToClass, since static
		// initializers run in textual order. Only SubT and SRLs are marked as child classes, so
		// only they enter pathEntryToClass.
		for( int i = 0, dataSize = registry.length; i < dataSize; i++ ) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if(  registry[i].childClass ) pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	/**
	 * Holds the single primary-key name. getPKKeys returns this array itself, so callers must not
	 * modify it.
	 */
	private static String[] keys = new String[1];
	static {
		keys[0] = registry[NAME].key;
	}

	/**
	 * Constructs a new RecordViewSet.
	 * @param coreData   The JPack representation of the manager data.
	 * @param saver      The object responsible for persisting changes to the server.
	 * @param preferences The PreferencesImpl object for this session.
	 * @param path       The unique path of this object.
	 * @param changeManager The object responsible for handling change notification.
	 */
	protected RecordViewSet( JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager ) {
		super( coreData, saver, path, preferences, changeManager );
	}

	/**
	 * @return  the name of this Record view set
	 */
	public String getName() {
		// Null when no name is stored.
		return getOption(dataKeys[NAME], (String)null);
	}

	void setName( String value ) {
		setOption(dataKeys[NAME], value);
	}

	/**
	 * @return  whether or not this is defined to be the default Record view set
	 */
	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT_SET], false);
	}

	void setIsDefault(boolean value) {
		setOption(dataKeys[DEFAULT_SET], value);
	}

	/**
	 * Get the manager for the sub table configurations of this set.
	 * @return the sub table configuration list
	 */

	public RecordViewSetTableList getRecordViewSetTableList() {
		// Built once and cached through register; later calls return the same manager.
		RecordViewSetTableList recordViewList = (RecordViewSetTableList)getBaseManager(dataKeys[SUB_TABLES_LIST]);
		if( recordViewList == null ) {
			JPack core;
			try {
				// A missing SubT entry yields an empty list pack, which is not written into
				// coreData here.
				core = coreData.getPackage(dataKeys[SUB_TABLES_LIST]);
			} catch( JPack.NoSuchElementException e ) {
				// since the SubTables are not mandatory, we receive the NoSuchElementException.
				core = JPack.newListPack();
			}
			recordViewList = new RecordViewSetTableList(core, saver, buildPath(registry[SUB_TABLES_LIST].key), preferences, changeManager);
			register(dataKeys[SUB_TABLES_LIST], recordViewList);
		}
		return recordViewList;
	}
	
	// Read the server name property directly from the given core data.
	static String readName( JPack core ) {
		try {
			// Returns null both when no name is stored and when the lookup fails.
			if( ! core.hasItem( dataKeys[NAME] ) ) return null;
			return core.getString(dataKeys[NAME]);
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}
	
	@Override
	public String getID() {
		return getName();
	}

	@Override
	public boolean isDefault() {
		return getIsDefault();
	}

	@Override
	public JPack exportSet() {
		return getPack();
	}
	
	@Override
	public String getDescription(int languageID) {
		// Never returns null. A missing description for the language yields an empty string.
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		if (pack.hasItem(languageID)) {
			try {
				return pack.getString(languageID);
			} catch (JPack.NoSuchElementException e) {
				return "";
			}
		} else {
			return "";	
		}
	}
	
	@Override
	public void setDescription(int languageID, String description) {
		// The pack is written back with setOption because getOption may return the fresh default
		// pack when no descriptions exist yet. An empty description removes the language entry
		// instead of storing it.
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		if(!Str.isEmpty(description))
			 pack.putString(languageID, description);
		 else
			 pack.deleteItem(languageID);
		setOption(dataKeys[DESCRIPTION], pack);
	}

	/**
	 * Gets the display name, if set for the given language, otherwise the default name.
	 *
	 * @param languageID the language identifier
	 * @param fallbackToDefaultName if no special display name is set, uses the default pref object name
	 * @return the display name of this pref object.
	 */
	@Override
	public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
		// Can return null when no display name exists for the language and fallbackToDefaultName
		// is false.
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		String result = null;
		if (pack.hasItem(languageID)) {
			try {
				result = pack.getString(languageID);
			} catch (JPack.NoSuchElementException ignored) {}
		}
		if (Str.isEmpty(result) && fallbackToDefaultName) {
			result = this.getName();
		}
		return result;
	}

	/**
	 * Sets a language-specific display name for this pref object.
	 *
	 * @param languageID the language identifier
	 * @param displayName alternative title of the object
	 */
	@Override
	public void setDisplayName(int languageID, String displayName) {
		// Same rules as setDescription: an empty value removes the entry, and the pack is always
		// written back.
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		if(!Str.isEmpty(displayName))
			 pack.putString(languageID, displayName);
		 else
			 pack.deleteItem(languageID);
		setOption(dataKeys[DISPLAY_NAME], pack);
	}
	
	void clearDisplayNames() {
		 this.deleteOption(dataKeys[DISPLAY_NAME]);
	}
	
	void clearDescriptions() {
		 this.deleteOption(dataKeys[DESCRIPTION]);
	}
	
	/**
	 * Return whether or not sharing the set is restricted to a list of users and groups.
	 * If not, then any admin user can decide with whom to share.
	 * @return true if sharing is restricted
	 */
	@Override
	public boolean isSharingRestricted() {
		return getOption(dataKeys[KEY_USE_RESTRICTIONS], false);
	}

	/**
	 * Enable or disable sharing restrictions.
	 * @param value whether sharing is restricted
	 */
	@Override
	public void setSharingRestricted(boolean value) {
		setOption(dataKeys[KEY_USE_RESTRICTIONS], value);
	}

	/**
	 * Get access to the embedded RestrictionsList.
	 * @return the restrictions list
	 */
	@Override
	public RestrictionsList getRestrictionsList() {
		// Created lazily and cached like the sub table list. A missing entry yields an empty list
		// pack.
		RestrictionsList restrictionsList = (RestrictionsList)getBaseManager(dataKeys[KEY_RESTRICTIONS_LIST]);
		if( restrictionsList == null ) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(dataKeys[KEY_RESTRICTIONS_LIST]);
			} catch( JPack.NoSuchElementException ignored ) {
				// use new RestrictionsListPack
				usersCore = JPack.newListPack();
			}
			restrictionsList = new RestrictionsList(usersCore, saver, buildPath(registry[KEY_RESTRICTIONS_LIST].key), preferences, changeManager);
			register(dataKeys[KEY_RESTRICTIONS_LIST], restrictionsList);
		}
		return restrictionsList;
	}



	/********************************************************************************************
	 *   The following methods are here to support dynamic construction of child objects.
	 *   The use of statics precludes the assignment of child classes to individual objects,
	 *   but allows you to create a parent without knowing what kind of child to create. Without
	 *   these methods, dynamic creation would require monitoring of the reflected fields.
	 *********************************************************************************************/
	/**
	 * This method supports dynamic construction of child preferences manager objects.
	 * Given the PathEntry identifying a child element, this method will return the proper class.
	 * This class must subclass BaseManager for subsequent construction to succeed.
	 * @param pathEntry  The PathEntry (including keyTag, Recordkey, and Record Index) to evaluate.
	 * @return           The class (if any) whose getXXX and setXXX methods correspond to the value.
	 */
	protected static Class getChildClass( PathEntry pathEntry ) {
		checkType(pathEntry);
		// Null for any record key other than SubT or SRLs.
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}


	/**
	 * This method indicates to the static getRegistry() methods
	 * that this class has child managers.
	 * @return  boolean indication of whether this object has child managers.
	 */
	protected static boolean hasChildClasses() {
		return true;
	}

	/**
	 * This method returns an array of declared child keys in this record.
	 * @return  Returns a list of strings that indicate the keys that unambiguously identify this record.
	 */
	protected static String[] getPKKeys() {
		return keys;
	}

	/**
	 * This method returns and array of declared child keys in this record.
	 * @param name  The name of the record.
	 * @return  Returns a list of strings corresponding to the values of the keys identifying this record.
	 */
	protected static String[] getPKValues( String name ) {
		String[] values = new String[1];
		values[0] = name;
		return values;
	}

	/**
	 * This method returns and array of declared child keys in this record.
	 * @param core  The core data corresponding to the record whose keys we're interested in.
	 * @return  Returns a list of strings corresponding to the values of the keys identifying this record.
	 */
	protected static String[] getPKValues( JPack core ) {
		String[] values = new String[1];
		// The value is null when the core has no name.
		values[0] = readName(core);
		return values;
	}
}
