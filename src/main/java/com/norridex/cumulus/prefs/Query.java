/*
 * Query stores a saved search as a record pack, read and written through the BaseManager option
 * accessors using int keys built from the four-character registry keys. A static block turns each
 * registry key into a data key and maps child-node keys to their classes, so getChildClass can
 * resolve path entries. The name is the single primary key, served by getPKKeys, getPKValues and
 * readName. The condition list and restrictions list are built on first request from the stored
 * pack, or from an empty list pack, then registered so later calls return the same object.
 * Descriptions and display names are per-language record packs that are written back whole on each
 * change.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

public class Query extends BaseManager implements Item {

	
	// constants for use with setCombine
    public final static int QUERY_COMBINE_OPTION_NEW = 0;
    public final static int QUERY_COMBINE_OPTION_NARROW = 1;
    public final static int QUERY_COMBINE_OPTION_BROADEN = 2;

    
    // Query Datakeys
    private final static int NAME = 0;
    private final static int QUERY = 1;
    private final static int COMPLEX_QUERY = 2;
    private final static int QUERY_COMBINE = 3;
    private final static int QUERY_RESULTS_IN_NEW_COLLECTION = 4;
    private final static int CONDITION_LIST = 5;
    private final static int DESCRIPTION = 6;
    private final static int DISPLAY_NAME = 7;
	private final static int USE_RESTRICTIONS = 8;
	private final static int RESTRICTIONS_LIST = 9;

	/**
	 * Order matters: each position must match the index constants above, since dataKeys[i] is
	 * built from registry[i] and getters index dataKeys by those constants.
	 */
	protected static final BaseManager.RegistryEntry[] registry = { 
		new BaseManager.RegistryEntry("SNam", String.class, 
			"Query Name", false),
		new BaseManager.RegistryEntry("QryS", String.class,
			"Query String", false),
		new BaseManager.RegistryEntry("XQry", String.class,
			"Is Complex Query String", false),
		new BaseManager.RegistryEntry("QryC", int.class,
			"Query Combine", false),
		new BaseManager.RegistryEntry("QyNC", int.class,
			"Query results in new collection", false),
		new BaseManager.RegistryEntry("LsCo", QueryConditionList.class,
			"List of Query Conditions", true),
		new BaseManager.RegistryEntry("Desc", String.class,
			"Description", true),
		new BaseManager.RegistryEntry("DNam", String.class,
			"Display Name", false),
		new BaseManager.RegistryEntry("IsRe", int.class,
			"Query Sharing is restricted", false),
		new BaseManager.RegistryEntry("SRLs", RestrictionsList.class,
			"Shared Query Restrictions List", true) };

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<>();

	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++) {
			// buildKey turns each four-character key, such as "SNam", into the int key used for
			// every pack lookup in this class.
			dataKeys[i] = JPack.buildKey(registry[i].key);
			// Only entries flagged as child nodes are mapped, so a plain scalar key such as "QryS"
			// gets null from pathEntryToClass.
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	protected Query(JPack coreData, Saver saver, String path,
                    PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The preferences path this query is stored under.
	 */
	public String getPath() {
		return path;
	}

	// ///////////////////////////////// ////////////
	// override Base Manager Methods /////////////////
	// /////////////////////////////////////////////// 

	protected static String[] keys = new String[1];
	
	static {
		// Static initializers run in textual order, so registry and dataKeys are already filled
		// when this reads the name key.
		keys[0] = registry[NAME].key;
	}
	
	protected static String[] getPKKeys() {
    	return keys;
	}

	protected static String[] getPKValues(String name) {
		return new String[] { name };
	}

	protected static String[] getPKValues(JPack core) {
		// readName yields null when the pack has no name, so the primary-key value can be null.
		return new String[]{readName(core)};
	}

	public String getName() {
		return getOption(dataKeys[NAME], (String) null);
	}
	
	void setName(String value) {
		setOption(dataKeys[NAME], value);
	}

	public String getQuery() {
		return getOption(dataKeys[QUERY], (String) null);
	}
	
	public void setQuery(String value) {
		setOption(dataKeys[QUERY], value);
	}
	
	// returns whether this query is a complex query or a query with a condition list
	public boolean isComplexQuery() {
		return getOption(dataKeys[COMPLEX_QUERY], false);
	}
	
	public void setComplexQuery(boolean value) {
		setOption(dataKeys[COMPLEX_QUERY], value);
		// Switching to a complex query drops any condition list: deregister discards the cached
		// child object, then deleteOption removes the stored data, so isQueryWithConditionList
		// then reports false. Setting false leaves stored data untouched.
		if (value) {
	        deregister(dataKeys[CONDITION_LIST]);
	        deleteOption(dataKeys[CONDITION_LIST]);
		} 
	}

	/**
	 * @return Whether this query results in a new smart collection
	 */
	public boolean resultsInNewCollection() {
		return getOption(dataKeys[QUERY_RESULTS_IN_NEW_COLLECTION], false);
	}

	/**
	 * Set whether this query results in a new smart collection
	 * @param value true if the results go to a new collection
	 */
	public void setResultsInNewCollection(boolean value) {
		setOption(dataKeys[QUERY_RESULTS_IN_NEW_COLLECTION], value);
	}

	public int getCombine() {
		// Defaults to 0, which equals QUERY_COMBINE_OPTION_NEW when nothing is stored.
		return getOption(dataKeys[QUERY_COMBINE], 0);
	}
	
	// value should be QUERY_COMBINE_OPTION_NEW, QUERY_COMBINE_OPTION_NARROW or QUERY_COMBINE_OPTION_BROADEN 
	public void setCombine(int value) {
		setOption(dataKeys[QUERY_COMBINE], value);
	}

	public QueryConditionList getQueryConditionList() {
		QueryConditionList queryConditionList = 
			(QueryConditionList) getBaseManager(dataKeys[CONDITION_LIST]);
		// The first call builds the child and registers it, so later calls return that same cached
		// instance.
		if (queryConditionList == null) {
			JPack core;
            try {
                core = coreData.getPackage(dataKeys[CONDITION_LIST]);
            } catch (JPack.NoSuchElementException e) {
                // With no stored condition list, an empty list pack is used instead of failing.
                core = JPack.newListPack();
            }
			queryConditionList = 
                new QueryConditionList(core, saver, buildPath(registry[CONDITION_LIST].key),
                                       preferences, changeManager);
			register(dataKeys[CONDITION_LIST], queryConditionList);
		}
		return queryConditionList;
	}
	
	public boolean isQueryWithConditionList() {
		// Checks the stored pack only, not the registry of cached children.
		return coreData.hasItem(dataKeys[CONDITION_LIST]);
	}

	public String getID() {
		return getName();
	}

	public boolean isDefault() {
		return false;
	}

	public String getDescription(int languageID) {
		// A missing description pack is replaced by a new empty record pack; a language with no
		// entry yields an empty string, never null.
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		if (pack.hasItem(languageID)) {
            try {
                return pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
                return "";
            }
		} else 
        {
            return "";
        }
	}

	public void setDescription(int languageID, String description) {
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		// An empty or null description removes that language's entry; the whole pack is then
		// written back through setOption.
		if (!Str.isEmpty(description)) {
			pack.putString(languageID, description);
		} else {
			pack.deleteItem(languageID);
		}
		setOption(dataKeys[DESCRIPTION], pack);
	}

	public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        String result = null;
		if (pack.hasItem(languageID)) {
            try {
                result = pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
                result = null;
            }
		}
		// For example, with no entry for languageID, fallback true returns the query name, and
		// fallback false returns null.
		if (Str.isEmpty(result) && fallbackToDefaultName) {
			result = getName();
		}
		return result;
	}

	public void setDisplayName(int languageID, String displayName) {
		JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		if (!Str.isEmpty(displayName)) {
			pack.putString(languageID, displayName);
		} else {
			pack.deleteItem(languageID);
		}
		setOption(dataKeys[DISPLAY_NAME], pack);
	}

	void clearDisplayNames() {
		deleteOption(dataKeys[DISPLAY_NAME]);
	}

	void clearDescriptions() {
		deleteOption(dataKeys[DESCRIPTION]);
	}

	public boolean isSharingRestricted() {
		return getOption(dataKeys[USE_RESTRICTIONS], false);
	}

	public void setSharingRestricted(boolean value) {
		setOption(dataKeys[USE_RESTRICTIONS], value);
	}

	public RestrictionsList getRestrictionsList() {
		RestrictionsList restrictionsList = 
			(RestrictionsList) getBaseManager(dataKeys[RESTRICTIONS_LIST]);
		if (restrictionsList == null) {
			JPack usersCore = null;
            try {
                usersCore = coreData.getPackage(dataKeys[RESTRICTIONS_LIST]);
            } catch (JPack.NoSuchElementException e) {
                // With no stored restrictions, an empty list pack backs the new RestrictionsList.
                usersCore = JPack.newListPack();
            }
            restrictionsList =
                    new RestrictionsList(usersCore, saver, buildPath(registry[RESTRICTIONS_LIST].key),
                            preferences, changeManager);
			register(dataKeys[RESTRICTIONS_LIST], restrictionsList);
		}
		return restrictionsList;
	}

	public JPack exportSet() {
		// Exports the pack returned by getPack as the exported form of the query.
		return getPack();
	}
	
	/**
	 * Static so a list can read the name from a raw pack before any Query object exists; it
	 * returns null when the name is absent or the lookup throws.
	 */
	static String readName(JPack core) {
        try
        {
            if (!core.hasItem(dataKeys[NAME]))
            {
                return null;
            }
            return core.getString(dataKeys[NAME]);
        } catch (JPack.NoSuchElementException e)
        {
            return null;
        }
    }

	protected static boolean hasChildClasses() {
		return true;
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		// checkType runs before the lookup; keys not flagged as children map to null.
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

}
