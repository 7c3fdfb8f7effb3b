package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Typed view of the application's display settings, the display pack of the application's
 * ModulePreferences. Values are read from and written to that pack directly.
 */
public class CumulusApplicationDisplayPrefs extends BaseManager
{
	private static final int KEY_RECORD_WINDOW_MERGE_SELECTION = JPack.buildKey("RWMS");

	public CumulusApplicationDisplayPrefs(JPack coreData)
	{
		super(coreData, null);
	}

	/**
	 * Whether a record window shows the merged values of all selected records (off when unset).
	 */
	public boolean getRecordWindowMergeSelection()
	{
		return getOption(KEY_RECORD_WINDOW_MERGE_SELECTION, false);
	}
}
