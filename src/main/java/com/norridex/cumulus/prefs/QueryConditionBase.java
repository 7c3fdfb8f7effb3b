package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.utils.JPack;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Base of the condition details kept per kind of field in a QueryCondition record. Each subclass
 * stores its own modes and values in its pack and writes them as query syntax.
 */
public abstract class QueryConditionBase extends BaseManager
{

	protected QueryConditionBase(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns the condition in query syntax, wrapped in parentheses.
	 */
	public abstract String toQueryString(Locale locale, FieldDefinition fieldDefinition);

	/**
	 * True when the condition compares with values picked from the existing field data.
	 */
	public boolean isFieldDataMode()
	{
		return false;
	}

	/**
	 * The picked field data values; empty for conditions that have none.
	 */
	public List<? extends FieldData> getFieldData()
	{
		return Collections.emptyList();
	}

	public boolean isDoesNotMatchMode()
	{
		return false;
	}
}
