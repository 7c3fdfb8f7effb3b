/*
 * Keeps a floating point condition whose list elements are plain Doubles: range bounds as doubles
 * and the list as a double array. No display or query formatting is overridden, so
 * QueryConditionNumeric writes both with String.valueOf.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.DoubleFieldData;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Query condition on a floating point field.
 */
public class QueryConditionDouble extends QueryConditionNumeric<Double, DoubleFieldData>
{
	QueryConditionDouble(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Reads a bound with fallback 0.0 and returns it boxed for the base class.
	 */
	@Override
	protected Number getComparisonRangeValue(int index)
	{
		return Double.valueOf(getOption(dataKeys[index], 0.0));
	}

	public double getComparisonRangeFromValue()
	{
		return getComparisonRangeValue(COMPARISON_RANGE_FROM_VALUE).doubleValue();
	}

	public void setComparisonRangeFromValue(double value)
	{
		setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], value);
	}

	public double getComparisonRangeToValue()
	{
		return getComparisonRangeValue(COMPARISON_RANGE_TO_VALUE).doubleValue();
	}

	public void setComparisonRangeToValue(double value)
	{
		setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], value);
	}

	@Override
	public List<Double> getComparisonListValues()
	{
		// Boxes each stored double into the new list; an unset option gives an empty list.
		double[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new double[0]);
		List<Double> result = new ArrayList<Double>(values.length);
		for (double value : values)
		{
			result.add(Double.valueOf(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<Double> values)
	{
		// Unboxing a null element throws before setOption, so the stored list stays as it was.
		double[] array = new double[values.size()];
		int i = 0;
		for (Double value : values)
		{
			array[i++] = value.doubleValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	/**
	 * The value is its own core value; String.valueOf then prints 2.5 as 2.5 and 1e10 as 1.0E10 in
	 * both display and query text.
	 */
	@Override
	protected Number getCoreValue(Double value)
	{
		return value;
	}

	@Override
	protected DoubleFieldData newFieldData(JPack pack)
	{
		return new DoubleFieldData(pack);
	}
}
