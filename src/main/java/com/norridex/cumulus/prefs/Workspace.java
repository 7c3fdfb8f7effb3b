/*
 * A workspace whose behaviour all comes from NamedSet.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * One workspace of a WorkspaceList.
 */
public class Workspace extends NamedSet
{
	/**
	 * WorkspaceList.createSet builds instances through this constructor.
	 */
	protected Workspace(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
}
