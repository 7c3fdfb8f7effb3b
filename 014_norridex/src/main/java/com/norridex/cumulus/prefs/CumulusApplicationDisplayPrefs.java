package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Typed view of the application's display settings, the display pack of the application's
 * ModulePreferences. Values are read from and written to that pack directly.
 */
public class CumulusApplicationDisplayPrefs extends BaseManager
{
	public CumulusApplicationDisplayPrefs(JPack coreData)
	{
		super(coreData, null);
	}
}
