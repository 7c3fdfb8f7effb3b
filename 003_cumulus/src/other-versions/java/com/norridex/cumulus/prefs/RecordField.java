/*
 * Holds the stored display preferences for one record field: its GUID, type, value interpretation,
 * name, layout options and per-platform fonts. Scalar settings go through the inherited getOption
 * and setOption with fixed defaults. Fonts are nested FontDetail managers; each is created lazily
 * from the sub-pack under a font key and registered, so later calls reuse it. The GUID is the
 * primary key. readUID and getUID lowercase it, while readGUID returns it unchanged.
 * pathEntryToClass maps the font key strings to FontDetail so that getChildClass can resolve child
 * paths.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class RecordField extends BaseManager
{
	private final static String KEY_GUID_STRING = "GUID";
	private final static int KEY_GUID = JPack.buildKey(KEY_GUID_STRING);

	private final static int KEY_TYPE = JPack.buildKey("FTyp");

	private static final int KEY_TYPE_VALUE_INTERPRETATION = JPack.buildKey("VInt");
	private final static int KEY_NAME = JPack.buildKey("FNam");

	private final static int SPACING = JPack.buildKey("IMSP");
	private final static int SHOW_FRAME = JPack.buildKey("SHFR");

	private final static int TEXT_NUMBER_OF_LINES = JPack.buildKey("TNOL");

	private final static int ENUM_VIEW_MODE = JPack.buildKey("EVwM");
	private final static int IMAGE_SIZE = JPack.buildKey("IMGS");
	private final static int ALIGNMENT = JPack.buildKey("ALGN");
	private final static String FONT_WIN_STRING = "WINF";
	private final static String FONT_MAC_STRING = "MACF";
	private final static String FONT_UNIX_STRING = "UNXF";
	private final static int FONT_WIN = JPack.buildKey(FONT_WIN_STRING);
	private final static int FONT_MAC = JPack.buildKey(FONT_MAC_STRING);
	private final static int FONT_UNIX = JPack.buildKey(FONT_UNIX_STRING);

	/**
	 * Maps the three font sub-record key strings to FontDetail; getChildClass looks up a path
	 * entry's record key here and gets null for any other key.
	 */
	protected static Map pathEntryToClass = new HashMap();
	static
	{
		pathEntryToClass.put(FONT_MAC_STRING, FontDetail.class);
		pathEntryToClass.put(FONT_WIN_STRING, FontDetail.class);
		pathEntryToClass.put(FONT_UNIX_STRING, FontDetail.class);
	}

	protected RecordField(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
						  ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Field data type
	 */
	public int getType()
	{
		// Returns -1 when no type is stored, which never matches the type-7 check in
		// getTextNumberOfLines.
		return getOption(KEY_TYPE, -1);
	}

	void setType(int type)
	{
		setOption(KEY_TYPE, type);
	}

	static protected boolean hasChildClasses()
	{
		return true;
	}

	static String readUID(JPack coreData)
	{
		try
		{
			if (!coreData.hasItem(KEY_GUID))
				return null;
			String guidStr = coreData.getString(KEY_GUID);
			// Null and empty strings come back unchanged, and anything else is lowercased, e.g.
			// "AB-12" becomes "ab-12".
			return guidStr == null || guidStr.length() == 0 ? guidStr : guidStr.toLowerCase();
		}
		catch (JPack.NoSuchElementException e)
		{
		}

		return null;
	}

	public String getUID()
	{
		String option = getOption(KEY_GUID, (String) null);
		// Lowercased like readUID, so RecordFieldList compares a GUID stored as "AB" as "ab".
		return option != null ? option.toLowerCase() : option;
	}

	void setUID(String guid)
	{
		setOption(KEY_GUID, guid);
	}

	/**
	 * How the value of the field is to be interpreted; therefore partially defines the field's contents for certain
	 * types e.g. Float
	 */
	public int getValueInterpretation()
	{
		return getOption(KEY_TYPE_VALUE_INTERPRETATION, 0);
	}

	void setValueInterpretation(int valueInterpretation)
	{
		setOption(KEY_TYPE_VALUE_INTERPRETATION, valueInterpretation);
	}

	public String getFieldName()
	{
		return getOption(KEY_NAME, (String) null);
	}

	void setFieldName(String name)
	{
		setOption(KEY_NAME, name);
	}

	public int getSpacing()
	{
		return getOption(SPACING, 0);
	}

	public void setSpacing(int spacing)
	{
		setOption(SPACING, spacing);
	}

	public int getAlignment()
	{
		return getOption(ALIGNMENT, 0);
	}

	public void setAlignment(int align)
	{
		setOption(ALIGNMENT, align);
	}

	public boolean getShowFrame()
	{
		// A frame is shown unless the option has been stored as false.
		return getOption(SHOW_FRAME, true);
	}

	public void setShowFrame(boolean value)
	{
		setOption(SHOW_FRAME, value);
	}

	/**
	 * The number of lines of text to be displayed for a field of type text.
	 */
	public int getTextNumberOfLines()
	{
		// if no preference set default to 1, or to 5 for fields of type 7
		int defaultValue = (getType() == 7)
			? 5
			: 1;

		// With no stored count, a type-7 field gets 5 and a type-3 field gets 1; a stored count
		// overrides either default.
		return getOption(TEXT_NUMBER_OF_LINES, defaultValue);
	}

	public void setTextNumberOfLine(int numberOfLines)
	{
		setOption(TEXT_NUMBER_OF_LINES, numberOfLines);
	}

	public int getPreferredSingleValueEnumView()
	{
		return getOption(ENUM_VIEW_MODE, 0);
	}

	public void setPreferredSingleValueEnumView(int preferredSingleValueEnumView)
	{
		setOption(ENUM_VIEW_MODE, preferredSingleValueEnumView);
	}

	public int getImageSize()
	{
		return getOption(IMAGE_SIZE, 0);
	}

	public void setImageSize(int imageSize)
	{
		setOption(IMAGE_SIZE, imageSize);
	}

	public FontDetail getFontMac()
	{
		return getFontDetail(FONT_MAC, FONT_MAC_STRING);
	}

	public FontDetail getFontWin()
	{
		return getFontDetail(FONT_WIN, FONT_WIN_STRING);
	}

	public FontDetail getFont()
	{
		int key;
		String string;
		// Mac is checked before Windows, and any other platform uses the Unix font key.
		if (OSTools.isMac())
		{
			key = FONT_MAC;
			string = FONT_MAC_STRING;
		}
		else if (OSTools.isWin())
		{
			key = FONT_WIN;
			string = FONT_WIN_STRING;
		}
		else
		{
			key = FONT_UNIX;
			string = FONT_UNIX_STRING;
		}
		final FontDetail fd = getFontDetail(key, string);
		return fd;
	}

	private FontDetail getFontDetail(int key, String pathKeyString)
	{
		// Reuses a FontDetail already registered under this key, so repeated calls share one
		// instance and its cached name, size and style.
		FontDetail fd = (FontDetail) getBaseManager(key);
		if (fd == null)
		{
			JPack core = null;
			try
			{
				// An absent font item, or a lookup that throws, leaves core null, and a new empty
				// record pack is used instead.
				if (coreData.hasItem(key))
					core = coreData.getPackage(key);
			}
			catch (JPack.NoSuchElementException e)
			{
			}
			if (core == null)
				core = JPack.newRecordPack();
			// The path is extended with the four-letter key string, which getChildClass later maps
			// back to FontDetail.
			fd = new FontDetail(core, saver, buildPath(pathKeyString), preferences, changeManager);
			register(key, fd);
		}
		return fd;
	}

	static protected Class getChildClass(PathEntry pathEntry)
	{
		// Passes the entry through checkType before the map lookup.
		checkType(pathEntry);
		return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
	}

	/**
	 * One font setting: name, size, style and colour, with defaults taken from the platform's
	 * default system font and from black. Name, size and style are cached in fields after their
	 * first read. Each setter writes through setOption and resets its cache to the unset marker
	 * (null or -1), so the next get reads the stored value again.
	 */
	public static class FontDetail extends BaseManager
	{
		private static final int FONT_NAME = JPack.buildKey("FNam");
		private static final int FONT_SIZE = JPack.buildKey("FSiz");
		private static final int FONT_STYLE = JPack.buildKey("FSty");
		private static final int FONT_COLOR = JPack.buildKey("FCol");

		private static final int BLACK = Color.black.getRGB();

		public static final int NORMAL = Font.PLAIN;
		public static final int BOLD = Font.BOLD;
		public static final int ITALIC = Font.ITALIC;
		/**
		 * UNDERLINE is its own bit beside Font.PLAIN, BOLD and ITALIC, so BOLD | UNDERLINE is 1 |
		 * 4 = 5.
		 */
		public static final int UNDERLINE = 0x0004;

		private String name = null;
		/**
		 * -1 marks size and style as not yet read, so a stored -1 is never cached and is read
		 * again on each call.
		 */
		private int size = -1;
		private int style = -1;

		public FontDetail(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
						  ChangeManager changeManager)
		{
			super(coreData, saver, path, preferences, changeManager);
		}

		public String getName()
		{
			if (name == null)
			{
				name = getOption(FONT_NAME, PlatformUtils.getDefaultSystemFont().getFamily());
			}
			return name;
		}

		public void setName(String name)
		{
			setOption(FONT_NAME, name);
			this.name = null;
		}

		public int getSize()
		{
			if (size == -1)
				size = getOption(FONT_SIZE, PlatformUtils.getDefaultSystemFont().getSize());
			return size;
		}

		public void setSize(int size)
		{
			setOption(FONT_SIZE, size);
			this.size = -1;
		}

		public int getStyle()
		{
			if (style == -1)
				style = getOption(FONT_STYLE, PlatformUtils.getDefaultSystemFont().getStyle());
			return style;
		}

		public void setStyle(int style)
		{
			setOption(FONT_STYLE, style);
			this.style = -1;
		}

		public int getColor()
		{
			// Colour is not cached; the default is the packed ARGB value of opaque black.
			return getOption(FONT_COLOR, BLACK);
		}

		public void setColor(int rgb)
		{
			setOption(FONT_COLOR, rgb);
		}

		static protected boolean hasChildClasses()
		{
			return false;
		}
	}

	/**
	 * Unlike readUID, this returns the GUID exactly as stored, and getPKValues(JPack) uses it, so
	 * primary-key values built from a raw pack keep their original case.
	 */
	static String readGUID(JPack core)
	{
		try
		{
			if (!core.hasItem(KEY_GUID))
				return null;
			return core.getString(KEY_GUID);
		}
		catch (JPack.NoSuchElementException e)
		{
		}

		return null;
	}

	//------------------------------------------------------------------------
	// init static
	//------------------------------------------------------------------------
	private static String[] keys;

	/**
	 * Fills the single primary-key column with the GUID key string.
	 */
	static
	{
		keys = new String[1];
		keys[0] = KEY_GUID_STRING;
	}

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(String guid)
	{
		String[] retVal = new String[1];
		retVal[0] = guid;
		return retVal;
	}

	protected static String[] getPKValues(JPack core)
	{
		return getPKValues(readGUID(core));
	}
}
