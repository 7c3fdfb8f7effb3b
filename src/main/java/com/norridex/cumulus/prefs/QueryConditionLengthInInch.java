/*
 * Keeps a length condition in inches: range bounds as doubles and the list as a double array,
 * converted to and from LengthInInchFieldValue. QueryConditionNumeric builds the display and query
 * text from the list getter without a session and from toDisplayValue. The query keeps the raw
 * inch number from the base toQueryValue. A second list getter builds the same values with a
 * CumulusSession.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.db.statistics.LengthInInchFieldData;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Query condition on a length field, in inches.
 */
public class QueryConditionLengthInInch extends QueryConditionNumeric<LengthInInchFieldValue, LengthInInchFieldData>
{
	QueryConditionLengthInInch(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Reads a bound as a double with fallback 0.0, so an unset bound is 0 inches until the base
	 * class checks its validity.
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
	public List<LengthInInchFieldValue> getComparisonListValues()
	{
		// Values built here carry no session; the base class uses this getter for both the display
		// and the query text.
		double[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new double[0]);
		List<LengthInInchFieldValue> result = new ArrayList<LengthInInchFieldValue>(values.length);
		for (double value : values)
		{
			result.add(new LengthInInchFieldValue(value));
		}
		return result;
	}

	/**
	 * Same as getComparisonListValues, with each value shown in the units of the given session.
	 */
	public List<LengthInInchFieldValue> getComparisonListValues(CumulusSession cumulusSession)
	{
		// Reads the same double array as the getter without a session; only the construction of
		// each value differs, so both lists have the same length and order.
		double[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new double[0]);
		List<LengthInInchFieldValue> result = new ArrayList<LengthInInchFieldValue>(values.length);
		for (double value : values)
		{
			result.add(new LengthInInchFieldValue(cumulusSession, value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<LengthInInchFieldValue> values)
	{
		// Only each element's core double is stored, whatever session it was built with; a null
		// element throws before setOption runs.
		double[] array = new double[values.size()];
		int i = 0;
		for (LengthInInchFieldValue value : values)
		{
			array[i++] = value.getCoreValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	@Override
	protected Number getCoreValue(LengthInInchFieldValue value)
	{
		return value.getCoreValue();
	}

	@Override
	protected LengthInInchFieldData newFieldData(JPack pack)
	{
		return new LengthInInchFieldData(pack);
	}

	/**
	 * Display goes through LengthInInchFieldValue without a session, while a query writes 2.5
	 * inches as 2.5 through the base toQueryValue.
	 */
	@Override
	protected String toDisplayValue(Number coreValue, Locale locale)
	{
		return new LengthInInchFieldValue(coreValue.doubleValue()).getDisplayString(locale);
	}
}
