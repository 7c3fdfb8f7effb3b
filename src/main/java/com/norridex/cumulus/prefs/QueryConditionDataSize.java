/*
 * Keeps a data size condition in its pack: range bounds as ints and the list as a long array,
 * converted to and from DataSizeFieldValue. QueryConditionNumeric reads these through
 * getComparisonRangeValue, getCoreValue and toDisplayValue to build the display and query text,
 * while this class supplies only the storage and conversions.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Query condition on a data size field (integer core value; the list holds long values).
 */
public class QueryConditionDataSize extends QueryConditionNumeric<DataSizeFieldValue, DataSizeFieldData>
{
	QueryConditionDataSize(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Reads a bound as an int with fallback 0, so an unset bound yields 0; the base class checks
	 * the bound's validity before it uses the value.
	 */
	@Override
	protected Number getComparisonRangeValue(int index)
	{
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
	public List<DataSizeFieldValue> getComparisonListValues()
	{
		// An unset option yields the empty default array, so the list is empty; a stored array
		// {1024, 2048} gives two new DataSizeFieldValue objects in that order.
		long[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new long[0]);
		List<DataSizeFieldValue> result = new ArrayList<DataSizeFieldValue>(values.length);
		for (long value : values)
		{
			result.add(new DataSizeFieldValue(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<DataSizeFieldValue> values)
	{
		// A null element makes getCoreValue throw before setOption runs, so the previous list
		// stays stored.
		long[] array = new long[values.size()];
		int i = 0;
		for (DataSizeFieldValue value : values)
		{
			array[i++] = value.getCoreValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	@Override
	protected Number getCoreValue(DataSizeFieldValue value)
	{
		return value.getCoreValue();
	}

	@Override
	protected DataSizeFieldData newFieldData(JPack pack)
	{
		return new DataSizeFieldData(pack);
	}

	/**
	 * Display goes through DataSizeFieldValue formatting, while the query text keeps the base
	 * toQueryValue, so a list value of 1024 is written as the plain number 1024.
	 */
	@Override
	protected String toDisplayValue(Number coreValue, Locale locale)
	{
		return new DataSizeFieldValue(coreValue.longValue()).getDisplayString(locale);
	}
}
