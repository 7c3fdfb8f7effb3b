/*
 * A ListPackManager whose children are FilterListModuleEntry records; it adds only the static
 * hooks that report this.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * The filter modules of an asset handling set, one FilterListModuleEntry each.
 */
public class AssetFiltersList extends ListPackManager
{
	protected AssetFiltersList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * checkType throws InvalidParameterException for a list path entry, so only record entries
	 * resolve to FilterListModuleEntry.
	 */
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return FilterListModuleEntry.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
