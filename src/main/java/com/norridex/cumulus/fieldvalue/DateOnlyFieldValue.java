package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class represents a date-only field value ( date without the time ).
 */
public class DateOnlyFieldValue implements FieldValue
{
	/**
	 * Packing puts the day in bits 0-4 (0..31), the month in bits 5-8 (0..15), and year + 4000000
	 * from bit 9 up. The offset keeps B.C. years non-negative; years above 194303 would reach the
	 * sign bit. Example: 3/2000 packs to (4002000 << 9) | (3 << 5) = 2049024096.
	 */
	private static int UIU_YEAR_OFFSET = 4000000;

	private boolean hasValue;
	private int coreValue;

	/**
	 * Constructs a new date-only field value with no value.
	 */
	public DateOnlyFieldValue()
	{
		hasValue = false;
	}

	/**
	 * Constructs a new date-only field value with coreValue as value.
	 */
	public DateOnlyFieldValue(int coreValue)
	{
		hasValue = true;
		this.coreValue = coreValue;
	}

	public boolean hasValue()
	{
		return hasValue;
	}

	public void clearValue()
	{
		hasValue = false;
	}
	/**
	 * Returns the date as a string based on the default locale, with format MEDIUM.
	 */
	public String getDisplayString()
	{
		return getDisplayString(Locale.getDefault());
	}

	/**
	 * Returns the date as a string based on the specified locale.
	 */
        public String getDisplayString(Locale locale)
	{
		 // Without a value the display string is empty.
		 if (hasValue)
		{
			StringBuilder sb;
			int day = getDay();
			int month = getMonth();
			int year = getYear();
			// Month 0 shows only the year, day 0 shows "month/year", and anything else is a MEDIUM
			// date for the locale. Negative years show unsigned with " B.C." appended, e.g. -25
			// shows "25 B.C.".
			if (month == 0)
			{
				sb = new StringBuilder(String.valueOf(Math.abs(year)));
			}
			else if (day == 0)
			{
				sb = new StringBuilder(String.valueOf(month)).append('/').append(Math.abs(year));
			}
			else
			{
				Calendar cal;
				cal = Calendar.getInstance(locale);
				// Calendar months are zero-based.
				cal.set(Math.abs(year), month - 1, day);
				sb = new StringBuilder(DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(cal.getTime()));
			}
			if (year < 0) {
				sb.append(" B.C.");
			}
			return sb.toString();
		}
		return "";
	}	

	/** Equivalent to setFromDisplayString(Locale.getDefault(), value).
	 */
	public void setFromDisplayString(String value)
		throws InvalidArgumentException
	{
		setFromDisplayString(Locale.getDefault(), value);
	}

	/**
	 * Evaluates the string as a date.
	 * Examples:
	 * <table style="border:1px solid grey">
	 * <tr><th>setFromDisplayString(locale, value)</th><th>equivalent getDisplayString(locale)</th></tr>
	 * <tr><td>setFromDisplayString("2000")</td><td>"2000"</td></tr>
	 * <tr><td>setFromDisplayString("3/2000")</td><td>"3/2000"</td></tr>
	 * <tr><td>setFromDisplayString("25 B.C.")</td><td>"25 B.C."</td></tr>
	 * </table>
	 */
	public void setFromDisplayString(Locale locale, String value)
		throws InvalidArgumentException
	{
		int year, month;
		int day = 0;
		int bcPos;

		boolean bYearOnly = true;
		int pos;
		DateFormat df;

		// The " B.C." suffix is cut off before parsing; the sign is applied afterwards.
		bcPos = value.lastIndexOf(" B.C.");
		if (bcPos != -1)
			value = value.substring(0, bcPos);
		// A value of only digits means year only. An empty string also passes, then fails in
		// Integer.valueOf and is reported as invalid, as is a number too large for int.
		for (int i=0; i<value.length(); i++)
			if ((value.charAt(i) < '0') || (value.charAt(i) > '9'))
				bYearOnly = false;
		if (bYearOnly)
		{
			try {
				year = Integer.valueOf(value);
				month = 0;
			} catch (NumberFormatException e) {
				throw new InvalidArgumentException("Invalid argument at position " + 0 + ": " + value, 0, 0, null, 0, null, null, null);
			}
		}
		else
		{
			pos = value.indexOf('/');
			// Exactly one slash means "month/year", e.g. "3/2000" gives month 3, year 2000, day 0.
			if ((pos != -1) && (pos == value.lastIndexOf('/')))
			{
				try
				{
					year = Integer.valueOf(value.substring(pos + 1));
				} catch (NumberFormatException e) {
					throw new InvalidArgumentException("Invalid argument at position " + (pos + 1) + ": " + value, 0, 0, null, 0, null, null, null);
				}
				try
				{
					month = Integer.valueOf(value.substring(0, pos));
				} catch (NumberFormatException e) {
					throw new InvalidArgumentException("Invalid argument at position " + 0 + ": " + value, 0, 0, null, 0, null, null, null);
				}
			}
			else
			{
				Calendar cal;
				try
				{
					// The MEDIUM format is tried first, then SHORT. If both fail, the error
					// reports the offset and message of the MEDIUM attempt.
					cal = Calendar.getInstance(locale);
					df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
					cal.setTime(df.parse(value));
				}
				catch (ParseException pe)
				{
					try
					{
						cal = Calendar.getInstance(locale);
						df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
						cal.setTime(df.parse(value));
					}
					catch (ParseException e)
					{
						throw new InvalidArgumentException("Invalid argument at position " + pe.getErrorOffset() + ": " + pe.getMessage(), 0, 0, null, 0, null, null, null);
					}
				}
				year = cal.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so 1 is added to get 1..12.
				month = 1 + cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
		}
		// A year-only value always has day 0.
		if (month == 0)
			day = 0;
		if (bcPos != -1)
			year = -year;
		coreValue = (((year + UIU_YEAR_OFFSET) << 9) | (month << 5) | day);
		hasValue = true;
	}
	
	public int getYear()
	{
		// Arithmetic shift, then the offset is removed, e.g. 2049024096 >> 9 = 4002000 gives 2000.
		return (coreValue >> 9) - UIU_YEAR_OFFSET;
	}

	public int getMonth()
	{
		return (coreValue >> 5) & 15;
	}

	public int getDay()
	{
		return coreValue & 31;
	}

	/**
	 * Sets the date of this field.<br/>
	 * <ul><li>Setting <i>day</i> or <i>month</i> to zero means this field is partial.</li>
	 * <li>Setting <i>day=0</i> and <i>month=0</i> has the specified
	 * year as value.</li></ul>
	 * @param day 0..31 day-of-month; zero means this is a partial value
	 * @param month 0..12 month
	 * @param year negative value is B.C.
	 */
	public void setValue(int day, int month, int year)
	{
		coreValue = (((year + UIU_YEAR_OFFSET) << 9) | (month << 5) | day);
		hasValue = true;
	}

	/**
	 * Returns the value of this field packed into an integer.
	 */
	public int getCoreValue()
	{
		return coreValue;
	}

	/**
	 * Alternative way to set this field value.
	 */
	public void setCoreValue(int coreValue)
	{
		this.coreValue = coreValue;
		hasValue = true;
	}

	/**
	 * Returns true if this and the specified <b>Date Only</b> object have equal values, otherwise false.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DateOnlyFieldValue that = (DateOnlyFieldValue) o;
	    if (hasValue != that.hasValue) return false;
		if (hasValue && coreValue != that.coreValue) return false;
		return true;
	}

	public int hashCode()
	{
		int result = (hasValue ? 1 : 0);
		result = 31 * result + (hasValue ? coreValue : 0);
		return result;
	}

	public String toString() {
		return this.getDisplayString();
	}
}
