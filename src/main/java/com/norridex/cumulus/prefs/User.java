/*
 * Wraps one user's preference pack and hands out lazily built child lists for that user's
 * settings: module preferences, the module LRU, asset handling, view sets, templates, queries,
 * print sets, collections, record filters and catalog templates. Every list getter follows the
 * same steps: look for a child already registered under the section's int key, otherwise fetch
 * that section's sub-pack from coreData (or start an empty list pack), wrap it with the shared
 * saver, preferences and change manager, and register it. The static helpers read the UID and name
 * straight from a raw pack, so UserList can find users without building User objects. The class
 * also supplies the primary-key description that UserList uses to build a user's path, and a table
 * from a path entry's record key to the list class that handles it.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class User
        extends BaseManager
{
    /**
     * Protected, so users are created only inside this package; UserList.getUserByUID builds one
     * per user pack it finds, with a path made from the user's UID.
     */
    protected User(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
	super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * The cast on null picks the String overload of getOption, so a pack with no name entry yields
     * null rather than a default.
     */
    public String getName() {
	return getOption(KEY_USER_NAME, (String) null);
    }

    /**
     * Same lookup as getName, but for the UID entry; null when it is absent.
     */
    public String getUID() {
	return getOption(KEY_USER_UID, (String) null);
    }

    /**
     * Template for every list getter below: the int key is used for the registry lookup, the
     * coreData fetch and the registration, while the path uses the four-character string form of
     * the same key.
     */
    public ModulePreferencesList getUserModulePreferencesList() {
	ModulePreferencesList  userModulePreferencesList = (ModulePreferencesList) getBaseManager(KEY_USER_MODULE_SETTINGS);
	// Null means no child is registered under this key yet.
	if (userModulePreferencesList == null) {
	    JPack core = null;
	    try {
		core = coreData.getPackage(KEY_USER_MODULE_SETTINGS);
	    } catch (JPack.NoSuchElementException e) {
		// A user whose pack has no module-settings section still gets a usable, empty list instead
		// of an exception.
		core = JPack.newListPack();
	    }
	    // The child's path is this user's path extended with "MoPr", so saves and change notices
	    // from the list are tied to this user.
	    userModulePreferencesList = new ModulePreferencesList(core, saver, buildPath(KEY_USER_MODULE_SETTINGS_STRING), preferences, changeManager);
	    // The lookup at the top uses this same key, so register and getBaseManager must always be
	    // given matching keys.
	    register(KEY_USER_MODULE_SETTINGS, userModulePreferencesList);
	}
	return userModulePreferencesList;
    }

    /**
     * Same steps as getUserModuleLRUList above, for the "MLRU" section; its entries are
     * UserModuleLRU objects.
     */
    public UserModuleLRUList getUserModuleLRUList() {
	UserModuleLRUList userModuleLRUList = (UserModuleLRUList) getBaseManager(KEY_USER_MODULE_LRU);
	if (userModuleLRUList == null) {
	    JPack core = null;
	    try {
		core = coreData.getPackage(KEY_USER_MODULE_LRU);
	    } catch (JPack.NoSuchElementException e) {
		core = JPack.newListPack();
	    }
	    userModuleLRUList = new UserModuleLRUList(core, saver, buildPath(KEY_USER_MODULE_LRU_STRING), preferences, changeManager);
	    register(KEY_USER_MODULE_LRU, userModuleLRUList);
	}
	return userModuleLRUList;
    }

    /**
     * Section "AHST"; an absent section starts as an empty list pack.
     */
    public AssetHandlingSetList getAssetHandlingSetList() {
	AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getBaseManager(KEY_ASSET_HANDLING_SETS);
	if (assetHandlingSetList == null) {
	    JPack core = null;
	    try {
		core = coreData.getPackage(KEY_ASSET_HANDLING_SETS);
	    } catch (JPack.NoSuchElementException e) {
		core = JPack.newListPack();
	    }
	    assetHandlingSetList = new AssetHandlingSetList(core, saver, buildPath(KEY_ASSET_HANDLING_SETS_STRING), preferences, changeManager);
	    register(KEY_ASSET_HANDLING_SETS, assetHandlingSetList);
	}
	return assetHandlingSetList;
    }

    /**
     * Section "RCVW", built on first call like the other list getters.
     */
    public RecordViewSetList getRecordViewSetList() {
        RecordViewSetList recordViewSetList = (RecordViewSetList) getBaseManager(KEY_RECORD_VIEW_SETS);
        if (recordViewSetList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_RECORD_VIEW_SETS);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            recordViewSetList = new RecordViewSetList(core, saver, buildPath(KEY_RECORD_VIEW_SETS_STRING), preferences, changeManager);
            register(KEY_RECORD_VIEW_SETS, recordViewSetList);
        }
        return recordViewSetList;
    }

    /**
     * Section "CTVW"; same lazy build and registration.
     */
    public CategoryViewSetList getCategoryViewSetList() {
        CategoryViewSetList categoryViewSetList = (CategoryViewSetList) getBaseManager(KEY_CATEGORY_VIEW_SETS);
        if (categoryViewSetList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_CATEGORY_VIEW_SETS);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            categoryViewSetList = new CategoryViewSetList(core, saver, buildPath(KEY_CATEGORY_VIEW_SETS_STRING), preferences, changeManager);
            register(KEY_CATEGORY_VIEW_SETS, categoryViewSetList);
        }
        return categoryViewSetList;
    }

    /**
     * Section "AASt".
     */
    public AssetActionsList getAssetActionsList() {
        AssetActionsList assetActionsList = (AssetActionsList) getBaseManager(KEY_ASSET_ACTIONS);
        if (assetActionsList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_ASSET_ACTIONS);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            assetActionsList = new AssetActionsList(core, saver, buildPath(KEY_ASSET_ACTIONS_STRING), preferences, changeManager);
            register(KEY_ASSET_ACTIONS, assetActionsList);
        }
        return assetActionsList;
    }

    /**
     * Section "MDTL".
     */
    public MetadataTemplatesList getMetadataTemplatesList() {
        MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList) getBaseManager(KEY_METADATA_TEMPLATES);
        if (metadataTemplatesList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_METADATA_TEMPLATES);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            metadataTemplatesList = new MetadataTemplatesList(core, saver, buildPath(KEY_METADATA_TEMPLATES_STRING), preferences, changeManager);
            register(KEY_METADATA_TEMPLATES, metadataTemplatesList);
        }
        return metadataTemplatesList;
    }

    /**
     * Section "PeTL".
     */
    public PermissionTemplatesList getPermissionTemplatesList() {
        PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList) getBaseManager(KEY_PERMISSION_TEMPLATES);
        if (permissionTemplatesList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_PERMISSION_TEMPLATES);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            permissionTemplatesList = new PermissionTemplatesList(core, saver, buildPath(KEY_PERMISSION_TEMPLATES_STRING), preferences, changeManager);
            register(KEY_PERMISSION_TEMPLATES, permissionTemplatesList);
        }
        return permissionTemplatesList;
    }

    /**
     * Section "RQry".
     */
    public RecordQueriesList getRecordQueriesList() {
        RecordQueriesList recordQueriesList = (RecordQueriesList) getBaseManager(KEY_RECORD_QUERIES);
        if (recordQueriesList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_RECORD_QUERIES);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            recordQueriesList = new RecordQueriesList(core, saver, buildPath(KEY_RECORD_QUERIES_STRING), preferences, changeManager);
            register(KEY_RECORD_QUERIES, recordQueriesList);
        }
        return recordQueriesList;
    }

    /**
     * Section "CQry".
     */
    public CategoryQueriesList getCategoryQueriesList() {
        CategoryQueriesList categoryQueriesList = (CategoryQueriesList) getBaseManager(KEY_CATEGORY_QUERIES);
        if (categoryQueriesList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_CATEGORY_QUERIES);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            categoryQueriesList = new CategoryQueriesList(core, saver, buildPath(KEY_CATEGORY_QUERIES_STRING), preferences, changeManager);
            register(KEY_CATEGORY_QUERIES, categoryQueriesList);
        }
        return categoryQueriesList;
    }

    /**
     * Section "PrtS".
     */
    public PrintSetsList getPrintSetsList() {
        PrintSetsList printSetsList = (PrintSetsList) getBaseManager(KEY_PRINT_SETS);
        if (printSetsList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_PRINT_SETS);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            printSetsList = new PrintSetsList(core, saver, buildPath(KEY_PRINT_SETS_STRING), preferences, changeManager);
            register(KEY_PRINT_SETS, printSetsList);
        }
        return printSetsList;
    }

    /**
     * Section "RecF"; the method name says Filters while the type is RecordFilterList.
     */
    public RecordFilterList getRecordFiltersList() {
        RecordFilterList recordFilterList = (RecordFilterList) getBaseManager(KEY_RECORD_FILTERS);
        if (recordFilterList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_RECORD_FILTERS);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            recordFilterList = new RecordFilterList(core, saver, buildPath(KEY_RECORD_FILTERS_STRING), preferences, changeManager);
            register(KEY_RECORD_FILTERS, recordFilterList);
        }
        return recordFilterList;
    }

    /**
     * The user's own catalog templates, beside the shared ones of the server settings.
     */
    public CatalogTemplateList getCatalogTemplates() {
        // Section "CaTp"; unlike the others, its class entry in pathEntryToClass is looked up
        // directly and not kept in a static field.
        CatalogTemplateList catalogTemplateList = (CatalogTemplateList) getBaseManager(KEY_CATALOG_TEMPLATES);
        if (catalogTemplateList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_CATALOG_TEMPLATES);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            catalogTemplateList = new CatalogTemplateList(core, saver, buildPath(KEY_CATALOG_TEMPLATES_STRING), preferences, changeManager);
            register(KEY_CATALOG_TEMPLATES, catalogTemplateList);
        }
        return catalogTemplateList;
    }

    /**
     * Section "Cols"; returns a CollectionSetList, although the method is named
     * getCollectionsList.
     */
    public CollectionSetList getCollectionsList() {
        CollectionSetList collectionSetList = (CollectionSetList) getBaseManager(KEY_COLLECTION_SETS);
        if (collectionSetList == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(KEY_COLLECTION_SETS);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            collectionSetList = new CollectionSetList(core, saver, buildPath(KEY_COLLECTION_SETS_STRING), preferences, changeManager);
            register(KEY_COLLECTION_SETS, collectionSetList);
        }
        return collectionSetList;
    }

    /**
     * Returns the same static array on every call; UserList passes it with getPKValues to
     * buildPath, so the key "UUID" is paired with the user's UID.
     */
    protected static String[] getPKKeys()
    {
        return keys;
    }

    /**
     * One value per key in getPKKeys, so the arrays line up by index: {"UUID"} with {uid}.
     */
    protected static String[] getPKValues(String uid)
    {
	return new String[] { uid };
    }

    /**
     * Reads the UID out of a raw pack; if the pack has no UID the result is {null}.
     */
    protected static String[] getPKValues(JPack core)
    {
	return new String[] { readUID(core) };
    }

    /**
     * Returns null both when hasItem reports no UID entry and when getString throws
     * NoSuchElementException.
     */
    static String readUID(JPack core)
    {
	try {
	    if (!core.hasItem(KEY_USER_UID))
		return null;
	    return core.getString(KEY_USER_UID);
	} catch (JPack.NoSuchElementException e) {
	    return null;
	}
    }

    /**
     * After checkType, maps the entry's record key (for example "RQry") to its list class;
     * HashMap.get gives null for any key not put below, such as "UNam" or "UUID".
     */
    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
	return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
    }

    /**
     * True because a user has the child list sections mapped in pathEntryToClass.
     */
    protected static boolean hasChildClasses()
    {
	return true;
    }

    /**
     * Used by UserList.getUser to match a name without building a User; null on a missing entry or
     * a NoSuchElementException.
     */
    public static String readName(JPack core)
    {
	try {
	    if (!core.hasItem(KEY_USER_NAME))
		return null;
	    return core.getString(KEY_USER_NAME);
	} catch (JPack.NoSuchElementException e) {
	    return null;
	}
    }

    /**
     * The name and UID entries are plain values read through getOption; each of the other strings
     * names a child list section.
     */
    private static final String KEY_USER_NAME_STRING = "UNam";
    private static final String KEY_USER_UID_STRING = "UUID";
    private static final String KEY_ASSET_HANDLING_SETS_STRING = "AHST";
    private static final String KEY_RECORD_VIEW_SETS_STRING = "RCVW";
    private static final String KEY_CATEGORY_VIEW_SETS_STRING = "CTVW";
    private static final String KEY_USER_MODULE_SETTINGS_STRING = "MoPr";
    private static final String KEY_USER_MODULE_LRU_STRING = "MLRU";
    private static final String KEY_ASSET_ACTIONS_STRING = "AASt";
    private static final String KEY_METADATA_TEMPLATES_STRING = "MDTL";
    private static final String KEY_PERMISSION_TEMPLATES_STRING = "PeTL";
    private static final String KEY_RECORD_QUERIES_STRING = "RQry";
    private static final String KEY_CATEGORY_QUERIES_STRING = "CQry";
    private static final String KEY_PRINT_SETS_STRING = "PrtS";
    private static final String KEY_COLLECTION_SETS_STRING = "Cols";
    private static final String KEY_RECORD_FILTERS_STRING = "RecF";
    private static final String KEY_CATALOG_TEMPLATES_STRING = "CaTp";
    /**
     * Int forms from JPack.buildKey, used for pack lookups and child registration; the string
     * forms are used for paths and the class table.
     */
    private static final int KEY_USER_MODULE_SETTINGS = JPack.buildKey(KEY_USER_MODULE_SETTINGS_STRING);
    private static final int KEY_USER_MODULE_LRU = JPack.buildKey(KEY_USER_MODULE_LRU_STRING);
    private static final int KEY_USER_NAME = JPack.buildKey(KEY_USER_NAME_STRING);
    private static final int KEY_USER_UID = JPack.buildKey(KEY_USER_UID_STRING);
    private static final int KEY_ASSET_HANDLING_SETS = JPack.buildKey(KEY_ASSET_HANDLING_SETS_STRING);
    private static final int KEY_RECORD_VIEW_SETS = JPack.buildKey(KEY_RECORD_VIEW_SETS_STRING);
    private static final int KEY_CATEGORY_VIEW_SETS = JPack.buildKey(KEY_CATEGORY_VIEW_SETS_STRING);
    private static final int KEY_ASSET_ACTIONS = JPack.buildKey(KEY_ASSET_ACTIONS_STRING);

    private static final int KEY_METADATA_TEMPLATES = JPack.buildKey(KEY_METADATA_TEMPLATES_STRING);
    private static final int KEY_PERMISSION_TEMPLATES = JPack.buildKey(KEY_PERMISSION_TEMPLATES_STRING);

    private static final int KEY_RECORD_QUERIES = JPack.buildKey(KEY_RECORD_QUERIES_STRING);
    private static final int KEY_CATEGORY_QUERIES = JPack.buildKey(KEY_CATEGORY_QUERIES_STRING);

    private static final int KEY_PRINT_SETS = JPack.buildKey(KEY_PRINT_SETS_STRING);
    private static final int KEY_COLLECTION_SETS = JPack.buildKey(KEY_COLLECTION_SETS_STRING);
    private static final int KEY_RECORD_FILTERS = JPack.buildKey(KEY_RECORD_FILTERS_STRING);
    private static final int KEY_CATALOG_TEMPLATES = JPack.buildKey(KEY_CATALOG_TEMPLATES_STRING);

    // Maps the record key of a child path entry to the list class handling it.
    protected static Map pathEntryToClass = new HashMap();

    /**
     * Cached Class objects filled by the static block below; each is null before that block runs.
     */
    static Class modulePreferencesListClass;
    static Class userModuleLRUListClass;
    static Class assetHandlingSetListClass;
    static Class recordViewSetListClass;
    static Class categoryViewSetListClass;
    static Class metadataTemplatesListClass;
    static Class permissionTemplatesListClass;
    static Class recordQueriesListClass;
    static Class categoryQueriesListClass;
    static Class assetActionsListClass;
    static Class printSetsListClass;
    static Class collectionSetListClass;
    static Class recordFilterListClass;

    static {
	// Runs after pathEntryToClass is created, because static initializers run in textual order; a
	// class that cannot be loaded raises NoClassDefFoundError here, and User then fails to
	// initialize.
	pathEntryToClass.put(KEY_USER_MODULE_SETTINGS_STRING,
			     modulePreferencesListClass == null ? (modulePreferencesListClass = classForName("com.norridex.cumulus.prefs.ModulePreferencesList")) : modulePreferencesListClass);
	pathEntryToClass.put(KEY_USER_MODULE_LRU_STRING,
			     userModuleLRUListClass == null ? (userModuleLRUListClass = classForName("com.norridex.cumulus.prefs.UserModuleLRUList")) : userModuleLRUListClass);
        pathEntryToClass.put(KEY_ASSET_HANDLING_SETS_STRING,
                             assetHandlingSetListClass == null ? (assetHandlingSetListClass = classForName("com.norridex.cumulus.prefs.AssetHandlingSetList")) : assetHandlingSetListClass);
        pathEntryToClass.put(KEY_RECORD_VIEW_SETS_STRING,
                             recordViewSetListClass == null ? (recordViewSetListClass = classForName("com.norridex.cumulus.prefs.RecordViewSetList")) : recordViewSetListClass);
        pathEntryToClass.put(KEY_CATEGORY_VIEW_SETS_STRING,
                             categoryViewSetListClass == null ? (categoryViewSetListClass = classForName("com.norridex.cumulus.prefs.CategoryViewSetList")) : categoryViewSetListClass);
        pathEntryToClass.put(KEY_METADATA_TEMPLATES_STRING,
                             metadataTemplatesListClass == null ? (metadataTemplatesListClass = classForName("com.norridex.cumulus.prefs.MetadataTemplatesList")) : metadataTemplatesListClass);
        pathEntryToClass.put(KEY_PERMISSION_TEMPLATES_STRING,
                             permissionTemplatesListClass == null ? (permissionTemplatesListClass = classForName("com.norridex.cumulus.prefs.PermissionTemplatesList")) : permissionTemplatesListClass);
        pathEntryToClass.put(KEY_RECORD_QUERIES_STRING,
                             recordQueriesListClass == null ? (recordQueriesListClass = classForName("com.norridex.cumulus.prefs.RecordQueriesList")) : recordQueriesListClass);
        pathEntryToClass.put(KEY_CATEGORY_QUERIES_STRING,
                             categoryQueriesListClass == null ? (categoryQueriesListClass = classForName("com.norridex.cumulus.prefs.CategoryQueriesList")) : categoryQueriesListClass);
        pathEntryToClass.put(KEY_ASSET_ACTIONS_STRING,
                             assetActionsListClass == null ? (assetActionsListClass = classForName("com.norridex.cumulus.prefs.AssetActionsList")) : assetActionsListClass);

        pathEntryToClass.put(KEY_PRINT_SETS_STRING,
                             printSetsListClass == null ? (printSetsListClass = classForName("com.norridex.cumulus.prefs.PrintSetsList")) : printSetsListClass);
        pathEntryToClass.put(KEY_COLLECTION_SETS_STRING,
                             collectionSetListClass == null ? (collectionSetListClass = classForName("com.norridex.cumulus.prefs.CollectionSetList")) : collectionSetListClass);
        pathEntryToClass.put(KEY_RECORD_FILTERS_STRING,
                             recordFilterListClass == null ? (recordFilterListClass = classForName("com.norridex.cumulus.prefs.RecordFilterList")) : recordFilterListClass);
        // Loaded each time this block runs, with no cache field, unlike the entries above.
        pathEntryToClass.put(KEY_CATALOG_TEMPLATES_STRING, classForName("com.norridex.cumulus.prefs.CatalogTemplateList"));

    }

    /**
     * Filled by the following static block and returned by getPKKeys.
     */
    private static String [] keys = new String[1];

    static {
        // This literal equals KEY_USER_UID_STRING, so changing one without the other would make
        // the path key differ from the pack's UID entry.
        keys[0] = "UUID";
    };

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be thrown from a static
     * initializer or from a ternary expression.
     */
    static Class classForName(String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
