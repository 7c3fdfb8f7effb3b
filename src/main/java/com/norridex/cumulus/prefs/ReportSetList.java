package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * The report sets of the server or of a user, by name.
 */
public class ReportSetList extends NamedSetList
{
	protected ReportSetList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public List<String> getReportSetNames()
	{
		return getSetNames();
	}

	/**
	 * Returns null when there is no report set of that name.
	 */
	public ReportSet getReportSet(String name)
	{
		return (ReportSet)getSet(name);
	}

	protected NamedSet createSet(JPack core, String path)
	{
		return new ReportSet(core, saver, path, preferences, changeManager);
	}

	protected Class getSetClass()
	{
		return ReportSet.class;
	}

	public int getItemType()
	{
		return ServerSettings.dataKeys[15];
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return ReportSet.class;
	}
}
