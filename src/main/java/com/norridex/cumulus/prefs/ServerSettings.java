/*
 * Gives access to a set of settings lists, each kept as a sub-package of one JPack and named by a
 * four-character string together with the int key that JPack.buildKey makes from that string. Each
 * getter takes the same path. It first asks the inherited registry, through getBaseManager, for a
 * list already built under the int key. If there is none, it takes the sub-package from coreData,
 * or a fresh empty list pack when coreData has none. It then wraps the pack in its list class with
 * the shared saver, preferences and changeManager, and registers it so that later calls return the
 * same object. The string keys also feed buildPath and a static map from string to list class,
 * which getChildClass reads. Every list class in that map is loaded when this class is
 * initialised, so if one cannot be found, initialisation fails.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class ServerSettings extends BaseManager
{
	/**
	 * Each string has two uses: it is turned into an int key below, and it is used as-is both as a
	 * pathEntryToClass key and as the buildPath argument. If a string is changed, getPackage will
	 * no longer find the sub-package already stored under the old key, and the getter will quietly
	 * start from an empty list pack.
	 */
	private static final String KEY_ASSET_HANDLING_SETS_STRING      = "AHST"; //$NON-NLS-1$
	private static final String KEY_RECORD_VIEW_SETS_STRING         = "RCVW"; //$NON-NLS-1$
	private static final String KEY_CATEGORY_VIEW_SETS_STRING       = "CTVW"; //$NON-NLS-1$
	private static final String KEY_ASSET_ACTIONS_STRING            = "AASt"; //$NON-NLS-1$
	private static final String KEY_MODULE_SETTINGS_STRING          = "MoPr"; //$NON-NLS-1$
	private static final String KEY_METADATA_TEMPLATES_STRING       = "MDTL"; //$NON-NLS-1$
	private static final String KEY_PERMISSION_TEMPLATES_STRING     = "PeTL"; //$NON-NLS-1$
	private static final String KEY_RECORD_QUERIES_STRING           = "RQry"; //$NON-NLS-1$
	private static final String KEY_CATEGORY_QUERIES_STRING         = "CQry"; //$NON-NLS-1$
	private static final String KEY_PRINT_SETS_STRING               = "PrtS"; //$NON-NLS-1$
	private static final String KEY_SCHEDULER_JOBS_STRING           = "Schd"; //$NON-NLS-1$
	private static final String KEY_COLLECTION_SETS_STRING          = "Cols"; //$NON-NLS-1$
	private static final String KEY_RECORD_FILTERS_STRING           = "RecF"; //$NON-NLS-1$
	private static final String KEY_WORKSPACES_STRING               = "WrkS"; //$NON-NLS-1$
	private static final String KEY_CATALOG_TEMPLATES_STRING        = "CaTp"; //$NON-NLS-1$
	private static final String KEY_REPORT_SETS_STRING              = "RpSt"; //$NON-NLS-1$
	private static final String KEY_FILESYSTEM_COMPANION_STRING     = "FSCI"; //$NON-NLS-1$
	
	/**
	 * The int forms of the strings above, computed once when the class is initialised.
	 * coreData.getPackage, getBaseManager and register are all keyed by these ints, while
	 * pathEntryToClass is keyed by the strings.
	 */
	static final int KEY_ASSET_HANDLING_SETS = JPack.buildKey(KEY_ASSET_HANDLING_SETS_STRING);
	static final int KEY_RECORD_VIEW_SETS = JPack.buildKey(KEY_RECORD_VIEW_SETS_STRING);
	static final int KEY_CATEGORY_VIEW_SETS = JPack.buildKey(KEY_CATEGORY_VIEW_SETS_STRING);
	static final int KEY_ASSET_ACTIONS = JPack.buildKey(KEY_ASSET_ACTIONS_STRING);
	static final int KEY_METADATA_TEMPLATES = JPack.buildKey(KEY_METADATA_TEMPLATES_STRING);
	static final int KEY_PERMISSION_TEMPLATES = JPack.buildKey(KEY_PERMISSION_TEMPLATES_STRING);
	static final int KEY_MODULE_SETTINGS = JPack.buildKey(KEY_MODULE_SETTINGS_STRING);
	static final int KEY_RECORD_QUERIES = JPack.buildKey(KEY_RECORD_QUERIES_STRING);
	static final int KEY_CATEGORY_QUERIES = JPack.buildKey(KEY_CATEGORY_QUERIES_STRING);
	static final int KEY_PRINT_SETS = JPack.buildKey(KEY_PRINT_SETS_STRING);
	static final int KEY_SCHEDULER_JOBS = JPack.buildKey(KEY_SCHEDULER_JOBS_STRING);
	static final int KEY_COLLECTION_SETS = JPack.buildKey(KEY_COLLECTION_SETS_STRING);
	static final int KEY_RECORD_FILTERS = JPack.buildKey(KEY_RECORD_FILTERS_STRING);
	static final int KEY_WORKSPACES = JPack.buildKey(KEY_WORKSPACES_STRING);
	static final int KEY_CATALOG_TEMPLATES = JPack.buildKey(KEY_CATALOG_TEMPLATES_STRING);
	static final int KEY_REPORT_SETS = JPack.buildKey(KEY_REPORT_SETS_STRING);
	static final int KEY_FILESYSTEM_COMPANION = JPack.buildKey(KEY_FILESYSTEM_COMPANION_STRING);

	/**
	 * The item types of the named sets, as the lists pass them to createNamedSet, renameNamedSet,
	 * deleteNamedSet and return them from getItemType. The index is fixed by those callers; slot 16
	 * is used by none of them.
	 */
	static final int[] dataKeys =
	{
		KEY_ASSET_HANDLING_SETS, KEY_RECORD_VIEW_SETS, KEY_CATEGORY_VIEW_SETS, KEY_ASSET_ACTIONS,
		KEY_MODULE_SETTINGS, KEY_METADATA_TEMPLATES, KEY_PERMISSION_TEMPLATES, KEY_RECORD_QUERIES,
		KEY_CATEGORY_QUERIES, KEY_PRINT_SETS, KEY_COLLECTION_SETS, KEY_RECORD_FILTERS,
		KEY_SCHEDULER_JOBS, KEY_WORKSPACES, KEY_CATALOG_TEMPLATES, KEY_REPORT_SETS,
		0, KEY_FILESYSTEM_COMPANION
	};
	
	/**
	 * Maps each four-character string, not its int key, to the list class for that kind of entry.
	 * Static initialisers run in textual order, so this field must stay above the static block;
	 * below it, the puts there would find a null map. The raw types mean values come out as
	 * Object, and getChildClass casts them.
	 */
	protected static Map pathEntryToClass = new HashMap();

	/**
	 * These fields have no initialiser, so they are still null when the static block runs, and
	 * each ternary there takes its loading branch. Afterwards they hold the same Class objects as
	 * the map values.
	 */
	static Class assetHandlingSetListClass;
	static Class modulePreferencesListClass;
	static Class recordViewSetListClass;
	static Class categoryViewSetListClass;
	static Class assetActionsListClass;
	static Class metadataTemplatesListClass;
	static Class permissionTemplatesListClass;
	static Class recordQueriesListClass;
	static Class categoryQueriesListClass;
	static Class printSetsListClass;
	static Class schedulerJobListClass;
	static Class collectionSetListClass;
	static Class recordFilterListClass;
	static Class workspaceListClass;
	static Class catalogTemplateListClass;
	static Class reportSetListClass;
	static Class filesystemCompanionInstanceListClass;
	
	/**
	 * Fills pathEntryToClass with seventeen entries, one per string constant. Example: for "MoPr",
	 * modulePreferencesListClass is still null, so classForName loads ModulePreferencesList, the
	 * field keeps it, and the map stores it under "MoPr". Class.forName also initialises each list
	 * class here, so their static setup runs as part of initialising ServerSettings.
	 */
	static
	{
		pathEntryToClass.put(KEY_ASSET_HANDLING_SETS_STRING, (assetHandlingSetListClass == null ? (assetHandlingSetListClass = classForName("com.norridex.cumulus.prefs.AssetHandlingSetList")) : assetHandlingSetListClass));  //$NON-NLS-1$
		pathEntryToClass.put(KEY_MODULE_SETTINGS_STRING, (modulePreferencesListClass == null ? (modulePreferencesListClass = classForName("com.norridex.cumulus.prefs.ModulePreferencesList")) : modulePreferencesListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_RECORD_VIEW_SETS_STRING, (recordViewSetListClass == null ? (recordViewSetListClass = classForName("com.norridex.cumulus.prefs.RecordViewSetList")) : recordViewSetListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_CATEGORY_VIEW_SETS_STRING, (categoryViewSetListClass == null ? (categoryViewSetListClass = classForName("com.norridex.cumulus.prefs.CategoryViewSetList")) : categoryViewSetListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_ASSET_ACTIONS_STRING, (assetActionsListClass == null ? (assetActionsListClass = classForName("com.norridex.cumulus.prefs.AssetActionsList")) : assetActionsListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_METADATA_TEMPLATES_STRING, (metadataTemplatesListClass == null ? (metadataTemplatesListClass = classForName("com.norridex.cumulus.prefs.MetadataTemplatesList")) : metadataTemplatesListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_PERMISSION_TEMPLATES_STRING, (permissionTemplatesListClass == null ? (permissionTemplatesListClass = classForName("com.norridex.cumulus.prefs.PermissionTemplatesList")) : permissionTemplatesListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_RECORD_QUERIES_STRING, (recordQueriesListClass == null ? (recordQueriesListClass = classForName("com.norridex.cumulus.prefs.RecordQueriesList")) : recordQueriesListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_CATEGORY_QUERIES_STRING, (categoryQueriesListClass == null ? (categoryQueriesListClass = classForName("com.norridex.cumulus.prefs.CategoryQueriesList")) : categoryQueriesListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_PRINT_SETS_STRING, (printSetsListClass == null ? (printSetsListClass = classForName("com.norridex.cumulus.prefs.PrintSetsList")) : printSetsListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_SCHEDULER_JOBS_STRING, (schedulerJobListClass == null ? (schedulerJobListClass = classForName("com.norridex.cumulus.prefs.SchedulerJobList")) : schedulerJobListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_COLLECTION_SETS_STRING, (collectionSetListClass == null ? (collectionSetListClass = classForName("com.norridex.cumulus.prefs.CollectionSetList")) : collectionSetListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_RECORD_FILTERS_STRING, (recordFilterListClass == null ? (recordFilterListClass = classForName("com.norridex.cumulus.prefs.RecordFilterList")) : recordFilterListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_WORKSPACES_STRING, (workspaceListClass == null ? (workspaceListClass = classForName("com.norridex.cumulus.prefs.WorkspaceList")) : workspaceListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_CATALOG_TEMPLATES_STRING, (catalogTemplateListClass == null ? (catalogTemplateListClass = classForName("com.norridex.cumulus.prefs.CatalogTemplateList")) : catalogTemplateListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_REPORT_SETS_STRING, (reportSetListClass == null ? (reportSetListClass = classForName("com.norridex.cumulus.prefs.ReportSetList")) : reportSetListClass)); //$NON-NLS-1$
		pathEntryToClass.put(KEY_FILESYSTEM_COMPANION_STRING, (filesystemCompanionInstanceListClass == null ? (filesystemCompanionInstanceListClass = classForName("com.norridex.cumulus.prefs.FilesystemCompanionInstanceList")) : filesystemCompanionInstanceListClass)); //$NON-NLS-1$
	}
	
	/**
	 * Only passes its arguments to BaseManager. The getters read them back through the inherited
	 * coreData, saver, preferences and changeManager fields, so every child list shares this
	 * manager's saver, preferences and change manager.
	 */
	protected ServerSettings(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * The cast assumes only a ModulePreferencesList is ever registered under KEY_MODULE_SETTINGS;
	 * any other type under that key would make this throw ClassCastException.
	 */
	public ModulePreferencesList getUserModulePreferencesList()
	{
		ModulePreferencesList userModulePreferencesList = (ModulePreferencesList) getBaseManager(KEY_MODULE_SETTINGS);
		// A null result means nothing is registered under this key yet. The list is then built
		// once and registered, so a second call gets the same instance instead of a new wrapper
		// that would not see earlier changes.
		if (userModulePreferencesList == null)
		{
			JPack core = null;
			try
			{
				// getPackage throws NoSuchElementException when the stored settings hold no
				// package for this key; the catch then supplies an empty list pack.
				core = coreData.getPackage(KEY_MODULE_SETTINGS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			
			// The path comes from "MoPr", the same string that keys this class in
			// pathEntryToClass. An empty pack made in the catch is held only by this list; this
			// method does not put it into coreData.
			userModulePreferencesList = new ModulePreferencesList(core, saver, buildPath(KEY_MODULE_SETTINGS_STRING), preferences, changeManager);
			// The list is registered under the same int key used for the getBaseManager lookup
			// above. With a different key, every call would build and register another list.
			register(KEY_MODULE_SETTINGS, userModulePreferencesList);
		}
		return userModulePreferencesList;
	}

	public AssetHandlingSetList getAssetHandlingSetList()
	{
		// Same lazy build-and-register steps as getUserModulePreferencesList, here for "AHST".
		AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getBaseManager(KEY_ASSET_HANDLING_SETS);
		if (assetHandlingSetList == null)
		{
			JPack core = null;
			try
			{
				// On data that lacks this package, the first call gets an empty list; later calls
				// return the registered wrapper around that same empty pack.
				core = coreData.getPackage(KEY_ASSET_HANDLING_SETS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			
			assetHandlingSetList = new AssetHandlingSetList(core, saver, buildPath(KEY_ASSET_HANDLING_SETS_STRING), preferences, changeManager);
			register(KEY_ASSET_HANDLING_SETS, assetHandlingSetList);
		}
		return assetHandlingSetList;
	}

	public RecordViewSetList getRecordViewSetList()
	{
		// Same steps for "RCVW". The cast relies on register below being the only place that
		// stores a list under KEY_RECORD_VIEW_SETS.
		RecordViewSetList recordViewSetList = (RecordViewSetList) getBaseManager(KEY_RECORD_VIEW_SETS);
		if (recordViewSetList == null)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_RECORD_VIEW_SETS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			
			recordViewSetList = new RecordViewSetList(core, saver, buildPath(KEY_RECORD_VIEW_SETS_STRING), preferences, changeManager);
			register(KEY_RECORD_VIEW_SETS, recordViewSetList);
		}
		return recordViewSetList;
	}

	public CategoryViewSetList getCategoryViewSetList()
	{
		// Same steps for "CTVW"; this key is kept separate from the record view sets, so the two
		// lists never share a pack.
		CategoryViewSetList categoryViewSetList = (CategoryViewSetList) getBaseManager(KEY_CATEGORY_VIEW_SETS);
		if (categoryViewSetList == null)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_CATEGORY_VIEW_SETS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			
			categoryViewSetList = new CategoryViewSetList(core, saver, buildPath(KEY_CATEGORY_VIEW_SETS_STRING), preferences, changeManager);
			register(KEY_CATEGORY_VIEW_SETS, categoryViewSetList);
		}
		return categoryViewSetList;
	}

	public AssetActionsList getAssetActionsList()
	{
		// Same steps for "AASt".
		AssetActionsList assetActionsList = (AssetActionsList) getBaseManager(KEY_ASSET_ACTIONS);
		if (assetActionsList == null)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_ASSET_ACTIONS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			
			assetActionsList = new AssetActionsList(core, saver, buildPath(KEY_ASSET_ACTIONS_STRING), preferences, changeManager);
			register(KEY_ASSET_ACTIONS, assetActionsList);
		}
		return assetActionsList;
	}
	
	public MetadataTemplatesList getMetadataTemplatesList()
	{
		// Same steps for "MDTL".
		MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList) getBaseManager(KEY_METADATA_TEMPLATES);
		if (metadataTemplatesList == null)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_METADATA_TEMPLATES);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			
			metadataTemplatesList = new MetadataTemplatesList(core, saver, buildPath(KEY_METADATA_TEMPLATES_STRING), preferences, changeManager);
			register(KEY_METADATA_TEMPLATES, metadataTemplatesList);
		}
		return metadataTemplatesList;
	}

	public PermissionTemplatesList getPermissionTemplatesList()
	{
		// Same steps for "PeTL".
		PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList) getBaseManager(KEY_PERMISSION_TEMPLATES);
		if (permissionTemplatesList == null)
		{				
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_PERMISSION_TEMPLATES);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			 
			permissionTemplatesList = new PermissionTemplatesList(core, saver, buildPath(KEY_PERMISSION_TEMPLATES_STRING), preferences, changeManager);
			register(KEY_PERMISSION_TEMPLATES, permissionTemplatesList);
		}
		return permissionTemplatesList;
	}

	public RecordQueriesList getRecordQueriesList()
	{
		// Same steps for "RQry"; the record and category query lists use different keys, so each
		// gets its own pack and wrapper.
		RecordQueriesList recordQueriesList = (RecordQueriesList) getBaseManager(KEY_RECORD_QUERIES);
		if (recordQueriesList == null)
		{				
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_RECORD_QUERIES);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			 
			recordQueriesList = new RecordQueriesList(core, saver, buildPath(KEY_RECORD_QUERIES_STRING), preferences, changeManager);
			register(KEY_RECORD_QUERIES, recordQueriesList);
		}
		return recordQueriesList;
	}
	
	public CategoryQueriesList getCategoryQueriesList()
	{
		// Same steps for "CQry".
		CategoryQueriesList categoryQueriesList = (CategoryQueriesList) getBaseManager(KEY_CATEGORY_QUERIES);
		if (categoryQueriesList == null)
		{				
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_CATEGORY_QUERIES);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			 
			categoryQueriesList = new CategoryQueriesList(core, saver, buildPath(KEY_CATEGORY_QUERIES_STRING), preferences, changeManager);
			register(KEY_CATEGORY_QUERIES, categoryQueriesList);
		}
		return categoryQueriesList;
	}
	
	public PrintSetsList getPrintSetsList()
	{
		// Same steps for "PrtS".
		PrintSetsList printSetsList = (PrintSetsList) getBaseManager(KEY_PRINT_SETS);
		if (printSetsList == null)
		{				
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_PRINT_SETS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			 
			printSetsList = new PrintSetsList(core, saver, buildPath(KEY_PRINT_SETS_STRING), preferences, changeManager);
			register(KEY_PRINT_SETS, printSetsList);
		}
		return printSetsList;
	}

	public RecordFilterList getRecordFiltersList()
	{
		// Same steps for "RecF". The method name is plural while the class is RecordFilterList;
		// the key is KEY_RECORD_FILTERS.
		RecordFilterList recordFilterList = (RecordFilterList) getBaseManager(KEY_RECORD_FILTERS);
		if (recordFilterList == null)
		{				
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_RECORD_FILTERS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			 
			recordFilterList = new RecordFilterList(core, saver, buildPath(KEY_RECORD_FILTERS_STRING), preferences, changeManager);
			register(KEY_RECORD_FILTERS, recordFilterList);
		}
		return recordFilterList;
	}
	
	public SchedulerJobList getSchedulerJobList()
	{
		// Same steps for "Schd".
		SchedulerJobList schedulerJobList = (SchedulerJobList) getBaseManager(KEY_SCHEDULER_JOBS);
		if (schedulerJobList == null)
		{					
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_SCHEDULER_JOBS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			 
			schedulerJobList = new SchedulerJobList(core, saver, buildPath(KEY_SCHEDULER_JOBS_STRING), preferences, changeManager);
			register(KEY_SCHEDULER_JOBS, schedulerJobList);
		}
		return schedulerJobList;
	}
	
	public CatalogTemplateList getCatalogTemplates()
	{
		// Same register-on-first-use steps, but the pack comes from getListPack instead of an
		// inline try/catch. The result is the same: either the stored package or a new empty list
		// pack.
		CatalogTemplateList catalogTemplateList = (CatalogTemplateList) getBaseManager(KEY_CATALOG_TEMPLATES);
		if (catalogTemplateList == null)
		{
			catalogTemplateList = new CatalogTemplateList(getListPack(KEY_CATALOG_TEMPLATES), saver, buildPath(KEY_CATALOG_TEMPLATES_STRING), preferences, changeManager);
			register(KEY_CATALOG_TEMPLATES, catalogTemplateList);
		}
		return catalogTemplateList;
	}

	public ReportSetList getReportSetList()
	{
		// Same as getCatalogTemplates, for "RpSt".
		ReportSetList reportSetList = (ReportSetList) getBaseManager(KEY_REPORT_SETS);
		if (reportSetList == null)
		{
			reportSetList = new ReportSetList(getListPack(KEY_REPORT_SETS), saver, buildPath(KEY_REPORT_SETS_STRING), preferences, changeManager);
			register(KEY_REPORT_SETS, reportSetList);
		}
		return reportSetList;
	}

	/**
	 * Returns the sub-package stored under key, or a new empty list pack when getPackage throws
	 * NoSuchElementException. Each failing call creates a separate pack, so the getters keep the
	 * one they get by registering its wrapper.
	 */
	private JPack getListPack(int key)
	{
		try
		{
			return coreData.getPackage(key);
		}
		catch (JPack.NoSuchElementException e)
		{
			return JPack.newListPack();
		}
	}

	public CollectionSetList getCollectionsList()
	{
		// Same inline steps as the other getters, for "Cols", registered under
		// KEY_COLLECTION_SETS.
		CollectionSetList collectionSetList = (CollectionSetList) getBaseManager(KEY_COLLECTION_SETS);
		if (collectionSetList == null)
		{					
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_COLLECTION_SETS);
			}
			catch (JPack.NoSuchElementException e)
			 {
				 // Create one.
				 core = JPack.newListPack();
			 }
			 
			collectionSetList = new CollectionSetList(core, saver, buildPath(KEY_COLLECTION_SETS_STRING), preferences, changeManager);
			register(KEY_COLLECTION_SETS, collectionSetList);
		}
		return collectionSetList;
	}
	
	/**
	 * checkType runs before the lookup. The record key is looked up among the four-character
	 * string keys; one that matches none of the seventeen entries gives null rather than an
	 * exception, because HashMap.get returns null for absent keys.
	 */
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
	}
	
	protected static boolean hasChildClasses()
	{
		return true;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the static
	 * block can call this without a try. Since it is an Error, it passes out of the static
	 * initialiser unchanged: initialising ServerSettings fails, and later uses of the class throw
	 * NoClassDefFoundError as well.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Only the message is carried over; the ClassNotFoundException is not attached as the
			// cause, so its stack trace is lost.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
