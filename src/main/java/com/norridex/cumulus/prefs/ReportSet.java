/*
 * A report set whose behaviour all comes from NamedSet.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * One report set of a ReportSetList.
 */
public class ReportSet extends NamedSet
{
	/**
	 * ReportSetList.createSet builds instances through this constructor.
	 */
	protected ReportSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
}
