package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * The record field manager class.
 *
 */
public class RecordField extends BaseManager
{

  public static final int ENUM_VIEW_MODE_OPTION_DROPDOWN_MENU = 0;
  public static final int ENUM_VIEW_MODE_OPTION_RADIO_BUTTONS = 1;
  
  public static final int IMAGE_SIZE_OPTION_SMALL = 0;
  public static final int IMAGE_SIZE_OPTION_MEDIUM = 1;
  public static final int IMAGE_SIZE_OPTION_LARGE = 2;
  
  // key names (tags)
  private static final int GUID = 0;
  /**
   * These indexes must follow the order of the registry array, since each one indexes both
   * registry and dataKeys.
   */
  private static final int TYPE = 1;
  private static final int TYPE_VALUE_INTERPRETATION = 2;
  private static final int NAME = 3;
  private static final int SPACING = 4;
  private static final int SHOW_FRAME = 5;
  private static final int TEXT_NUMBER_OF_LINES = 6;
  private static final int ENUM_VIEW_MODE = 7;
  private static final int IMAGE_SIZE = 8;
  private static final int ALIGNMENT = 9;
  /** value font Windows */
  private static final int FONT_WIN = 10;
  /** value font Mac */
  private static final int FONT_MAC = 11;
  /** value font Unix */
  private static final int FONT_UNIX = 12;
  private static final int SEPARATOR_MARKER = 13;
  private static final int MULTI_LANGUAGE_FIELD_NAME = 14;
  private static final int LANGUAGE_USE_PREFERRED = 15;
  private static final int LANGUAGE_ID = 16;
  private static final int SHOW_EMBEDDED_METADATA_TAGS = 17;
  private static final int USE_REGIONAL_SETTINGS = 18;
  
  /** the registry of values */
  protected static final RegistryEntry[] registry = new RegistryEntry[] {
    new RegistryEntry("GUID", String.class, "GUID", false),
    new RegistryEntry("FTyp", Integer.TYPE, "Type", false),
    new RegistryEntry("VInt", Integer.TYPE, "Type Value Interpretation", false),
    new RegistryEntry("FNam", String.class, "Name", false),
    new RegistryEntry("IMSP", Integer.TYPE, "Spacing", false),
    new RegistryEntry("SHFR", Integer.TYPE, "Show Frame", false),
    new RegistryEntry("TNOL", Integer.TYPE, "Number of Text Lines", false),
    new RegistryEntry("EVwM", Integer.TYPE, "Preferred Single Value String Enum View Mode", false),
    new RegistryEntry("IMGS", Integer.TYPE, "Image Size", false),
    new RegistryEntry("ALGN", Integer.TYPE, "Alignment", false),
    new RegistryEntry("WINF", FontDetail.class, "Field Value: Font Windows", true),
    new RegistryEntry("MACF", FontDetail.class, "Field Value: Font Mac", true),
    new RegistryEntry("UNXF", FontDetail.class, "Field Value: Font Unix", true),
    new RegistryEntry("ISep", Integer.TYPE, "Is Separator Element", false),
    new RegistryEntry("FiNa", String.class, "Multi Language Field Names", false),
    new RegistryEntry("UseL", Integer.TYPE, "Use preferred language", false),
    new RegistryEntry("LaID", Integer.TYPE, "Language ID", false),
    new RegistryEntry("SEMT", Integer.TYPE, "Show Embedded Metadata Tags", false),
    new RegistryEntry("RegS", Integer.TYPE, "Use regional settings", false)
    };
    
  /** map core keys to data keys */
  protected static final int[] dataKeys = new int[registry.length];
  
  /** maps path entry types to the tags of their record key */
  protected static final Map<String,Class> pathEntryToClass = new HashMap<String,Class>();

  // pre-built descriptions of primary keys
  private static String[] keys;

  // build key mapping
  static
  {
    // For every registry entry, the packed key is stored at the same index. Only entries whose
    // last argument is true also map their tag to a class for getChildClass.
    final int dataSize = registry.length;
    for(int i=0;i<dataSize;i++)
    {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      if(registry[i].childClass)
      {
        pathEntryToClass.put(registry[i].key, registry[i].clazz);
      }
    }
    // The primary key is the GUID tag alone. The getPKValues methods must return exactly one value
    // to match it.
    keys = new String[1];
    keys[0] = registry[0].key;
  }


  /**
   * Constructs a new record field to work on the passed-in data.
   * @param coreData the master prefs data blob
   * @param saver the mechanism which will save it out
   * @param parentPath the path of the Preference or Group to which these
   *  user prefs belong
   * @param primary used for accessing fields
   * @param changeManager the change manager
   */
  protected RecordField(final JPack coreData, final Saver saver,
      final String parentPath, final PreferencesImpl primary,
      final ChangeManager changeManager)
  {
    super(coreData, saver, parentPath, primary, changeManager);
  }

  /** Returns the type. */
  public int getType()
  {
    // -1 is returned when no type has been stored.
    return getOption(dataKeys[TYPE], -1);
  }

  /** Sets the type. */
  void setType(final int value)
  {
    setOption(dataKeys[TYPE], value);
  }

  /** Returns the is separator value. */
  public boolean isSeparator()
  {
    return getOption(dataKeys[SEPARATOR_MARKER], false);
  }

  /** Sets the is separator value. */
  void setIsSeparator(final boolean isSeparator)
  {
    setOption(dataKeys[SEPARATOR_MARKER], isSeparator);
  }

  /** Returns the uid. */
  public String getUID()
  {
    final String ret = getOption(dataKeys[GUID], (String)null);
    // The uid is always returned in lower case, matching readUID, so comparisons against the names
    // cache agree. A missing value stays null.
    return ret != null ? ret.toLowerCase() : ret;
  }

  /** Sets the uid. */
  void setUID(final String uid)
  {
    setOption(dataKeys[GUID], uid);
  }

  /** Returns the type value interpretation. */
  public int getValueInterpretation()
  {
    return getOption(dataKeys[TYPE_VALUE_INTERPRETATION], 0);
  }

  /** Sets the the type value interpretation. */
  void setValueInterpretation(final int value)
  {
    setOption(dataKeys[TYPE_VALUE_INTERPRETATION], value);
  }

  /** Returns the field name. */
  public String getFieldName()
  {
    return getOption(dataKeys[NAME], (String)null);
  }

  /** Sets the field name. */
  void setFieldName(final String value)
  {
    setOption(dataKeys[NAME], value);
  }
  
  /** Returns the field name to be used in the given language.*/
  public String getFieldName(final int languageID)
  {
    // A missing multi-language entry yields a fresh empty record pack, so the lookup below simply
    // finds nothing.
    final JPack pack = getOption(dataKeys[MULTI_LANGUAGE_FIELD_NAME], JPack.newRecordPack());
    if(pack.hasItem(languageID))
    {
      try
      {
        return pack.getString(languageID);
      }
      catch(JPack.NoSuchElementException x)
      {
        // ignore since an empty item is semantically equivalent to a non existing item
      }
    }
    // fall back to core name if no specific name could be retrieved
    return getFieldName();
  }
  
  /** Sets the field name to be used in the given language. If a null or empty name is passed
      an existing value will be deleted. */
  public void setFieldName(final int languageID, final String name)
  {
    final JPack pack = getOption(dataKeys[MULTI_LANGUAGE_FIELD_NAME], JPack.newRecordPack());
    
    // A null or empty name removes the entry for that language instead of storing an empty string.
    if(!Str.isEmpty(name))
    {
      pack.putString(languageID, name);
    }
    else
    {
      pack.deleteItem(languageID);
    }
      
    // The whole pack is written back. When the option was absent, the default pack returned above
    // is stored only by this call.
    setOption(dataKeys[MULTI_LANGUAGE_FIELD_NAME], pack);
  }

  /** Returns the spacing. */
  public int getSpacing()
  {
    return getOption(dataKeys[SPACING], 0);
  }

  /** Sets the spacing. */
  public void setSpacing(final int value)
  {
    setOption(dataKeys[SPACING], value);
  }

  /** Returns the alignment. */
  public int getAlignment()
  {
    return getOption(dataKeys[ALIGNMENT], 0);
  }

  /** Sets the alignment. */
  public void setAlignment(final int value)
  {
    setOption(dataKeys[ALIGNMENT], value);
  }

  /** Returns the show frame. */
  public boolean getShowFrame()
  {
    // Show frame defaults to true when not set.
    return getOption(dataKeys[SHOW_FRAME], true);
  }

  /** Sets the show frame. */
  public void setShowFrame(final boolean value)
  {
    setOption(dataKeys[SHOW_FRAME], value);
  }

  /** Returns the text number of lines. */
  public int getTextNumberOfLines()
  {
    // The default is 1 line, or 5 for types 7 and 10. A stored value always wins over the default.
    int defaultValue = 1;
    final int type = getType();
    if(type == 7 || type == 10)
    {
      defaultValue = 5;
    }
    return getOption(dataKeys[TEXT_NUMBER_OF_LINES], defaultValue);
  }

  /** Sets the text number of lines. */
  public void setTextNumberOfLine(int value)
  {
    setOption(dataKeys[TEXT_NUMBER_OF_LINES], value);
  }
  
  /** 
   * Returns the preferred single value string enum view, or
   * ENUM_VIEW_MODE_OPTION_DROPDOWN_MENU if not set.
   * Possible values are ENUM_VIEW_MODE_OPTION_... 
   */
  public int getPreferredSingleValueEnumView()
  {
    return getOption(dataKeys[ENUM_VIEW_MODE], ENUM_VIEW_MODE_OPTION_DROPDOWN_MENU);
  }
  
  /** 
   * Sets the preferred single value string enum view.
   * Possible values are ENUM_VIEW_MODE_OPTION_... 
   */
  public void setPreferredSingleValueEnumView(final int view)
  {
    setOption(dataKeys[ENUM_VIEW_MODE], view);
  }

  /** 
   * Returns the image size, or IMAGE_SIZE_OPTION_SMALL if not set.
   * Possible values are IMAGE_SIZE_OPTION_... 
   */
  public int getImageSize()
  {
    return getOption(dataKeys[IMAGE_SIZE], IMAGE_SIZE_OPTION_SMALL);
  }

  /** 
   * Sets the image size.
   * Possible values are IMAGE_SIZE_OPTION_... 
   */
  public void setImageSize(final int value)
  {
    setOption(dataKeys[IMAGE_SIZE], value);
  }

  /** Returns the font used on Macs. */
  public FontDetail getFontMac()
  {
    // The registry tag is passed along so the font child gets its own path below this field.
    return getFontDetail(dataKeys[FONT_MAC], registry[FONT_MAC].key);
  }

  /** Returns the font used on Windows boxes. */
  public FontDetail getFontWin()
  {
    return getFontDetail(dataKeys[FONT_WIN], registry[FONT_WIN].key);
  }

  /** 
   * Returns the font used on current hosts operating system. This will never
   * return null.
   */
  public FontDetail getFont()
  {
    int key;
    String keyString;
    // The Mac check comes before the Windows check. Any other system uses the Unix font.
    if(OSTools.isMac())
    {
      key = dataKeys[FONT_MAC];
      keyString = registry[FONT_MAC].key;
    }
    else if(OSTools.isWin())
    {
      key = dataKeys[FONT_WIN];
      keyString = registry[FONT_WIN].key;
    }
    else
    {
      key = dataKeys[FONT_UNIX];
      keyString = registry[FONT_UNIX].key;
    }
    return getFontDetail(key, keyString);
  }
  
  /**
   * Helper method for the font getters.
   * @param key the key
   * @param pathKeyString the path key string
   * @return the font detail
   */
  private FontDetail getFontDetail(final int key, final String pathKeyString)
  {
    // A registered FontDetail is reused, so repeated calls share one instance and its edits.
    FontDetail fd = (FontDetail)getBaseManager(key);
    if(fd == null)
    {
      JPack core = null;
      try
      {
        // A missing item or a failed read both leave core null. An empty record pack is then used,
        // so the result is never null.
        if(coreData.hasItem(key))
        {
          core = coreData.getPackage(key);
        }
      }
      catch(JPack.NoSuchElementException x)
      {
        // fall through
      }
      if(core == null)
      {
        core = JPack.newRecordPack();
      }
      fd = new FontDetail(core, saver, buildPath(pathKeyString), preferences,
          changeManager);
      // Registering under the packed key makes the next call for the same font return this
      // instance.
      register(key, fd);
    }
    return fd;
  }

  public boolean isUsePreferredLanguage()
  {
    return getOption(dataKeys[LANGUAGE_USE_PREFERRED], false);
  }

  public void setUsePreferredLanguage(final boolean value)
  {
    setOption(dataKeys[LANGUAGE_USE_PREFERRED], value);
  }

  public int getPreferredLanguageID()
  {
    return getOption(dataKeys[LANGUAGE_ID], 0);
  }

  public void setPreferredLanguageID(final int languageID)
  {
    setOption(dataKeys[LANGUAGE_ID], languageID);
  }

  public boolean getShowEmbeddedMetadataTags()
  {
    // Shown by default when not set.
    return getOption(dataKeys[SHOW_EMBEDDED_METADATA_TAGS], true);
  }

  public void setShowEmbeddedMetadataTags(final boolean value)
  {
    setOption(dataKeys[SHOW_EMBEDDED_METADATA_TAGS], value);
  }

  public boolean getUseRegionalSettings()
  {
    // Regional settings are used by default when not set.
    return getOption(dataKeys[USE_REGIONAL_SETTINGS], true);
  }

  public void setUseRegionalSettings(final boolean value)
  {
    setOption(dataKeys[USE_REGIONAL_SETTINGS], value);
  }

  /** Provides the concrete class which knows how to handle children. */
  protected static Class getChildClass(final PathEntry pathEntry)
  {
    // Tags not flagged as child entries in the registry give null here.
    checkType(pathEntry);
    return pathEntryToClass.get(pathEntry.getRecordKey());
  }

  /** Returns true since there are child classes. */
  protected static boolean hasChildClasses()
  {
    return true;
  }
  
  /** Reads and returns the GUID option. Null will be returned if none is set. */
  static String readGUID(final JPack core)
  {
    // The stored case is kept, unlike readUID. A missing GUID or a failed read gives null.
    String guidStr = null;
    try
    {
      if(!core.hasItem(dataKeys[GUID]))
      {
        return null;
      }
      guidStr = core.getString(dataKeys[GUID]);
    }
    catch(JPack.NoSuchElementException x)
    {
      return null;
    }
    return guidStr;
  }

  /** Reads and returns the uid option in lower case. Null will be returned if none is set. */
  static String readUID(final JPack coreData)
  {
    String guidStr = "";
    try
    {
      if(!coreData.hasItem(dataKeys[GUID]))
      {
        return null;
      }
      guidStr = coreData.getString(dataKeys[GUID]);
      // A null or empty value is returned as read, without lower-casing. Only a missing item gives
      // null.
      if(guidStr == null || guidStr.length() == 0)
      {
        return guidStr;
      }
    }
    catch(JPack.NoSuchElementException x)
    {
      return null;
    }
    return guidStr.toLowerCase();
  }

  /** Returns the keys which are used as the primary keys. */
  protected static String[] getPKKeys()
  {
    return keys;
  }

  /** Returns the values in order which match the PK keys. */
  protected static String[] getPKValues(final String uid)
  {
    return new String[] { uid };
  }

  /** Returns the values in order which match the PK keys, read from a record field pack. */
  protected static String[] getPKValues(final JPack core)
  {
    // This reads the GUID in its stored case, whereas the String overload uses whatever the caller
    // passes.
    return new String[] { readGUID(core) };
  }
}
