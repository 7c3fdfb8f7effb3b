package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * One field of a category view set table. It holds the same values under the same keys as a
 * RecordField of a record view.
 */
public class CategoryField extends RecordField
{
	protected CategoryField(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
}
