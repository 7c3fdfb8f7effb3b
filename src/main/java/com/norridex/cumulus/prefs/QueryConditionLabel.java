package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Condition on a label field. Labels are string enums to the runtime: the condition stores the
 * selected label IDs as QueryConditionStringEnum stores enum IDs, and looks up their names only
 * for display.
 */
public class QueryConditionLabel extends QueryConditionStringEnum
{
	QueryConditionLabel(	JPack coreData,
								Saver saver,
								String path,
								PreferencesImpl preferences,
								BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
}
