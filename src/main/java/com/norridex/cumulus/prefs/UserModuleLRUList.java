package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * A user's recently used values per module, one UserModuleLRU per module UID.
 */
public class UserModuleLRUList extends ListPackManager
{
	protected UserModuleLRUList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return UserModuleLRU.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
