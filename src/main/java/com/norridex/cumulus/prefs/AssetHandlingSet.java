/*
 * Stores one named set of asset-handling preferences as options in a JPack record, each option
 * addressed by an integer key built from a four-character code. Every getter reads its option
 * through getOption with a fallback argument, and every setter writes it through setOption. The
 * nested lists (module preferences, four asset module lists, formats and filters) are built lazily
 * from sub-packages and registered under their key, so later calls reuse the same object. The
 * static pathEntryToClass map and getChildClass pick the list class for a child record key. The
 * keys array and getPKValues identify a set by its name alone.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * A NamedSet whose identity is the "SNam" option, which getName, getID and getPKValues all read.
 */
public class AssetHandlingSet extends NamedSet
{
	/**
	 * The string and int forms must stay on the same code: the string goes into the primary-key
	 * array and the int is used to read and write the option.
	 */
	private static final String KEY_NAME_STRING = "SNam";
	private static final int KEY_NAME = JPack.buildKey("SNam");
	/**
	 * Each public key below is read and written by exactly one getter/setter pair further down.
	 */
	public static final int KEY_CREATE_THUMBNAIL_FROM = JPack.buildKey("CTFR");
	public static final int KEY_THUMBNAIL_SIZE = JPack.buildKey("THSI");
	public static final int KEY_THUMBNAIL_SIZE_OTHER = JPack.buildKey("THSO");
	public static final int KEY_THUMBNAIL_OPTIMIZE_THUMBNAIL = JPack.buildKey("THOT");
	public static final int KEY_ADD_AND_UPDATE = JPack.buildKey("CWCT");
	public static final int KEY_ADD_OR_IGNORE_DUPLICATES = JPack.buildKey("CDUP");
	public static final int KEY_NEVER_OR_SILENTLY_OR_ALWAYS = JPack.buildKey("CWMD");
	public static final int KEY_WRITE_METADATA_DESTINATION = JPack.buildKey("WMDD");
	public static final int KEY_UPDATE_ASSET_MODIFICATION_DATE = JPack.buildKey("UAMD");
	public static final int KEY_ALLOW_DUPS_OR_KEEP_UNIQUE = JPack.buildKey("CCNa");
	public static final int KEY_THUMBNAIL_QUALITY_LINEART = JPack.buildKey("TQLA");
	public static final int KEY_THUMBNAIL_QUALITY_COLOR = JPack.buildKey("TQCR");
	public static final int KEY_THUMBNAIL_QUALITY_GRAYSCALE = JPack.buildKey("TQGS");
	public static final int KEY_COPY_OR_REFERENCE = JPack.buildKey("CCAL");
	public static final int KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION = JPack.buildKey("DAAC");
	public static final int KEY_COPY_SUB_ASSETS_TO_CENTRAL_ASSET_LOCATION = JPack.buildKey("CSAF");
	public static final int KEY_RESOLVE_OR_IGNORE = JPack.buildKey("CLiA");
	public static final int KEY_AUTO_ADD_NEW_FILTER_FORMATS = JPack.buildKey("AANF");
	public static final int KEY_CATALOG_UNKNOWN_FORMATS = JPack.buildKey("CUnF");
	/** The record view set the metadata editor shows when it pre-fills cataloged records. */
	public String getPreFillerRecordViewSet()
	{
		// KEY_PRE_FILLER_RECORD_VIEW_SET is declared further down, but instance methods only run
		// after the class's static initialization has finished, so the key is already built here;
		// null is the fallback when the option is absent.
		return this.getOption(KEY_PRE_FILLER_RECORD_VIEW_SET, (String)null);
	}
	
	public boolean useMetadataEditorForNewRecords()
	{
		// Reads the "MENR" option with false as the fallback; the "MEUR" reader below works the
		// same way.
		return this.getOption(KEY_METADATA_EDITOR_FOR_NEW_RECORDS, false);
	}
	
	public boolean useMetadataEditorForUpdatedRecords()
	{
		return this.getOption(KEY_METADATA_EDITOR_FOR_UPDATED_RECORDS, false);
	}
	
	// Versioning
	public static final int KEY_VERSIONING_ALWAYS_GET_LATEST_VERSION = JPack.buildKey("Vglv");
	/**
	 * Read and written as an int by the versioning accessors near the end of the class, with 0 as
	 * the fallback.
	 */
	public static final int KEY_VERSIONING_ALWAYS_DELETE_ALL_VERSIONS = JPack.buildKey("Vada");
	// Catalog missing referenced files option
	public static final int KEY_AXR_CATALOG_MISSING_REFERENCED_FILES = JPack.buildKey("AXCM");
	
	
	/**
	 * Backs getIsDefault, setIsDefault and isDefault, so all three see the same flag.
	 */
	public static final int KEY_DEFAULT_SET = JPack.buildKey("IDEF");
	
	/**
	 * For each child list, the string form feeds buildPath and matches a key in pathEntryToClass,
	 * while the int form fetches the sub-package and registers the built list.
	 */
	private static final String KEY_FORMAT_LIST_STRING = "AHFo";
	private static final int KEY_FORMAT_LIST = JPack.buildKey("AHFo");
	private static final String KEY_FILTER_LIST_STRING = "AHFi";
	private static final int KEY_FILTER_LIST = JPack.buildKey("AHFi");
	private static final String KEY_ASSET_STORAGE_STRING = "AAAS";
	private static final int KEY_ASSET_STORAGE = JPack.buildKey("AAAS");
	private static final String KEY_ASSET_PROCESSOR_STRING = "AAAP";
	private static final int KEY_ASSET_PROCESSOR = JPack.buildKey("AAAP");
	private static final String KEY_ASSET_METADATA_STRING = "AAMD";
	private static final int KEY_ASSET_METADATA = JPack.buildKey("AAMD");
	private static final String KEY_ASSET_GENERAL_PURPOSE_STRING = "AGPM";
	private static final int KEY_ASSET_GENERAL_PURPOSE = JPack.buildKey("AGPM");
	private static final String KEY_MODULE_SETTINGS_STRING = "MoPr";
	private static final int KEY_MODULE_SETTINGS = JPack.buildKey("MoPr");
	
	public static final int KEY_USE_METADATA_TEMPLATE = JPack.buildKey("UMDT");
	public static final int KEY_METADATA_TEMPLATE_TO_USE = JPack.buildKey("MDTT");
	public static final int KEY_PRE_FILLER_RECORD_VIEW_SET = JPack.buildKey("PFRV");
	public static final int KEY_METADATA_EDITOR_FOR_NEW_RECORDS = JPack.buildKey("MENR");
	public static final int KEY_METADATA_EDITOR_FOR_UPDATED_RECORDS = JPack.buildKey("MEUR");
	
    /**
     * Maps a child record's key string to the list class that represents it; it is filled once in
     * the static block and read by getChildClass.
     */
    protected static Map pathEntryToClass;
	private static String[] keys;
	/**
	 * These cache resolved classes so the static block resolves each name only once.
	 */
	private static Class modulePreferencesListClass;
	private static Class assetModuleListClass;
	private static Class assetFormatsListClass;
	private static Class assetFiltersListClass;


	/**
	 * Runs once when the class initializes; if any list class cannot be loaded, classForName
	 * throws NoClassDefFoundError from here and the class cannot be used.
	 */
	static
	{
		// Maps record keys of child entries to their list classes
		pathEntryToClass = new HashMap();
		// The conditional assigns the cache field on first use and reuses it afterwards.
		pathEntryToClass.put("MoPr", (modulePreferencesListClass==null ? (modulePreferencesListClass=classForName("com.norridex.cumulus.prefs.ModulePreferencesList")) : modulePreferencesListClass));
		pathEntryToClass.put("AAMD", (assetModuleListClass==null ? (assetModuleListClass=classForName("com.norridex.cumulus.prefs.AssetModuleList")) : assetModuleListClass));
		// AAMD, AGPM, AAAP and AAAS all map to AssetModuleList; after the line above has filled
		// assetModuleListClass, these lines reuse the cached class instead of loading it again.
		pathEntryToClass.put("AGPM", (assetModuleListClass==null ? (assetModuleListClass=classForName("com.norridex.cumulus.prefs.AssetModuleList")) : assetModuleListClass));
		pathEntryToClass.put("AAAP", (assetModuleListClass==null ? (assetModuleListClass=classForName("com.norridex.cumulus.prefs.AssetModuleList")) : assetModuleListClass));
		pathEntryToClass.put("AAAS", (assetModuleListClass==null ? (assetModuleListClass=classForName("com.norridex.cumulus.prefs.AssetModuleList")) : assetModuleListClass));
		pathEntryToClass.put("AHFo", (assetFormatsListClass==null ? (assetFormatsListClass=classForName("com.norridex.cumulus.prefs.AssetFormatsList")) : assetFormatsListClass));
		pathEntryToClass.put("AHFi", (assetFiltersListClass==null ? (assetFiltersListClass=classForName("com.norridex.cumulus.prefs.AssetFiltersList")) : assetFiltersListClass));
		
		// The primary key has a single column, the name option.
		keys = new String[1];
		keys[0] = KEY_NAME_STRING;
	}
	
	protected static String[] getPKKeys()
	{
		// Returns the same array instance on every call, so a caller that writes into it changes
		// the key columns seen by every later caller.
		return keys;
	}

	protected static String[] getPKValues(String name)
	{
		// The one-element result lines up with the single entry in keys.
		String values[] = new String[1];
		values[0] = name;
		return values;
	}

	protected static String[] getPKValues(JPack core)
	{
		String values[] = new String[1];
		// Reads straight from the raw record, so this works before any AssetHandlingSet object
		// exists; a record without a name gives a null key value.
		values[0] = AssetHandlingSet.readName(core);
		return values;
	}

	protected AssetHandlingSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
	
	public String getName()
	{
		// Returns null when no name option is stored.
		return this.getOption(KEY_NAME, (String)null);
	}
	
	/**
	 * Package-private, so the name can only be changed from inside this package.
	 */
	void setName(String value)
	{
		this.setOption(KEY_NAME, value);
	}
	
	public int getCreateThumbnailFrom()
	{
		return this.getOption(KEY_CREATE_THUMBNAIL_FROM, 0);
	}
	
	public void setCreateThumbnailFrom(int value)
	{
		this.setOption(KEY_CREATE_THUMBNAIL_FROM, value);
	}
	
	public int getThumbnailSize()
	{
		// The fallback here is 1, while the size used by getThumbnailSizeOther falls back to 128.
		return this.getOption(KEY_THUMBNAIL_SIZE, 1);
	}
	
	public void setThumbnailSize(int value)
	{
		this.setOption(KEY_THUMBNAIL_SIZE, value);
	}
	
	public int getThumbnailSizeOther()
	{
		return this.getOption(KEY_THUMBNAIL_SIZE_OTHER, 128);
	}
	
	public void setThumbnailSizeOther(int value)
	{
		this.setOption(KEY_THUMBNAIL_SIZE_OTHER, value);
	}
	
	public boolean getOptimizeThumbnail()
	{
		return this.getOption(KEY_THUMBNAIL_OPTIMIZE_THUMBNAIL, false);
	}
	
	public void setOptimizeThumbnail(boolean optimize)
	{
		// Stored as the int 1 or 0, while getOptimizeThumbnail reads the same key through the
		// boolean overload; the other boolean setters here pass the boolean directly.
		this.setOption(KEY_THUMBNAIL_OPTIMIZE_THUMBNAIL, optimize ? 1 : 0);
	}
	
	public int getAddAndUpdate()
	{
		return this.getOption(KEY_ADD_AND_UPDATE, 1);
	}
	
	public void setAddAndUpdate(int value)
	{
		this.setOption(KEY_ADD_AND_UPDATE, value);
	}
	
	public int getAddOrIgnoreDuplicates()
	{
		return this.getOption(KEY_ADD_OR_IGNORE_DUPLICATES, 1);
	}
	
	public void setAddOrIgnoreDuplicates(int value)
	{
		this.setOption(KEY_ADD_OR_IGNORE_DUPLICATES, value);
	}
	
	public int getWriteMDToAssets()
	{
		// Backed by the "CWMD" option, with 0 as the fallback when it is unset.
		return this.getOption(KEY_NEVER_OR_SILENTLY_OR_ALWAYS, 0);
	}
	
	public void setWriteMDToAssets(int value)
	{
		this.setOption(KEY_NEVER_OR_SILENTLY_OR_ALWAYS, value);
	}

	/**
	 * 0 writes into the asset and its metadata file, 1 into the metadata file only.
	 */
	public int getWriteMetadataDestination()
	{
		return this.getOption(KEY_WRITE_METADATA_DESTINATION, 0);
	}

	public void setWriteMetadataDestination(int value)
	{
		this.setOption(KEY_WRITE_METADATA_DESTINATION, value);
	}

	public boolean getUpdateAssetModificationDateWhenWritingMetadata()
	{
		// This is the only boolean option in the class whose fallback is true, so an unset record
		// reads as enabled.
		return this.getOption(KEY_UPDATE_ASSET_MODIFICATION_DATE, true);
	}

	public void setUpdateAssetModificationDateWhenWritingMetadata(boolean value)
	{
		this.setOption(KEY_UPDATE_ASSET_MODIFICATION_DATE, value);
	}
	
	public int getAllowCategoryDuplicates() 
	{
        // Stored under "CCNa" as an int, with 0 as the fallback.
        return getOption(KEY_ALLOW_DUPS_OR_KEEP_UNIQUE, 0);
    }

    public void setAllowCategoryDuplicates(int allowDups) 
    {
        setOption(KEY_ALLOW_DUPS_OR_KEEP_UNIQUE, allowDups);
    }
       
	public int getThumbnailQualityLineArt()
	{
		return this.getOption(KEY_THUMBNAIL_QUALITY_LINEART, 1);
	}
	
	public void setThumbnailQualityLineArt(int quali)
	{
		this.setOption(KEY_THUMBNAIL_QUALITY_LINEART, quali);
	}
	
	public int getThumbnailQualityGrayscale()
	{
		return this.getOption(KEY_THUMBNAIL_QUALITY_GRAYSCALE, 1);
	}
	
	public void setThumbnailQualityGrayscale(int quali)
	{
		this.setOption(KEY_THUMBNAIL_QUALITY_GRAYSCALE, quali);
	}
	
	public int getThumbnailQualityColor()
	{
		return this.getOption(KEY_THUMBNAIL_QUALITY_COLOR, 1);
	}
	
	public void setThumbnailQualityColor(int quali)
	{
		this.setOption(KEY_THUMBNAIL_QUALITY_COLOR, quali);
	}
	
	public int getCentralAssetLocation()
	{
		// Stored under "CCAL" as an int, with 1 as the fallback when unset.
		return this.getOption(KEY_COPY_OR_REFERENCE, 1);
	}
	
	public void setCentralAssetLocation(int cal)
	{
		this.setOption(KEY_COPY_OR_REFERENCE, cal);
	}
	
	public boolean deleteOriginalAssetAfterCopyToCentralAssetLocation()
	{
		return this.getOption(KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION, false);
	}
	
	public void setDeleteOriginalAssetAfterCopyToCentralAssetLocation(boolean value)
	{
		this.setOption(KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION, value);
	}
	
	public boolean copySubAssetsToCentralLocation()
	{
		return this.getOption(KEY_COPY_SUB_ASSETS_TO_CENTRAL_ASSET_LOCATION, false);
	}
	
	public void setCopySubAssetsToCentralLocation(boolean value)
	{
		this.setOption(KEY_COPY_SUB_ASSETS_TO_CENTRAL_ASSET_LOCATION, value);
	}
	
	public int getResolveOrIgnore()
	{
		return this.getOption(KEY_RESOLVE_OR_IGNORE, 1);
	}
	
	public void setResolveOrIgnore(int val)
	{
		this.setOption(KEY_RESOLVE_OR_IGNORE, val);
	}
	
	public boolean getIsDefault()
	{
		return this.getOption(KEY_DEFAULT_SET, false);
	}
	
	public void setIsDefault(boolean value)
	{
		this.setOption(KEY_DEFAULT_SET, value);		
	}
	
	public boolean getAutoAddNewFormats()
	{
		return this.getOption(KEY_AUTO_ADD_NEW_FILTER_FORMATS, false);
	}
	
	public void setAutoAddNewFormats(boolean value)
	{
		this.setOption(KEY_AUTO_ADD_NEW_FILTER_FORMATS, value);
	}
	
	public boolean getCatalogUnknownFormats()
	{
		return this.getOption(KEY_CATALOG_UNKNOWN_FORMATS, false);
	}
	
	public void setCatalogUnknownFormats(boolean value)
	{
		this.setOption(KEY_CATALOG_UNKNOWN_FORMATS, value);
	}
	
	public com.norridex.cumulus.prefs.ModulePreferencesList getModulePreferencesList()
	{
		// getBaseManager returns the list registered earlier under this key, or null on the first
		// call.
		com.norridex.cumulus.prefs.ModulePreferencesList modulePreferencesList = (com.norridex.cumulus.prefs.ModulePreferencesList) getBaseManager(KEY_MODULE_SETTINGS);
		
		if (modulePreferencesList == null)
		{
			JPack core = null;
			try
			{
				// A missing sub-package raises NoSuchElementException, which the catch below turns
				// into a fresh empty list pack so the caller always gets a usable list.
				core = coreData.getPackage(KEY_MODULE_SETTINGS);
			}
			catch (JPack.NoSuchElementException e)
			{
				core = JPack.newListPack();
			}
			
			// The child path is built from the string form of the key, and the child shares this
			// set's saver, preferences and change manager.
			modulePreferencesList = new com.norridex.cumulus.prefs.ModulePreferencesList(core, saver, this.buildPath(KEY_MODULE_SETTINGS_STRING), preferences, changeManager);
			// Registering makes later calls return this same instance instead of building a new
			// one from coreData.
			register(KEY_MODULE_SETTINGS, (BaseManager)modulePreferencesList);
		}
		return modulePreferencesList;
	}

	/**
	 * Follows the same lazy build-and-register steps as getModulePreferencesList, keyed on "AAAS".
	 */
	public com.norridex.cumulus.prefs.AssetModuleList getAssetStorageModuleList()
	{
	  	com.norridex.cumulus.prefs.AssetModuleList assetStorageModuleList = (com.norridex.cumulus.prefs.AssetModuleList) getBaseManager(KEY_ASSET_STORAGE);
	  
	  	if (assetStorageModuleList == null)
	  	{
	  		JPack core = null;
		  	try
	  		{
	  			core = coreData.getPackage(KEY_ASSET_STORAGE);
	  		}
		  	catch (JPack.NoSuchElementException e)
	  		{
	  			core = JPack.newListPack();
		  	}
	  
	  		// AssetHandlingSet.this.preferences names the same field as plain preferences does.
	  		assetStorageModuleList = new com.norridex.cumulus.prefs.AssetModuleList(core, saver, this.buildPath(KEY_ASSET_STORAGE_STRING),AssetHandlingSet.this.preferences, changeManager);
	  		register(KEY_ASSET_STORAGE, (BaseManager)assetStorageModuleList);
	  	}
	  	return assetStorageModuleList;
	}

	/**
	 * Same pattern keyed on "AAAP"; it shares the AssetModuleList class with the storage, metadata
	 * and general-purpose lists but keeps a separate instance under its own key.
	 */
	public com.norridex.cumulus.prefs.AssetModuleList getAssetProcessorModuleList()
	{
	  	com.norridex.cumulus.prefs.AssetModuleList assetProcessorModuleList = (com.norridex.cumulus.prefs.AssetModuleList) getBaseManager(KEY_ASSET_PROCESSOR);
	  
	  	if (assetProcessorModuleList == null)
	  	{
	  		JPack core = null;
		  	try
	  		{
	  			core = coreData.getPackage(KEY_ASSET_PROCESSOR);
	  		}
		  	catch (JPack.NoSuchElementException e)
	  		{
	  			core = JPack.newListPack();
		  	}
	  
	  		assetProcessorModuleList = new com.norridex.cumulus.prefs.AssetModuleList(core, saver, this.buildPath(KEY_ASSET_PROCESSOR_STRING), AssetHandlingSet.this.preferences, changeManager);
	  		register(KEY_ASSET_PROCESSOR, (BaseManager)assetProcessorModuleList);
	  	}
	  	return assetProcessorModuleList;
	}
	
	/**
	 * Same pattern keyed on "AAMD".
	 */
	public com.norridex.cumulus.prefs.AssetModuleList getAssetMetadataBridgesModuleList()
	{
	  	com.norridex.cumulus.prefs.AssetModuleList assetMetadataBridgesModuleList = (com.norridex.cumulus.prefs.AssetModuleList) getBaseManager(KEY_ASSET_METADATA);
	  
	  	if (assetMetadataBridgesModuleList == null)
	  	{
	  		JPack core = null;
		  	try
	  		{
	  			core = coreData.getPackage(KEY_ASSET_METADATA);
	  		}
		  	catch (JPack.NoSuchElementException e)
	  		{
	  			core = JPack.newListPack();
		  	}
	  
	  		assetMetadataBridgesModuleList = new com.norridex.cumulus.prefs.AssetModuleList(core, saver, this.buildPath(KEY_ASSET_METADATA_STRING), AssetHandlingSet.this.preferences, changeManager);
	  		register(KEY_ASSET_METADATA, (BaseManager)assetMetadataBridgesModuleList);
	  	}
	  	return assetMetadataBridgesModuleList;
	}
	
	/**
	 * Same pattern keyed on "AGPM".
	 */
	public com.norridex.cumulus.prefs.AssetModuleList getAssetGeneralPurposeModuleList()
	{
	  	com.norridex.cumulus.prefs.AssetModuleList assetGeneralPurposeModuleList = (com.norridex.cumulus.prefs.AssetModuleList) getBaseManager(KEY_ASSET_GENERAL_PURPOSE);
	  
	  	if (assetGeneralPurposeModuleList == null)
	  	{
	  		JPack core = null;
		  	try
	  		{
	  			core = coreData.getPackage(KEY_ASSET_GENERAL_PURPOSE);
	  		}
		  	catch (JPack.NoSuchElementException e)
	  		{
	  			core = JPack.newListPack();
		  	}
	  
	  		assetGeneralPurposeModuleList = new com.norridex.cumulus.prefs.AssetModuleList(core, saver, this.buildPath(KEY_ASSET_GENERAL_PURPOSE_STRING), AssetHandlingSet.this.preferences, changeManager);
	  		register(KEY_ASSET_GENERAL_PURPOSE, (BaseManager)assetGeneralPurposeModuleList);
	  	}
	  	return assetGeneralPurposeModuleList;
	}
	  
	
	/**
	 * Same lazy pattern for "AHFo"; AssetFormatsList is registered without a cast, unlike the
	 * module lists.
	 */
	public AssetFormatsList getAssetFormatsList()
	{
		com.norridex.cumulus.prefs.AssetFormatsList assetFormatsList = (com.norridex.cumulus.prefs.AssetFormatsList)getBaseManager(KEY_FORMAT_LIST);
		
		if(assetFormatsList == null)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_FORMAT_LIST);
			}
			catch (JPack.NoSuchElementException e)
			{
				core = JPack.newListPack();
			}
			
			assetFormatsList = new com.norridex.cumulus.prefs.AssetFormatsList(core, saver, this.buildPath(KEY_FORMAT_LIST_STRING), preferences, changeManager);
			register(KEY_FORMAT_LIST, assetFormatsList);
		}
		
		return assetFormatsList;
	}
	
	/**
	 * Same lazy pattern for "AHFi".
	 */
	public com.norridex.cumulus.prefs.AssetFiltersList getAssetFiltersList()
	{
		com.norridex.cumulus.prefs.AssetFiltersList assetFiltersList = (com.norridex.cumulus.prefs.AssetFiltersList)getBaseManager(KEY_FILTER_LIST);
		
		if(assetFiltersList == null)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackage(KEY_FILTER_LIST);
			}
			catch (JPack.NoSuchElementException e)
			{
				core = JPack.newListPack();
			}
			
			assetFiltersList = new com.norridex.cumulus.prefs.AssetFiltersList(core, saver, this.buildPath(KEY_FILTER_LIST_STRING), preferences, changeManager);
			register(KEY_FILTER_LIST, assetFiltersList);
		}
		
		return assetFiltersList;
	}

	

	protected static Class getChildClass(PathEntry pathEntry)
	{
		// checkType runs before the lookup; a record key missing from pathEntryToClass makes
		// HashMap.get return null.
		checkType(pathEntry);
		return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
	}

	
	protected static boolean hasChildClasses()
	{
		// Always true, because this set owns the child lists listed in pathEntryToClass.
		return true;
	}
	
	static String readName(JPack core)
	{
		try
		{
			// Checking hasItem first lets an unnamed record return null without going through the
			// exception.
			if (!core.hasItem(KEY_NAME))
			{
				return null;
			}
			else
			{
				return core.getString(KEY_NAME);
			}
		}
		catch (JPack.NoSuchElementException e)
		{
			// A NoSuchElementException from either call is also turned into null, so callers only
			// have to handle a null name.
			return null;
		}
	}
	
	
	public boolean useMetadataTemplate()
	{
		// When the option is unset, no template is used; the template name itself falls back to
		// null in getMetadataTemplate.
		return this.getOption(KEY_USE_METADATA_TEMPLATE, false);
	}
	
	public void setUseMetadataTemplate(boolean value)
	{
		this.setOption(KEY_USE_METADATA_TEMPLATE, value);
	}
	
	public String getMetadataTemplate()
	{
		return this.getOption(KEY_METADATA_TEMPLATE_TO_USE, (String)null);
	}
	
	public void setMetadataTemplate(String value)
	{
		this.setOption(KEY_METADATA_TEMPLATE_TO_USE, value);
	}
	
	// Versioning
	public int getVersioningGLVBehaviour()
	{
		// Both versioning options are stored as ints and fall back to 0 when unset.
		return this.getOption(KEY_VERSIONING_ALWAYS_GET_LATEST_VERSION, 0);
	}
	
	public void setVersioningGLVBehaviour(int value)
	{
		this.setOption(KEY_VERSIONING_ALWAYS_GET_LATEST_VERSION, value);
	}
	
	public int getVersioningDeleteBehaviour()
	{
		return this.getOption(KEY_VERSIONING_ALWAYS_DELETE_ALL_VERSIONS, 0);
	}
	
	public void setVersioningDeleteBehaviour(int value)
	{
		this.setOption(KEY_VERSIONING_ALWAYS_DELETE_ALL_VERSIONS, value);
	}
	// End versioning
	
	// Catalog missing referenced files
	public boolean getCatalogMissingReferencedAssets()
	{
		// Falls back to false, so missing referenced files are not cataloged unless this option is
		// set.
		return this.getOption(KEY_AXR_CATALOG_MISSING_REFERENCED_FILES, false);
	}
	
	public void setCatalogMissingReferencedAssets(boolean value)
	{
		this.setOption(KEY_AXR_CATALOG_MISSING_REFERENCED_FILES, value);
	}
	// End catalog missing referenced files

    static Class classForName(String pathName)
    {
        try
        {
            return Class.forName(pathName);
        }

        catch (ClassNotFoundException cnfe)
        {
             throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

	public String getID()
	{
		// The ID is the name, the same value getPKValues uses as the key, and it is null for an
		// unnamed set.
		return this.getName();
	}

	public boolean isDefault()
	{
		// Just hands back getIsDefault, so both read the "IDEF" option.
		return this.getIsDefault();
	}
}
