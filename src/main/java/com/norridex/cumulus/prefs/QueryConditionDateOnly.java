/*
 * Keeps a date only condition as int core values: range bounds as ints and the list as an int
 * array, converted to and from DateOnlyFieldValue. QueryConditionNumeric builds the display text
 * through toDisplayValue and the query text through toQueryValue. This class overrides
 * toQueryValue to write a date instead of the raw int.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Query condition on a date only field.
 */
public class QueryConditionDateOnly extends QueryConditionNumeric<DateOnlyFieldValue, DateOnlyFieldData>
{
	QueryConditionDateOnly(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Reads a bound as an int with fallback 0; isComparisonRangeFromValueValid and
	 * isComparisonRangeToValueValid decide whether the bound appears at all.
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
	public List<DateOnlyFieldValue> getComparisonListValues()
	{
		// An unset option yields the empty default array and so an empty list.
		int[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new int[0]);
		List<DateOnlyFieldValue> result = new ArrayList<DateOnlyFieldValue>(values.length);
		for (int value : values)
		{
			result.add(new DateOnlyFieldValue(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<DateOnlyFieldValue> values)
	{
		// Copies each core int in list order; a null element throws before setOption, leaving the
		// old list stored.
		int[] array = new int[values.size()];
		int i = 0;
		for (DateOnlyFieldValue value : values)
		{
			array[i++] = value.getCoreValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	@Override
	protected Number getCoreValue(DateOnlyFieldValue value)
	{
		return value.getCoreValue();
	}

	@Override
	protected DateOnlyFieldData newFieldData(JPack pack)
	{
		return new DateOnlyFieldData(pack);
	}

	/**
	 * Display uses the locale-dependent DateOnlyFieldValue string, unlike the query text below.
	 */
	@Override
	protected String toDisplayValue(Number coreValue, Locale locale)
	{
		return new DateOnlyFieldValue(coreValue.intValue()).getDisplayString(locale);
	}

	/**
	 * A date only value is written unquoted as yyyy-MM-dd, as the date condition does.
	 */
	@Override
	protected String toQueryValue(Number coreValue)
	{
		// Locale.ROOT keeps the digits ASCII whatever the default locale is. %04d pads the year to
		// four digits and %02d pads the month and day, so month 3 is written as 03.
		DateOnlyFieldValue value = new DateOnlyFieldValue(coreValue.intValue());
		return String.format(Locale.ROOT, "%04d-%02d-%02d", value.getYear(), value.getMonth(), value.getDay());
	}
}
