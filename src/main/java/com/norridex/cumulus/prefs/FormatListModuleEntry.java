package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * One file format of an AssetFormatsList: the UID of the format module and the name, extension
 * and Mac file type of the format. Modelled on FilterListModuleEntry.
 */
public class FormatListModuleEntry extends BaseManager
{
	/**
	 * The trailing space is part of the tag. The string also names the primary-key column.
	 */
	private static final String KEY_UID_STRING = "UID ";
	private static final int KEY_UID = JPack.buildKey(KEY_UID_STRING);
	private static final int KEY_FORMAT_NAME = JPack.buildKey("FFNm");
	private static final int KEY_FORMAT_EXTENSION = JPack.buildKey("FFEx");
	private static final int KEY_FORMAT_MAC_FILETYPE = JPack.buildKey("FFMT");

	private static String[] keys = { KEY_UID_STRING };

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(JPack core)
	{
		return new String[] { readUID(core) };
	}

	protected FormatListModuleEntry(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The UID as stored; callers compare it ignoring case.
	 */
	public String getUID()
	{
		return getOption(KEY_UID, (String)null);
	}

	/**
	 * The empty string when no name is stored, as for the extension and the file type.
	 */
	public String getFileFormatName()
	{
		return getOption(KEY_FORMAT_NAME, "");
	}

	public String getFileFormatExtension()
	{
		return getOption(KEY_FORMAT_EXTENSION, "");
	}

	public String getFileFormatMacFiletype()
	{
		return getOption(KEY_FORMAT_MAC_FILETYPE, "");
	}

	static String readUID(JPack core)
	{
		try
		{
			return core.hasItem(KEY_UID) ? core.getString(KEY_UID) : null;
		}
		catch (JPack.NoSuchElementException e)
		{
			return null;
		}
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
