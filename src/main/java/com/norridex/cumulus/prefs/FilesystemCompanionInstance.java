package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * One named instance of the filesystem companion in a FilesystemCompanionInstanceList.
 */
public class FilesystemCompanionInstance extends NamedSet
{
	protected FilesystemCompanionInstance(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	protected static String[] getPKValues(JPack core)
	{
		return getPKValues(readName(core));
	}
}
