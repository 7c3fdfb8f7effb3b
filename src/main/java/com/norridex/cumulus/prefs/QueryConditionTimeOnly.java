/*
 * Keeps a time-only condition's range bounds and list entries as plain ints in the condition's
 * pack, and wraps them in TimeOnlyFieldValue objects only when a caller reads them. The overridden
 * hooks let the QueryConditionNumeric superclass get those ints and format them as display or
 * query text.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.TimeOnlyFieldData;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Query condition on a time only field. It offers no existing values, so its comparison modes are
 * range and list.
 */
public class QueryConditionTimeOnly extends QueryConditionNumeric<TimeOnlyFieldValue, TimeOnlyFieldData>
{
	QueryConditionTimeOnly(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	@Override
	protected boolean hasExistingValues()
	{
		return false;
	}

	@Override
	protected Number getComparisonRangeValue(int index)
	{
		// A bound that was never set reads as 0.
		return Integer.valueOf(getOption(dataKeys[index], 0));
	}

	public int getComparisonRangeFromValue()
	{
		return getComparisonRangeValue(COMPARISON_RANGE_FROM_VALUE).intValue();
	}

	public void setComparisonRangeFromValue(int value)
	{
		setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], value);
	}

	public int getComparisonRangeToValue()
	{
		return getComparisonRangeValue(COMPARISON_RANGE_TO_VALUE).intValue();
	}

	public void setComparisonRangeToValue(int value)
	{
		setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], value);
	}

	@Override
	public List<TimeOnlyFieldValue> getComparisonListValues()
	{
		// While no list is stored this returns an empty list.
		int[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new int[0]);
		List<TimeOnlyFieldValue> result = new ArrayList<TimeOnlyFieldValue>(values.length);
		for (int value : values)
		{
			result.add(new TimeOnlyFieldValue(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<TimeOnlyFieldValue> values)
	{
		// List order is kept, and each value is stored as its core int, which
		// getComparisonListValues turns back into a TimeOnlyFieldValue.
		int[] array = new int[values.size()];
		int i = 0;
		for (TimeOnlyFieldValue value : values)
		{
			array[i++] = value.getCoreValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	@Override
	protected Number getCoreValue(TimeOnlyFieldValue value)
	{
		return value.getCoreValue();
	}

	@Override
	protected TimeOnlyFieldData newFieldData(JPack pack)
	{
		return new TimeOnlyFieldData(pack);
	}

	@Override
	protected String toDisplayValue(Number coreValue, Locale locale)
	{
		return new TimeOnlyFieldValue(coreValue.intValue()).getDisplayString(locale);
	}

	/**
	 * A time only value is written unquoted as HH:mm:ss.
	 */
	@Override
	protected String toQueryValue(Number coreValue)
	{
		TimeOnlyFieldValue value = new TimeOnlyFieldValue(coreValue.intValue());
		// Locale.ROOT keeps the digits ASCII whatever the default locale is, and each part is
		// padded to two digits, so hour 9, minute 5 and second 0 give 09:05:00.
		return String.format(Locale.ROOT, "%02d:%02d:%02d", value.getHour(), value.getMinute(), value.getSecond());
	}
}
