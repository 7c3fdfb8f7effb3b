package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A category-view set: name, background color, per-OS fonts, default flag and category field list,
 * all in one record pack. Its name is its primary key and its Item ID.
 */
public class CategoryViewSet extends BaseManager implements Item {

   /**
    * The background color of the category column used when no value is set in the prefs.
    */
   private static final int BGCOLOR_FALLBACK_VALUE = Color.gray.getRGB();
   private static final String KEY_NAME_STRING = "SNam";
   private static final int KEY_NAME = JPack.buildKey(KEY_NAME_STRING);             // String
   private static final int KEY_BGCOLOR = JPack.buildKey("BKCL");                   // Int32Value
   private static final int KEY_TREE_FONT = JPack.buildKey("TFnt");
   private static final String KEY_FIELD_LIST_STRING = "FUID";
   private static final int KEY_FIELD_LIST = JPack.buildKey(KEY_FIELD_LIST_STRING);
   private static final int KEY_DEFAULT_SET = JPack.buildKey("IDEF");
   private static final String FONT_WIN_STRING = "WINF";
   private static final String FONT_MAC_STRING = "MACF";
   private static final String FONT_UNIX_STRING = "UNXF";
   private static final int FONT_WIN = JPack.buildKey(FONT_WIN_STRING);
   private static final int FONT_MAC = JPack.buildKey(FONT_MAC_STRING);
   private static final int FONT_UNIX = JPack.buildKey(FONT_UNIX_STRING);

   private static Class fontDetailClass;
   static Class categoryFieldListClass;

   /**
    * Maps the record-key string of a path entry to the manager class for that child. getChildClass
    * uses it. The three font keys share the FontDetail class, which is loaded once.
    */
   protected static Map pathEntryToClass = new HashMap();
   static {
      pathEntryToClass.put(KEY_FIELD_LIST_STRING, categoryFieldListClass == null ? (categoryFieldListClass = classForName("com.norridex.cumulus.prefs.CategoryFieldList")) : categoryFieldListClass);
      pathEntryToClass.put(FONT_MAC_STRING, fontDetailClass == null ? (fontDetailClass = classForName("com.norridex.cumulus.prefs.RecordField$FontDetail")) : fontDetailClass);
      pathEntryToClass.put(FONT_WIN_STRING, fontDetailClass == null ? (fontDetailClass = classForName("com.norridex.cumulus.prefs.RecordField$FontDetail")) : fontDetailClass);
      pathEntryToClass.put(FONT_UNIX_STRING, fontDetailClass == null ? (fontDetailClass = classForName("com.norridex.cumulus.prefs.RecordField$FontDetail")) : fontDetailClass);
   }
   
   /**
    * The name is the only primary-key field. getPKValues returns a matching one-element array.
    */
   private static String[] keys = new String[1];
   static {
      keys[0] = KEY_NAME_STRING;
   }

   protected static String[] getPKKeys() {
      return keys;
   }
   
   protected static String[] getPKValues(String name) {
      return new String[] { name };
   }
   
   protected static String[] getPKValues(JPack core) {
      // readName yields null when no name is stored, so the array element can be null.
      return new String[] { readName(core) };
   }
   
   protected CategoryViewSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
      super(coreData, saver, path, preferences, changeManager);
   }

   /**
    * @return null if there isn't a name in the core.
    */
   public String getName() {
      return getOption(KEY_NAME, (String)null);
   }

   /**
    * Only used internally.
    * @param value the new name
    */
   void setName(String value) {
      setOption(KEY_NAME, value);
   }

   /**
    * @return The RGB color value of the background color of the category 
    * column, defaulting to Color.gray if no value is specified in the prefs.
    * NOTE: you can call new Color(int) to transform this int value 
    * into a java.awt.Color.
    */
   public int getBackgroundColor() {
      // Color.getRGB() is ARGB, so the default gray (128,128,128) is 0xFF808080, with the alpha
      // byte set.
      return getOption(KEY_BGCOLOR, BGCOLOR_FALLBACK_VALUE);
   }

   /**
    * @param color the RGB color value to be set as the new background color in
    * the next save operation.
    */
   public void setBackgroundColor(int color) {
      setOption(KEY_BGCOLOR, color);
   }

   /**
    * @return never null, a FontDetail for Mac.
    */
   public RecordField.FontDetail getFontMac() {
      return getFontDetail(FONT_MAC, FONT_MAC_STRING);
   }

   /**
    * @return never null, a FontDetail for Windows.
    */
   public RecordField.FontDetail getFontWin() {
      return getFontDetail(FONT_WIN, FONT_WIN_STRING);
   }
   
   /**
    * Returns the font for the current operating system.
    *
    * @return never null, a FontDetail.
    */
   public RecordField.FontDetail getFont() {
      int key;
      String keyString;
      // Mac is checked first, then Windows. Any other OS uses the Unix font entry.
      if (OSTools.isMac()) {
         key = FONT_MAC;
         keyString = FONT_MAC_STRING;
      }
      else if (OSTools.isWin()) {
         key = FONT_WIN;
         keyString = FONT_WIN_STRING;
      }
      else {
         key = FONT_UNIX;
         keyString = FONT_UNIX_STRING;
      }
      RecordField.FontDetail fd = getFontDetail(key, keyString);
      return fd;
   }
   
   /**
    * Lazily created and cached per key. The hasItem check avoids the exception path. A missing
    * entry gets a new empty record pack, so this never returns null.
    */
   private RecordField.FontDetail getFontDetail(int key, String pathKeyString) {
      RecordField.FontDetail fd = (RecordField.FontDetail)getBaseManager(key);
      if (fd == null) {
         JPack core = null;
         try {
            if (this.coreData.hasItem(key))
               core = this.coreData.getPackage(key);
         }
         catch (JPack.NoSuchElementException e) { /* ignore */ }
         if (core == null)
            core = JPack.newRecordPack();
         // The path uses the font's key string, which pathEntryToClass maps back to FontDetail.
         fd = new RecordField.FontDetail(core, saver, buildPath(pathKeyString), this.preferences, changeManager);
         register(key, fd);
      }
      return fd;
   }
   
   /**
    * @return true if this set is the default set, false otherwise or if not specified.
    */
   public boolean getIsDefault() {
      return getOption(KEY_DEFAULT_SET, false);
   }
   
   /**
    * @param value true if this set is the default set, false otherwise.
    */
   public void setIsDefault(boolean value) {
      setOption(KEY_DEFAULT_SET, value);
   }

   /**
    * @return the list of category fields of this set, an empty one if none is stored in the core.
    */
   public CategoryFieldList getCategoryFieldList() {
      CategoryFieldList categoryFieldList = (CategoryFieldList)getBaseManager(KEY_FIELD_LIST);
      if (categoryFieldList == null) {
         JPack core = null;
         try {
            core = coreData.getPackage(KEY_FIELD_LIST);
         }
         catch (JPack.NoSuchElementException e) {
            core = JPack.newListPack();
         }
         // The path is built from "FUID", which pathEntryToClass maps back to CategoryFieldList.
         categoryFieldList = new CategoryFieldList(core, saver, buildPath(KEY_FIELD_LIST_STRING), this.preferences, changeManager);
         register(KEY_FIELD_LIST, categoryFieldList);
      }
      return categoryFieldList;
   }
   
   /**
    * @return the name stored in the core, or null if there is none.
    */
   static String readName(JPack core) {
      // An absent name and a failed read both return null.
      try {
         if (!core.hasItem(KEY_NAME)) {
            return null;
         }
         return core.getString(KEY_NAME);
      }
      catch (JPack.NoSuchElementException e) {
         return null;
      }
   }
   
   /**
    * The ID is the name, so renaming a set changes its ID.
    */
   public String getID() {
      return getName();
   }
   
   public boolean isDefault() {
      return getIsDefault();
   }

   protected static Class getChildClass(PathEntry pathEntry) {
      checkType(pathEntry);
      // A record key with no entry in pathEntryToClass yields null.
      return (Class)pathEntryToClass.get(pathEntry.getRecordKey());
   }

   protected static boolean hasChildClasses() {
      return true;
   }
   
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
}
