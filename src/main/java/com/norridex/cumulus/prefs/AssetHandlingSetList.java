package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The asset handling sets of the server or of a user, identified by name.
 */
public class AssetHandlingSetList extends NamedSetList
{
	/**
	 * Every element of this list pack is an AssetHandlingSet.
	 */
	protected static final RegistryEntry[] registry =
	{
		new RegistryEntry("List", AssetHandlingSet.class, "Asset Handling Set", true),
	};

	protected AssetHandlingSetList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The names of the sets in list order; an item without a readable name contributes null.
	 */
	public List<String> getAssetHandlingSetNames()
	{
		List<String> result = new ArrayList<String>();
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackageAt(i);
			}
			catch (JPack.NoSuchElementException e)
			{
				// ignore
			}
			result.add(core == null ? null : AssetHandlingSet.readName(core));
		}
		return result;
	}

	/**
	 * Returns the set with the given name, or null if there is none.
	 */
	public AssetHandlingSet getAssetHandlingSet(String name)
	{
		return (AssetHandlingSet)getSet(name);
	}

	protected NamedSet createSet(JPack core, String path)
	{
		return new AssetHandlingSet(core, saver, path, preferences, changeManager);
	}

	protected Class getSetClass()
	{
		return AssetHandlingSet.class;
	}

	public int getItemType()
	{
		return ServerSettings.dataKeys[0];
	}

	//Statics
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return AssetHandlingSet.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
