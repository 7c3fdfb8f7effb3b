/*
 * Stores a resolution condition's range endpoints and comparison list as plain doubles in the
 * condition's options, and converts between those doubles and ResolutionFieldValue objects. The
 * range getters go through getComparisonRangeValue, so an unset endpoint reads as 0.0. The list
 * setter unwraps each value with getCoreValue, and the list getter wraps each stored double back
 * in the same order. toDisplayValue rebuilds a value from a core number to get its localized text.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.ResolutionFieldData;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Query condition on a resolution field.
 */
public class QueryConditionResolution extends QueryConditionNumeric<ResolutionFieldValue, ResolutionFieldData>
{
	QueryConditionResolution(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	@Override
	protected Number getComparisonRangeValue(int index)
	{
		// The double is boxed as a Double so that callers can read it through the Number return
		// type.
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
	public List<ResolutionFieldValue> getComparisonListValues()
	{
		// An unset list reads as an empty array, so the result is an empty list.
		double[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new double[0]);
		List<ResolutionFieldValue> result = new ArrayList<ResolutionFieldValue>(values.length);
		for (double value : values)
		{
			result.add(new ResolutionFieldValue(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<ResolutionFieldValue> values)
	{
		// The array is sized to the input and filled in iteration order, so a read returns the
		// values in the same order. An empty input stores a zero-length array.
		double[] array = new double[values.size()];
		int i = 0;
		for (ResolutionFieldValue value : values)
		{
			array[i++] = value.getCoreValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	@Override
	protected Number getCoreValue(ResolutionFieldValue value)
	{
		return value.getCoreValue();
	}

	@Override
	protected ResolutionFieldData newFieldData(JPack pack)
	{
		return new ResolutionFieldData(pack);
	}

	@Override
	protected String toDisplayValue(Number coreValue, Locale locale)
	{
		// The core number is widened with doubleValue before it is wrapped, so integer and double
		// inputs display alike.
		return new ResolutionFieldValue(coreValue.doubleValue()).getDisplayString(locale);
	}
}
