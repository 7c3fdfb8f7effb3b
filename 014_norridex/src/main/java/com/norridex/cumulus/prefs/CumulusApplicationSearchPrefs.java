package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Typed view of the application's search settings, the search pack of the application's
 * ModulePreferences. Values are read from and written to that pack directly.
 */
public class CumulusApplicationSearchPrefs extends BaseManager
{
	public CumulusApplicationSearchPrefs(JPack coreData)
	{
		super(coreData, null);
	}
}
