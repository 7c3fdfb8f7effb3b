/*
 * Wraps one stored query preference record held in a JPack and exposes its name, query text and
 * complex-query flag through the inherited getOption and setOption accessors. The name is the
 * record's primary key. getPKKeys pairs the single key string with the value that getPKValues
 * builds from a name. readName pulls that name straight from a raw pack, before any Query manager
 * exists for it.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class Query extends BaseManager
{
	protected final static String KEY_NAME_STRING = "SNam";
	private final static int KEY_NAME = JPack.buildKey(KEY_NAME_STRING);
	private final static String KEY_QUERY_STRING = "QryS";
	private final static int KEY_QUERY = JPack.buildKey(KEY_QUERY_STRING);
	private final static String KEY_COMPLEX_QUERY_STRING = "XQry";
	private final static int KEY_COMPLEX_QUERY = JPack.buildKey(KEY_COMPLEX_QUERY_STRING);

	/**
	 * Holds the primary-key column names, here only the name key string; the static block below
	 * fills it when the class loads.
	 */
	protected static String[] keys = new String[1];

	static
	{
		keys[0] = KEY_NAME_STRING;
	}

	protected Query(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
					ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	static protected String[] getPKKeys()
	{
		return keys;
	}

	static protected String[] getPKValues(String name)
	{
		String[] retVal = new String[1];
		retVal[0] = name;
		return retVal;
	}

	static protected String[] getPKValues(JPack core)
	{
		// Builds the key values from a raw pack, so a null name yields a one-element array holding
		// null.
		return getPKValues(readName(core));
	}

	public String getName()
	{
		return getOption(KEY_NAME, (String) null);
	}

	void setName(String name)
	{
		setOption(KEY_NAME, name);
	}

	public String getQuery()
	{
		return getOption(KEY_QUERY, (String) null);
	}

	public void setQuery(String query)
	{
		setOption(KEY_QUERY, query);
	}

	public boolean isComplexQuery()
	{
		return getOption(KEY_COMPLEX_QUERY, false);
	}

	public void setComplexQuery(boolean complex)
	{
		setOption(KEY_COMPLEX_QUERY, complex);
	}

	static String readName(JPack core)
	{
		try
		{
			// Returns null both when the name item is absent and when the lookup throws, so
			// callers see a single "no name" result.
			if (!core.hasItem(KEY_NAME))
				return null;
			return core.getString(KEY_NAME);
		}
		catch (JPack.NoSuchElementException e)
		{
		}
		return null;
	}

	static protected boolean hasChildClasses()
	{
		// Returns false, so no nested manager types hang below a query.
		return false;
	}
}
