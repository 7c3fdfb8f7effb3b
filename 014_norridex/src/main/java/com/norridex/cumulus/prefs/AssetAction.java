package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * One asset action of a AssetActionsList.
 */
public class AssetAction extends NamedSet
{
	protected AssetAction(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
}
