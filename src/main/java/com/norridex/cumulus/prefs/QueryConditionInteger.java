/*
 * Keeps an integer condition with plain Integer list elements: range bounds as ints and the list
 * as an int array. Without formatting overrides, QueryConditionNumeric prints core values with
 * String.valueOf, so 42 appears as 42 in both display and query text.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Query condition on an integer field.
 */
public class QueryConditionInteger extends QueryConditionNumeric<Integer, IntFieldData>
{
	QueryConditionInteger(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Reads a bound as an int with fallback 0; the base class uses it only while the bound is
	 * valid.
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
	public List<Integer> getComparisonListValues()
	{
		// Each int is boxed into the new list; if nothing is stored, the list is empty.
		int[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new int[0]);
		List<Integer> result = new ArrayList<Integer>(values.length);
		for (int value : values)
		{
			result.add(Integer.valueOf(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<Integer> values)
	{
		// A null element fails at unboxing before setOption runs, leaving the earlier list stored.
		int[] array = new int[values.size()];
		int i = 0;
		for (Integer value : values)
		{
			array[i++] = value.intValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	/**
	 * The boxed Integer is already the core value.
	 */
	@Override
	protected Number getCoreValue(Integer value)
	{
		return value;
	}

	@Override
	protected IntFieldData newFieldData(JPack pack)
	{
		return new IntFieldData(pack);
	}
}
