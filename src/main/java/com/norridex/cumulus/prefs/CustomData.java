package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * A record of free values that code outside the prefs package reads and writes under its own
 * keys (e.g. PINCollectionSettings on a CollectionSet).
 */
public class CustomData extends BaseManager
{
	protected CustomData(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getOption(int key, String fallback)
	{
		return super.getOption(key, fallback);
	}

	public void setOption(int key, String value)
	{
		super.setOption(key, value);
	}

	public boolean getOption(int key, boolean fallback)
	{
		return super.getOption(key, fallback);
	}

	public void setOption(int key, boolean value)
	{
		super.setOption(key, value);
	}

	public long getOption(int key, long fallback)
	{
		return super.getOption(key, fallback);
	}

	public void setOption(int key, long value)
	{
		super.setOption(key, value);
	}

	public JPack getOption(int key, JPack fallback)
	{
		return super.getOption(key, fallback);
	}

	public void setOption(int key, JPack value)
	{
		super.setOption(key, value);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
