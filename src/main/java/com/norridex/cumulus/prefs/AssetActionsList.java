package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * The asset actions of the server or of a user, by name.
 */
public class AssetActionsList extends NamedSetList
{
	protected AssetActionsList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public List<String> getAssetActionNames()
	{
		return getSetNames();
	}

	/**
	 * Returns null when there is no asset action of that name.
	 */
	public AssetAction getAssetAction(String name)
	{
		return (AssetAction)getSet(name);
	}

	protected NamedSet createSet(JPack core, String path)
	{
		return new AssetAction(core, saver, path, preferences, changeManager);
	}

	protected Class getSetClass()
	{
		return AssetAction.class;
	}

	public int getItemType()
	{
		return ServerSettings.dataKeys[3];
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return AssetAction.class;
	}
}
