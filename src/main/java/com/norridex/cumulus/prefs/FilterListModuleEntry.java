/*
 * Wraps one module entry of a filter list: a name, a numeric type, a UID and a nested options
 * pack. The UID is the only primary key field used to build the entry's path. Missing values read
 * as null, or -1 for the type.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class FilterListModuleEntry extends BaseManager
{
	private static final int KEY_MODULE_OPTIONS = JPack.buildKey("SOpG");
	private static final int KEY_FILTER_NAME = JPack.buildKey("MNam");
	private static final int KEY_TYPE = JPack.buildKey("MTyp");
	
	private static final String KEY_UID_STRING = "UID ";
	
	private static final int KEY_UID = JPack.buildKey(KEY_UID_STRING);

	private static String[] keys = new String[1];

	static
	{
		keys[0] = KEY_UID_STRING;
	}

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(String uid)
	{
		return new String[] { uid };
	}

	protected static String[] getPKValues(JPack core)
	{
		return new String[] { readUID(core) };
	}
	
	protected FilterListModuleEntry(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getName()
	{
		return getOption(KEY_FILTER_NAME, (String)null); 
	}
	
	void setName(String filtername)
	{
		setOption(KEY_FILTER_NAME, filtername);
	}
	
	/**
	 * The stored UID is returned in lower case, so an entry stored as "AB12" reads back as "ab12".
	 * A missing UID stays null.
	 */
	public String getUID()
	{
		String uid = getOption(KEY_UID, (String)null); 
		if (uid != null)
		{
			return uid.toLowerCase();
		}
		else
		{
			return uid;
		}
	}
	
	void setUID(String uid)
	{
		setOption(KEY_UID, uid);
	}
	
	public int getType()
	{
		return getOption(KEY_TYPE, -1); 
	}
	
	void setType(int type)
	{
		setOption(KEY_TYPE, type);
	}
	
	/**
	 * The stored sub-pack is used if present, otherwise a new empty record pack. Either one is
	 * registered so later calls return the same instance.
	 */
	public JPack getModuleOptions()
	{
		JPack returnPack = getPack(KEY_MODULE_OPTIONS);
		if (returnPack == null)
		{
			try
			{
				returnPack = coreData.getPackage(KEY_MODULE_OPTIONS);
			}
			catch (JPack.NoSuchElementException ex)
			{
				returnPack = JPack.newRecordPack();
			}
			register(KEY_MODULE_OPTIONS, returnPack);
		}
		return returnPack;
	}
	
	/**
	 * Returns the raw stored UID without lower-casing, and null when the key is absent or cannot
	 * be read.
	 */
	static String readUID(JPack core)
	{
		try
		{
			if (!core.hasItem(KEY_UID))
			{
				return null;
			}
			return core.getString(KEY_UID);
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
