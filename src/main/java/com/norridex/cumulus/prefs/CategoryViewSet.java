package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

//CHECKSTYLE:OFF
public class CategoryViewSet extends CategoryViewSetTable implements Item
{
//CHECKSTYLE:ON
  private static final int BGCOLOR_FALLBACK_VALUE = 0xFF808080;
  //background color for the viewset wallpaper
  private static final int BG_COLOR = 0;
  private static final int NAME = 1;
  private static final int DEFAULT_SET = 2;
  private static final int FONT_WIN = 3;
  private static final int FONT_MAC = 4;
  private static final int FONT_UNIX = 5;
  private static final int COUNT_ASSIGNED_RECORDS = 6;
  private static final int RESTRICT_MASTER_CATEGORIES = 7;
  private static final int RESTRICT_TO_THE_MASTER_CATEGORIES = 8;
  private static final int AUTOSWITCH_TO_MASTER_CATEGORY = 9;
  private static final int AUTO_SWITCH_VIEW_MODE_NAME = 10;
  private static final int SUB_TABLES_LIST = 11;
  private static final int DESCRIPTION = 12;
  private static final int DISPLAY_NAME = 13;
  private static final int LANGUAGE_USE_PREFERRED = 14;
  private static final int LANGUAGE_SHOW_LANGUAGE_OF_CATEGORY = 15;
  private static final int LANGUAGE_ID = 16;
  private static final int LANGUAGE_USE_ADVANCED_TREE = 17;
  private static final int USE_RESTRICTIONS = 18;
  private static final int RESTRICTIONS_LIST = 19;
  /*
  registry holds four pieces of information per line:
  1) name of the key in the binary data 
  2) class type of the value in the item
  3) short description of the value
  4) whether the value is handled by a child manager
  */
  protected static final RegistryEntry[] registry = 
    {
      new RegistryEntry("BKCL", int.class,     "Background Color", false),
      new RegistryEntry("SNam", String.class,  "Name", false),
      new RegistryEntry("IDEF", int.class,     "Default Set", false),
      new RegistryEntry("WINF", FontDetail.class,  "Field Names: Font Windows", true),
      new RegistryEntry("MACF", FontDetail.class,  "Field Names: Font Mac", true),
      new RegistryEntry("UNXF", FontDetail.class,  "Field Names: Font Unix", true),
      new RegistryEntry("CouR", int.class,     "Count Assigned Records", false),
      new RegistryEntry("RMaC", int.class,     "Restrict Master Categories", false),
      new RegistryEntry("RMCL", AllowedMasterCategoriesList.class, "Allowed Master Categories", true),
      new RegistryEntry("ASwC", int.class,     "Automatically switch to MasterCategory", false),
      new RegistryEntry("ASMC", String.class,  "Auto Switch Category Name", false),
      new RegistryEntry("SubT", CategoryViewSetTableList.class, "List of Sub Table Configurations", true),
      new RegistryEntry("Desc", String.class,  "Description", false),
      new RegistryEntry("DNam", String.class,  "Display Name", false),
      new RegistryEntry("UseL", int.class,  "Use preferred language", false),
      new RegistryEntry("ShwL", int.class, "Show language of category", false),
      new RegistryEntry("LaID", int.class, "Language ID", false),
      new RegistryEntry("AdvT", int.class, "Use advanced tree", false),
      new RegistryEntry("IsRe", int.class, "Set Sharing is restricted", false),
      new RegistryEntry("SRLs", RestrictionsList.class, "Shared Set Restrictions List", true)
    };
  /**
   * Parallel to registry: dataKeys[i] is the binary key built from registry[i].key.
   */
  protected static final int[] dataKeys = new int[registry.length];
  /**
   * Only entries handled by a child manager are mapped here, from record key to the manager class
   * used for that path entry.
   */
  protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
  private static String[] keys;

  /**
   * Runs after registry and dataKeys are initialised, because static initialisers run in textual
   * order.
   */
  static
  {
    int dataSize = registry.length;
    for (int i = 0; i < dataSize; i++)
    {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      if ( registry[i].childClass )
      {
        pathEntryToClass.put(registry[i].key, registry[i].clazz);
      }
    }
    // The name is the only primary key, so paths are built from a single key/value pair;
    // getPKValues returns a one-element array to match.
    keys = new String[1];
    keys[0] = registry[NAME].key;
  }

  protected CategoryViewSet( JPack coreData, Saver saver, String path, PreferencesImpl preferences,
    ChangeManager changeManager)
  {
    super( coreData, saver, path, preferences, changeManager);
  }

  public String getName()
  {
    // Returns null when no name is stored.
    return getOption( dataKeys[NAME], (String)null);
  }

  void setName( String value)
  {
    setOption( dataKeys[NAME], value);
  }

  /**
   * Get the background color of the spread view
   * @return the RGB color
   */
  public int getBackgroundColor()
  {
    // The fallback is returned when no colour has been stored yet.
    return getOption( dataKeys[BG_COLOR], BGCOLOR_FALLBACK_VALUE);
  }

  /**
   * Set the background colour of the spread view
   * @param color the RGB color to be used for the background colour
   */
  public void setBackgroundColor( int color)
  {
    setOption( dataKeys[BG_COLOR], color);
  }

  /**
   * Checks if restricting master categories is enabled in the filter settings of spread view.
   *
   * @return If the restrict master categories option is enabled in spread view
   */
  public boolean getRestrictMasterCategories()
  {
    return getOption(dataKeys[RESTRICT_MASTER_CATEGORIES], false);
  }

  /**
   * Enables or disables restricting Master Categories in the restrict to dialog.
   *
   * @param value Enable or disable this option.
   */
  public void setRestrictMasterCategories( boolean value)
  {
    setOption( dataKeys[RESTRICT_MASTER_CATEGORIES], value);
  }

  /**
   * @return the status of the use auto switch view mode option
   */
  public boolean getUseAutoSwitchViewMode()
  {
    return getOption( dataKeys[AUTOSWITCH_TO_MASTER_CATEGORY], false);
  }

  /**
   * Enables or disables auto switch viewmode to Master Category.
   *
   * @param value Enable or disable this option.
   */
  public void setUseAutoSwitchViewMode( boolean value)
  {
    setOption( dataKeys[AUTOSWITCH_TO_MASTER_CATEGORY], value);
  }

  /**
   * @return the name of the category to which the view mode auto switches
   */
  public String getAutoSwitchCategoryName()
  {
    return getOption( dataKeys[AUTO_SWITCH_VIEW_MODE_NAME], (String)null);
  }

  /**
   * @param value name of the category to which the view mode auto switches
   */
  public void setAutoSwitchCategoryName( String value)
  {
    setOption( dataKeys[AUTO_SWITCH_VIEW_MODE_NAME],value);
  }

  /**
   * Gets the font configuration for mac for Spread view
   */
  public FontDetail getFontMac()
  {
    return getFontDetail( dataKeys[FONT_MAC],registry[FONT_MAC].key);
  }

  /**
   * Gets the font configuration for windows for Spread view
   */
  public FontDetail getFontWin()
  {
    return getFontDetail( dataKeys[FONT_WIN],registry[FONT_WIN].key);
  }

  /**
   * Retrieve the platform dependend set of fonts. Win,Mac or Unix.
   * @return per default the Unix settigs
   */
  public FontDetail getFont()
  {
    int key;
    String keyString;
    // Mac is tested before Windows; any other platform gets the Unix fonts.
    if ( OSTools.isMac() )
    {
      key = dataKeys[FONT_MAC];
      keyString = registry[FONT_MAC].key;
    }
    else if ( OSTools.isWin() )
    {
      key = dataKeys[FONT_WIN];
      keyString = registry[FONT_WIN].key;
    }
    else
    {
      key = dataKeys[FONT_UNIX];
      keyString = registry[FONT_UNIX].key;
    }
    return getFontDetail( key, keyString);
  }

  /**
   * Child managers are created once per key and registered, so later calls return the same
   * instance and edits made through it are kept together. A missing item or a failed lookup gives
   * a fresh empty record pack instead of an error.
   */
  private FontDetail getFontDetail( int key, String pathKeyString)
  {
    FontDetail fd = (FontDetail)getBaseManager( key);
    if ( fd == null)
    {
      JPack core = null;
      try
      {
        if ( coreData.hasItem( key))
        {
          core = coreData.getPackage( key);
        }
      }
      catch (JPack.NoSuchElementException e)
      {
        // ignore
      }
      if ( core == null)
        core = JPack.newRecordPack();
      fd = new FontDetail( core, saver, buildPath( pathKeyString), preferences, changeManager);
      register( key, fd);
    }
    return fd;
  }

  /**
   * Shows is this set is a default set of it's type
   */
  public boolean getIsDefault()
  {
    return getOption( dataKeys[DEFAULT_SET], false);
  }

  /**
   * Sets the view set as a default set of it's type
   */
  void setIsDefault( boolean value)
  {
    setOption( dataKeys[DEFAULT_SET], value);
  }

  /**
   * The flag for showing the number of assigned records on each cetegory
   */
  public boolean getCountAssignedRecords()
  {
    return getOption( dataKeys[COUNT_ASSIGNED_RECORDS], false);
  }

  /**
   * Sets the flag for showing the number of assigned records
   */
  public void setCountAssignedRecords( boolean count)
  {
    setOption( dataKeys[COUNT_ASSIGNED_RECORDS], count);
  }

  /**
   * Adds a category name to the allowed master categories.
   */
  public void addAllowedMasterCategoryName( String name)
  {
    getAllowedMasterCategoriesList().add( name);
  }

  /**
   * Remove the given name from the allowed master categories.
   */
  public void removeAllowedMasterCategoryName( String name)
  {
    getAllowedMasterCategoriesList().remove( name);
  }

  /**
   * List of entries for the allowed master categories
   * @return a list that can be manipulated without impat on the server side data
   */
  public Collection<String> getAllowedMasterCategoryNames()
  {
    // Returned as a new list so changes by the caller do not reach the held set; the order follows
    // the set's iteration, not the stored order.
    return new ArrayList<String>( getAllowedMasterCategoriesList().getNames());
  }

  /**
   * Created on first use and registered; an absent item starts as an empty list pack.
   */
  private AllowedMasterCategoriesList getAllowedMasterCategoriesList()
  {
    AllowedMasterCategoriesList allowedMasterCategoriesList = (AllowedMasterCategoriesList)getBaseManager(
      dataKeys[RESTRICT_TO_THE_MASTER_CATEGORIES]);
    if ( allowedMasterCategoriesList == null)
    {
      JPack core;
      try
      {
        core = coreData.getPackage( dataKeys[RESTRICT_TO_THE_MASTER_CATEGORIES]);
      }
      catch (JPack.NoSuchElementException e)
      {
        core = JPack.newListPack();
      }
      allowedMasterCategoriesList = new AllowedMasterCategoriesList(
        core, saver,
        buildPath( registry[RESTRICT_TO_THE_MASTER_CATEGORIES].key), preferences, changeManager);
      register( dataKeys[RESTRICT_TO_THE_MASTER_CATEGORIES], allowedMasterCategoriesList);
    }
    return allowedMasterCategoriesList;
  }

  /**
   * @return Returns the recordViewList.
   */
  public CategoryViewSetTableList getCategoryViewSetTableList()
  {
    CategoryViewSetTableList recordViewList;
    // Same lazy create-and-register pattern as the allowed master categories list.
    recordViewList = (CategoryViewSetTableList)getBaseManager( dataKeys[SUB_TABLES_LIST]);

    if ( recordViewList == null)
    {
      JPack core;
      try
      {
        core = coreData.getPackage( dataKeys[SUB_TABLES_LIST]);
      }
      catch (JPack.NoSuchElementException e)
      {
        core = JPack.newListPack();
      }
      recordViewList = new CategoryViewSetTableList(
        core, saver,
        buildPath( registry[SUB_TABLES_LIST].key), preferences, changeManager);
      register( dataKeys[SUB_TABLES_LIST], recordViewList);
    }
    return recordViewList;
  }

  /**
   * Exports the set.
   *
   * @return the complete data of the set
   */
  @Override
  public JPack exportSet()
  {
    return getPack();
  }

  // Statics
  static String readName( JPack core)
  {
    // Static so the list manager can read a set's name from raw data without building a
    // CategoryViewSet. Gives null when the name is absent or cannot be read.
    String result;
    try
    {
      result = core.hasItem( dataKeys[NAME]) ? core.getString( dataKeys[NAME]) : null;
    }
    catch (JPack.NoSuchElementException e)
    {
      result = null;
    }
    return result;
  }


  /* (non-Javadoc)
   * @see com.norridex.cumulus.prefs.Item#getID()
   */
  @Override
  public String getID()
  {
    // The ID is the name, so renaming a set changes its ID.
    return getName();
  }

  /* (non-Javadoc)
   * @see com.norridex.cumulus.prefs.Item#isDefault()
   */
  @Override
  public boolean isDefault()
  {
    return getIsDefault();
  }

  /* (non-Javadoc)
   * @see com.norridex.cumulus.prefs.Item#getDescription(int)
   */
  @Override
  public String getDescription( int languageID)
  {
    String result = "";
    // Descriptions are held in one record pack keyed by language ID. A missing pack or language
    // gives an empty string, never null.
    JPack pack = getOption( dataKeys[DESCRIPTION], JPack.newRecordPack());
    if ( pack.hasItem( languageID))
    {
      try
      {
        result = pack.getString( languageID);
      }
      catch (JPack.NoSuchElementException ex)
      {
        result = "";
      }
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.norridex.cumulus.prefs.Item#setDescription(int, java.lang.String)
   */
  @Override
  public void setDescription( int languageID, String description)
  {
    // The whole pack is written back with setOption so the change is recorded. An empty
    // description deletes that language's entry rather than storing an empty string.
    JPack pack = getOption( dataKeys[DESCRIPTION], JPack.newRecordPack());
    if ( !Str.isEmpty( description))
    {
      pack.putString( languageID, description);
    }
    else
    {
      pack.deleteItem( languageID);
    }
    setOption( dataKeys[DESCRIPTION], pack);
  }

  /* (non-Javadoc)
   * @see com.norridex.cumulus.prefs.Item#getDisplayName(int, boolean)
   */
  @Override
  public String getDisplayName( int languageID, boolean fallbackToDefaultName)
  {
    // Unlike getDescription, a missing entry stays null unless fallbackToDefaultName is set. An
    // empty stored string also falls back to the name.
    JPack pack = getOption( dataKeys[DISPLAY_NAME], JPack.newRecordPack());
    String result = null;
    if ( pack.hasItem( languageID))
    {
      try
      {
        result = pack.getString( languageID);
      }
      catch (JPack.NoSuchElementException ex)
      {
        // ignore
      }
    }
    if ( Str.isEmpty( result) && fallbackToDefaultName)
      result = getName();
    return result;
  }

  /* (non-Javadoc)
   * @see com.norridex.cumulus.prefs.Item#setDisplayName(int, java.lang.String)
   */
  @Override
  public void setDisplayName( int languageID, String displayName)
  {
    JPack pack = getOption( dataKeys[DISPLAY_NAME], JPack.newRecordPack());
    if ( !Str.isEmpty( displayName))
    {
      pack.putString( languageID, displayName);
    }
    else
    {
      pack.deleteItem( languageID);
    }
    setOption( dataKeys[DISPLAY_NAME], pack);
  }

  void clearDisplayNames()
  {
    deleteOption( dataKeys[DISPLAY_NAME]);
  }

  void clearDescriptions()
  {
    deleteOption( dataKeys[DESCRIPTION]);
  }

  /**
   * Defines the state of the "Use Advanced Tree" View Settings option
   * @return true if the option is active
   *         false if it is inactive 
   */
  public boolean isUseCustomOrderedLanguageSpecificSortedTree()
  {
    // This flag defaults to true; the other flags default to false.
    return getOption( dataKeys[LANGUAGE_USE_ADVANCED_TREE], true);
  }

  /**
   * @param value Defines the state of the "Use Advanced Tree" View Setting option
   *        true: option is active (default)
   *        false: option is not active
   */
  public void setUseCustomOrderedLanguageSpecificSortedTree( boolean value)
  {
    setOption( dataKeys[LANGUAGE_USE_ADVANCED_TREE], value);
  }

  /**
   * Query the state of the 'Use preferred language' option
   * @return true if the option is active
   *         false if it is inactive (default)
   */
  public boolean isUsePreferredLanguage()
  {
    return getOption( dataKeys[LANGUAGE_USE_PREFERRED], false);
  }

  /**
   * @param value 'Use preferred language' option
   *        true: option is active
   *        false: option is not active (default)
   */
  public void setUsePreferredLanguage( boolean value)
  {
    setOption( dataKeys[LANGUAGE_USE_PREFERRED], value);
  }

  /**
   * Find out if the option is active to show the actual language of the segment
   * behind master categories/attributes
   * @return true if the option is active
   *         false if it is not
   */
  public boolean isShowLanguageOfCategory()
  {
    return getOption( dataKeys[LANGUAGE_SHOW_LANGUAGE_OF_CATEGORY], false);
  }

  /**
   * Activate the option to show the language of the category
   * @param value language of categories shown
   */
  public void setShowLanguageOfCategory( boolean value)
  {
    setOption( dataKeys[LANGUAGE_SHOW_LANGUAGE_OF_CATEGORY], value);
  }

  /**
   * @return the preferred language of the user
   */
  public int getPreferredLanguageID()
  {
    // Gives 0 when no language ID has been stored.
    return getOption( dataKeys[LANGUAGE_ID], 0);
  }

  /**
   * @param languageID the preferred language ID
   */
  public void setPreferredLanguageID( int languageID)
  {
    setOption( dataKeys[LANGUAGE_ID], languageID);
  }



  /**
   * Shows whether sharing of this set is restricted
   */
  @Override
  public boolean isSharingRestricted()
  {
    return getOption( dataKeys[USE_RESTRICTIONS], false);
  }

  /**
   * Sets whether sharing of this set is restricted
   */
  @Override
  public void setSharingRestricted( boolean value)
  {
    setOption( dataKeys[USE_RESTRICTIONS], value);
  }


  /**
   * @return Returns a manager for the list of sharing restrictions.
   */
  @Override
  public RestrictionsList getRestrictionsList()
  {
    RestrictionsList restrictionsList;
    restrictionsList = (RestrictionsList)getBaseManager( dataKeys[RESTRICTIONS_LIST]);

    if ( restrictionsList == null)
    {
      JPack core = null;
      try
      {
        core = coreData.getPackage( dataKeys[RESTRICTIONS_LIST]);
      }
      catch (JPack.NoSuchElementException e)
      {
        core = JPack.newListPack();
      }
      restrictionsList = new RestrictionsList(
        core, saver,
        buildPath( registry[RESTRICTIONS_LIST].key), preferences, changeManager);
      register( dataKeys[RESTRICTIONS_LIST], restrictionsList);
    }
    return restrictionsList;
  }

  /**
   * Gives null for record keys that are not handled by a child manager.
   */
  protected static Class getChildClass( PathEntry pathEntry)
  {
    checkType( pathEntry);
    return pathEntryToClass.get( pathEntry.getRecordKey());
  }

  protected static boolean hasChildClasses()
  {
    return true;
  }

  protected static String[] getPKKeys()
  {
    return keys;
  }

  protected static String[] getPKValues( String name)
  {
    return new String[]{ name};
  }

  protected static String[] getPKValues( JPack core)
  {
    return new String[]{ readName( core)};
  }

  //Inner classes
  /**
   * manages the list of allowed master category names
   */
  private static class AllowedMasterCategoriesList extends ListPackManager
  {
    /**
     * Filled by init() from the constructor. Being a set, it keeps each name only once.
     */
    Set<String> entries = null;

    protected AllowedMasterCategoriesList( JPack coreData, Saver saver, String path, PreferencesImpl preferences,
      ChangeManager changeManager)
    {
      super( coreData, saver, path, preferences, changeManager );
      init();
    }

    /**
     * add a new name of a master categories to the list
     */
    public void add( String name)
    {
      // Adding a name that is already present leaves the set unchanged, but a change is still
      // recorded.
      entries.add( name);
      // always write changes
      changeManager.addChange( path, this);
    }

    /**
     * remove the name of a master category from the list
     */
    @Override
    public void remove( String name)
    {
      // A change is recorded only if the name was actually present.
      if ( entries.remove( name))
      {
        // always write changes
        changeManager.addChange( path, this);
      }
    }

    /**
     * Retrieve the name list from this manager
     * @return the strings, these are the ones held
     */
    public Collection<String> getNames()
    {
      // This is the live set, not a copy; callers outside this class receive a copy from
      // getAllowedMasterCategoryNames.
      return entries;
    }

    private void init()
    {
      // Items that cannot be read as strings are skipped, and duplicate names collapse into one.
      int count = coreData.countItems();
      entries = new HashSet<String>( count);
      for (int i = 0; i < count; i++)
      {
        try
        {
          entries.add( coreData.getStringAt( i));
        }
        catch (JPack.NoSuchElementException e)
        {
          // ignore
        }
      }
    }

    /**
     * Rebuilds the list pack from the held names
     */
    @Override
    public JPack savePack()
    {
      // Replaces coreData with a new list built from the set, so the written order follows the
      // set's iteration order.
      coreData = JPack.newListPack();
      for ( String entry: entries)
      {
        coreData.putStringAt( entry);
      }
      return coreData;
    }
  }
}
