/*
 * Exposes the display options of a record field view, each stored in a JPack record, read through
 * getOption with a fallback and written through setOption. Nested data is handed out as child
 * managers that are built on first request and registered under their key, so later calls reuse
 * the same object. These children are the field list and one FontDetail per platform, and getFont
 * picks the FontDetail for the running OS. A static map ties each child path entry string to the
 * class that handles it, and getChildClass looks classes up in that map.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class RecordFieldOptions extends BaseManager {
	// package
	protected RecordFieldOptions(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	public int getBackgroundColor() {
		// When no colour is stored, the fallback is the packed ARGB value of light grey,
		// 0xFFEEEEEE.
		return getOption(KEY_BG_COLOR, BGCOLOR_FALLBACK_VALUE);
	}

	public void setBackgroundColor(int color) {
		setOption(KEY_BG_COLOR, color);
	}

	public boolean getUseLabelColorAsBackground() {
		return getOption(KEY_USE_LABEL_COLOR_AS_BACKGROUND,false);
	}

	public void setUseLabelColorAsBackground(boolean value) {
		setOption(KEY_USE_LABEL_COLOR_AS_BACKGROUND, value);
	}

	public int getLabelColorBackgroundMode() {
		return getOption(KEY_LABEL_COLOR_BACKGROUND_MODE, 0);
	}

	public void setLabelColorBackgroundMode(int mode) {
		setOption(KEY_LABEL_COLOR_BACKGROUND_MODE, mode);
	}

	public String getLabelColorBackgroundField() {
		// The cast selects the String overload of getOption, so the result is null when no field
		// id is stored.
		return getOption(KEY_LABEL_COLOR_BACKGROUND_FIELD_UID, (String)null);
	}

	public void setLabelColorBackgroundField( String guid) {
		setOption(KEY_LABEL_COLOR_BACKGROUND_FIELD_UID, guid);
	}

	public int getSpacing() {
		return getOption(SPACING, 0);
	}

	public void setSpacing(int value) {
		setOption(SPACING, value);
	}

	public boolean getShowFrame() {
		return getOption(SHOW_FRAME, true);
	}

	public void setShowFrame(boolean value) {
		setOption(SHOW_FRAME, value);
	}

	public boolean getShowFieldNames() {
		return getOption(SHOW_FIELD_NAMES, false);
	}

	public void setShowFieldNames(boolean value) {
		setOption(SHOW_FIELD_NAMES, value);
	}

	public boolean getShowFieldValues() {
		return getOption(SHOW_FIELD_VALUES, false);
	}

	public void setShowFieldValues(boolean value) {
		setOption(SHOW_FIELD_VALUES, value);
	}

	public RecordFieldList getRecordFieldList() {
		// A registered instance is returned at once. Otherwise the stored list pack is wrapped, or
		// an empty list pack is used when the key is absent, and the new manager is registered so
		// the next call takes the first branch.
		RecordFieldList recordFieldList = (RecordFieldList)getBaseManager(KEY_FIELD_LIST);
		if (recordFieldList == null) {
			JPack recordFieldListCore = null;
			try {
				recordFieldListCore = coreData.getPackage(KEY_FIELD_LIST);
			}
			catch (JPack.NoSuchElementException e) {
				recordFieldListCore = JPack.newListPack();
			}
			recordFieldList = new RecordFieldList(recordFieldListCore, saver, buildPath(KEY_FIELD_LIST_STRING), preferences, changeManager);
			register(KEY_FIELD_LIST, recordFieldList);
		}
		return recordFieldList;
	}

	public FontDetail getFontMac() {
		return getFontDetail(FONT_MAC, FONT_MAC_STRING);
	}

	public FontDetail getFontWin() {
		return getFontDetail(FONT_WIN, FONT_WIN_STRING);
	}

	/**
	 * Mac and Windows each have their own font record, and any other system falls through to the
	 * Unix record, so the three keep separate settings.
	 */
	public FontDetail getFont() {
		int key;
		String keyString;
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
		FontDetail fd = getFontDetail(key, keyString);
		return fd;
	}

	/**
	 * Follows the same get-or-create pattern as getRecordFieldList, but checks hasItem first. It
	 * starts from an empty record pack, not a list pack, when nothing is stored or the read fails.
	 * pathKeyString is the text form of key and is used to build the child's path.
	 */
	private FontDetail getFontDetail(int key, String pathKeyString) {
		FontDetail fd = (FontDetail)getBaseManager(key);
		if (fd == null) {
			JPack core = null;
			try {
				if (coreData.hasItem(key)) {
					core = coreData.getPackage(key);
				}
			}
			catch (JPack.NoSuchElementException e) {
			}
			if (core == null) {
				core = JPack.newRecordPack();
			}
			fd = new FontDetail(core, saver, buildPath(pathKeyString), preferences, changeManager);
			register(key, fd);
		}
		return fd;
	}

	// public static
	public static class FontDetail extends BaseManager {
		/**
		 * Holds one platform's font. Name, size and style are cached in fields after their first
		 * read, with null or -1 meaning not read yet, while colour is read on every call.
		 */
		public FontDetail(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
			super(coreData, saver, path, preferences, changeManager);
		}


		public String getName() {
			if (name == null) {
				// The fallback comes from the platform's default system font, so an unset font
				// follows the system's family; size and style below do the same.
				name = getOption(FONT_NAME, PlatformUtils.getDefaultSystemFont().getFamily());
			}
			return name;
		}

		public void setName(String name) {
			setOption(FONT_NAME, name);
			// Clearing the cache after the write makes the next getName read the new stored value
			// instead of the old cached one.
			this.name = null;
		}

		public int getSize() {
			if (size == -1) {
				size = getOption(FONT_SIZE, PlatformUtils.getDefaultSystemFont().getSize());
			}
			return size;
		}

		public void setSize(int size) {
			setOption(FONT_SIZE, size);
			// -1 is the not-yet-read marker, so this forces the next getSize to read the stored
			// value again.
			this.size = -1;
		}

		public int getStyle() {
			if (style == -1) {
				style = getOption(FONT_STYLE, PlatformUtils.getDefaultSystemFont().getStyle());
			}
			return style;
		}

		public void setStyle(int style) {
			setOption(FONT_STYLE, style);
			this.style = -1;
		}

		public int getColor() {
			// BLACK packs opaque black, 0xFF000000, which is used when no colour is stored.
			return getOption(FONT_COLOR, BLACK);
		}

		public void setColor(int color) {
			setOption(FONT_COLOR, color);
		}


		/**
		 * FontDetail is a leaf with no child managers, unlike the enclosing class.
		 */
		protected static boolean hasChildClasses() {
			return false;
		}


		 // private
		 private String name = null;
		 private int size = -1;
		 private int style = -1;

		 private static final int
			 FONT_NAME = JPack.buildKey("FNam"),
			 FONT_SIZE = JPack.buildKey("FSiz"),
			 FONT_STYLE = JPack.buildKey("FSty"),
			 FONT_COLOR = JPack.buildKey("FCol"),
			 BLACK = Color.black.getRGB();

		 /**
		  * The values are powers of two, so styles can be combined as flags; for example, BOLD |
		  * ITALIC gives 3.
		  */
		 public final static int
			 NORMAL = 0,
			 BOLD = 1,
			 ITALIC = 2,
			 UNDERLINE = 4;
	}


	/**
	 * The record key of the path entry is looked up in pathEntryToClass; for example, "MACF" gives
	 * FontDetail, and an unmapped key yields null.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return (Class)pathEntryToClass.get(pathEntry.getRecordKey());
	}


	protected static boolean hasChildClasses() {
		return true;
	}


	   /**
	    * Turns the checked ClassNotFoundException into an unchecked error, so the call can be made
	    * inside the static initializer, which may not throw checked exceptions.
	    */
	   static Class loadClass(String className) {
		   try {
			   return Class.forName(className);
		   }
		   catch (ClassNotFoundException e) {
			   throw new NoClassDefFoundError(e.getMessage());
		   }
	   }


	// private
	private static final int BGCOLOR_FALLBACK_VALUE = new Color(0xee,0xee,0xee).getRGB();
	/**
	 * The string form is kept next to the int key because paths and pathEntryToClass use the text,
	 * while stored items use the built key.
	 */
	private static final String KEY_FIELD_LIST_STRING = "FUID";
	private static final int KEY_FIELD_LIST = JPack.buildKey(KEY_FIELD_LIST_STRING);
	private static final int KEY_BG_COLOR = JPack.buildKey("BKCL");
	private static final int KEY_USE_LABEL_COLOR_AS_BACKGROUND = JPack.buildKey("UsLC");
	private static final int KEY_LABEL_COLOR_BACKGROUND_MODE = JPack.buildKey("LCMd");
	private static final int KEY_LABEL_COLOR_BACKGROUND_FIELD_UID = JPack.buildKey("LCFU");
	/**
	 * Every tag passed to JPack.buildKey in this class is four characters long.
	 */
	private static final int SPACING = JPack.buildKey("IMSP");
	private static final int SHOW_FRAME = JPack.buildKey("SHFR");
	private static final int SHOW_FIELD_NAMES = JPack.buildKey("SHFN");
	private static final int SHOW_FIELD_VALUES = JPack.buildKey("SHFV");
	// FontDetail
	private static final String FONT_WIN_STRING = "WINF";
	private static final String FONT_MAC_STRING = "MACF";
	private static final String FONT_UNIX_STRING = "UNXF";
	private static final int FONT_WIN = JPack.buildKey(FONT_WIN_STRING);
	private static final int FONT_MAC = JPack.buildKey(FONT_MAC_STRING);
	private static final int FONT_UNIX = JPack.buildKey(FONT_UNIX_STRING);

	// Placeholders for delayed initialisation of various classes
	static Class recordFieldListClass;
	static Class fontDetailClass;

	/**
	 * Must be declared above the static block, because static initializers run in textual order
	 * and a map declared later would still be null when the block puts into it.
	 */
	protected static Map pathEntryToClass = new HashMap();
	static {
		// Initialisation of last path entry to specific class
		pathEntryToClass.put(KEY_FIELD_LIST_STRING, (recordFieldListClass == null) ? (recordFieldListClass = loadClass("com.norridex.cumulus.prefs.RecordFieldList")) : recordFieldListClass); //$NON-NLS-1$
		// All three font entries map to FontDetail; the class is loaded once and then reused
		// through fontDetailClass.
		pathEntryToClass.put(FONT_MAC_STRING, (fontDetailClass == null) ? (fontDetailClass = loadClass("com.norridex.cumulus.prefs.RecordFieldOptions$FontDetail")) : fontDetailClass); //$NON-NLS-1$
		pathEntryToClass.put(FONT_WIN_STRING, (fontDetailClass == null) ? (fontDetailClass = loadClass("com.norridex.cumulus.prefs.RecordFieldOptions$FontDetail")) : fontDetailClass); //$NON-NLS-1$
		pathEntryToClass.put(FONT_UNIX_STRING, (fontDetailClass == null) ? (fontDetailClass = loadClass("com.norridex.cumulus.prefs.RecordFieldOptions$FontDetail")) : fontDetailClass); //$NON-NLS-1$
	}

}
