package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * The modules of one kind (storage, processor, metadata, general purpose) that an asset handling
 * set uses.
 */
public class AssetModuleList extends ListPackManager
{
	protected AssetModuleList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
