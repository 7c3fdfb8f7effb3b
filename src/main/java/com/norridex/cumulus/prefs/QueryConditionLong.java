/*
 * Keeps a long integer condition with plain Long list elements: range bounds as longs and the list
 * as a long array. QueryConditionNumeric prints core values with String.valueOf in both display
 * and query text, since neither is overridden.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.LongFieldData;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Query condition on a long integer field.
 */
public class QueryConditionLong extends QueryConditionNumeric<Long, LongFieldData>
{
	QueryConditionLong(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Reads a bound as a long with fallback 0L; boxing to Long keeps values beyond the int range,
	 * such as 5000000000, exact.
	 */
	@Override
	protected Number getComparisonRangeValue(int index)
	{
		return Long.valueOf(getOption(dataKeys[index], 0L));
	}

	public long getComparisonRangeFromValue()
	{
		return getComparisonRangeValue(COMPARISON_RANGE_FROM_VALUE).longValue();
	}

	public void setComparisonRangeFromValue(long value)
	{
		setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], value);
	}

	public long getComparisonRangeToValue()
	{
		return getComparisonRangeValue(COMPARISON_RANGE_TO_VALUE).longValue();
	}

	public void setComparisonRangeToValue(long value)
	{
		setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], value);
	}

	@Override
	public List<Long> getComparisonListValues()
	{
		// Boxes each stored long into the new list; an unset option gives an empty list.
		long[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new long[0]);
		List<Long> result = new ArrayList<Long>(values.length);
		for (long value : values)
		{
			result.add(Long.valueOf(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<Long> values)
	{
		// Unboxing a null element throws before setOption runs, so the previous list stays stored.
		long[] array = new long[values.size()];
		int i = 0;
		for (Long value : values)
		{
			array[i++] = value.longValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	/**
	 * The boxed Long is its own core value, so a list value of 7 is written as == 7 after the
	 * field reference.
	 */
	@Override
	protected Number getCoreValue(Long value)
	{
		return value;
	}

	@Override
	protected LongFieldData newFieldData(JPack pack)
	{
		return new LongFieldData(pack);
	}
}
