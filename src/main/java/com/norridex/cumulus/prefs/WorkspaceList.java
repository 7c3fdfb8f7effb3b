package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * The workspaces of the server or of a user, by name.
 */
public class WorkspaceList extends NamedSetList
{
	protected WorkspaceList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public List<String> getWorkspaceNames()
	{
		return getSetNames();
	}

	/**
	 * Returns null when there is no workspace of that name.
	 */
	public Workspace getWorkspace(String name)
	{
		return (Workspace)getSet(name);
	}

	protected NamedSet createSet(JPack core, String path)
	{
		return new Workspace(core, saver, path, preferences, changeManager);
	}

	protected Class getSetClass()
	{
		return Workspace.class;
	}

	public int getItemType()
	{
		return ServerSettings.dataKeys[13];
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return Workspace.class;
	}
}
