/*
 * Holds one font setting, made up of family name, size, style bits and color, in the inherited
 * option storage, with defaults taken from the platform's default system font or opaque black.
 * Name, size and style are cached in fields after the first read. Each of their setters writes the
 * option and then resets its cache field, so the next getter reads the stored value again. Color
 * is read from storage on every call.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.PlatformUtils;

import java.util.HashMap;
import java.util.Map;

public class FontDetail
	extends BaseManager
{

	/*
	 * =================
	 * INTERNAL VARIABLES
	 * =================
	 */
	private static final int BLACK = 0xff000000;

	/*
	 * =================
	 * PUBLIC CONSTANTS
	 * =================
	 */
	public static final int FONT_STYLE_OPTION_NORMAL = 0x00000000;
	/**
	 * Each style flag is a separate bit, so they combine with OR: BOLD | ITALIC gives 3.
	 */
	public static final int FONT_STYLE_OPTION_BOLD = 0x00000001;
	public static final int FONT_STYLE_OPTION_ITALIC = 0x00000002;
	public static final int FONT_STYLE_OPTION_UNDERLINE = 0x00000004;

	/*
	 * =================
	 * REGISTRY KEYS
	 * =================
	 */
	private static final int FONT_NAME = 0;
	private static final int FONT_SIZE = 1;
	private static final int FONT_STYLE = 2;
	private static final int FONT_COLOR = 3;

	protected static final RegistryEntry[] registry = {
		new RegistryEntry("FNam", String.class, "Font Name", false),
		new RegistryEntry("FSiz", int.class, "Font Size", false),
		new RegistryEntry("FSty", int.class, "Font Style", false),
		new RegistryEntry("FCol", int.class, "Font Color", false)
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	static
	{
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++)
		{
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	/*
	 * =================
	 * INTERNAL VARIABLES
	 * =================
	 */
	private String name = null;
	/**
	 * null and -1 mark an empty cache, so a stored size or style of -1 looks the same as an empty
	 * cache and is read again on every call.
	 */
	private int size = -1;
	private int style = -1;

	FontDetail(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
		ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getName()
	{
		if (name == null)
			name = getOption(dataKeys[FONT_NAME], PlatformUtils.getDefaultSystemFont().getFamily());
		return name;
	}

	public void setName(String value)
	{
		setOption(dataKeys[FONT_NAME], value);
		name = null;
	}

	public int getSize()
	{
		if (size == -1)
			size = getOption(dataKeys[FONT_SIZE], PlatformUtils.getDefaultSystemFont().getSize());
		return size;
	}

	public void setSize(int value)
	{
		setOption(dataKeys[FONT_SIZE], value);
		// Example: setSize(12) stores 12 and resets the cache; the next getSize() reads 12 from
		// storage and keeps it until the next set.
		size = -1;
	}

	public int getStyle()
	{
		if (style == -1)
			style = getOption(dataKeys[FONT_STYLE], PlatformUtils.getDefaultSystemFont().getStyle());
		return style;
	}

	public void setStyle(int value)
	{
		setOption(dataKeys[FONT_STYLE], value);
		style = -1;
	}

	public int getColor()
	{
		return getOption(dataKeys[FONT_COLOR], BLACK);
	}

	public void setColor(int color)
	{
		setOption(dataKeys[FONT_COLOR], color);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}

}
