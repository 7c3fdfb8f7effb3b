package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Represents the time of day.
 */
public class TimeOnlyFieldValue implements FieldValue
{
	/**
	 * Hours, minutes and seconds are padded to two digits. The choice drops the fraction when
	 * milliseconds are 0 and otherwise appends three digits, e.g. 3723004 ms shows as
	 * "01:02:03.004".
	 */
	private static final MessageFormat MESSAGE_FORMAT = new MessageFormat("{0,number,00}:{1,number,00}:{2,number,00}{3,choice,0#| 0<.{3,number,000}}");
	/**
	 * While hasValue is false, getDisplayString returns "" even though coreValue keeps its last
	 * number.
	 */
	private boolean hasValue;
	private int coreValue;
	
	/** Constructor; doesn't set a value. */
	public TimeOnlyFieldValue()
	{
		hasValue = false;
	}
	
	/**
	 * Constructor.
	 * @param coreValue the time in milliseconds since midnight
	 */
	public TimeOnlyFieldValue(int coreValue)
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

	public String getDisplayString()
	{
		return getDisplayString(Locale.getDefault());
	}

	public String getDisplayString(Locale locale)
	{
		if (hasValue)
		{
			return MESSAGE_FORMAT.format(new Object[]{
					Integer.valueOf(getHour()),
					Integer.valueOf(getMinute()),
					Integer.valueOf(getSecond()),
					Integer.valueOf(getMilliSecond())
			}, new StringBuffer(), null).toString();
		}
		else
		{
			return "";
		}
	}

	public void setFromDisplayString(String value) throws InvalidArgumentException
	{
		setFromDisplayString(Locale.getDefault(), value);
	}

	public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException
	{
		// Splits on both ':' and '.', so "1:02:03.4" yields 1, 2, 3 and 4 ms (not 400):
		// ((1*60+2)*60+3)*1000+4 = 3723004.
		StringTokenizer stringTokenizer = new StringTokenizer(value, ":.");
		int[] coreTime={0, 0, 0, 0};
		int i=0;
		// Missing parts stay 0 ("12:30" gives 12:30:00.000) and tokens past the fourth are
		// ignored. A non-numeric token throws NumberFormatException before coreValue is touched.
		while (stringTokenizer.hasMoreTokens() && i<coreTime.length)
		{
			coreTime[i++] = Integer.parseInt(stringTokenizer.nextToken());
		}
		coreValue = ((coreTime[0]*60+coreTime[1])*60+coreTime[2])*1000 + coreTime[3];
		hasValue = true;
	}
	
	/** @return the hour part of the time represented by this object. */
	public int getHour()
	{
		// Hours are not reduced modulo 24, so a core value of a day or more gives 24 or higher.
		return coreValue/3600000;
	}
	
	/** @param hour the hour part to set for the time represented by this object. */
	public void setHour(int hour)
	{
		setCoreValue(hour, getMinute(), getSecond(), getMilliSecond());
	}
	
	/** @return the minute part of the time represented by this object. */
	public int getMinute()
	{
		return coreValue/60000%60;
	}
	
	/** @param minute the minute part to set for the time represented by this object. */
	public void setMinute(int minute)
	{
		setCoreValue(getHour(), minute, getSecond(), getMilliSecond());
	}
	
	/** @return the second part of the time represented by this object. */
	public int getSecond()
	{
		return coreValue/1000%60;
	}
	
	/** @param second the second part to set for the time represented by this object. */
	public void setSecond(int second)
	{
		setCoreValue(getHour(), getMinute(), second, getMilliSecond());
	}
	
	/** @return the millisecond part of the time represented by this object. */
	public int getMilliSecond()
	{
		return coreValue%1000;
	}
	
	/** @param millis the millisecond part to set for the time represented by this object. */
	public void setMillisecond(int millis)
	{
		setCoreValue(getHour(), getMinute(), getSecond(), millis);
	}
	
	private void setCoreValue(int hours, int minutes, int seconds, int millis)
	{
		// Overflowing millis carry into seconds, e.g. setMillisecond(1500) on 00:00:05.000 yields
		// 00:00:06.500.
		if (millis > 999)
		{
			seconds += (millis/1000);
			millis %= 1000;
		}
		else if ((millis < 0) && ((seconds > 0) || (minutes > 0) || (hours > 0))) {
            seconds -= (999 - millis)/1000;
            millis = (millis % 1000 + 1000) % 1000;
		}
		if (seconds > 59)
		{
			minutes += (seconds/60);
			seconds %= 60;
		}
		else if ((seconds < 0) && ((minutes > 0) || (hours > 0))) {
            minutes -= (59 - seconds)/60;
            seconds = (seconds % 60 + 60) % 60;
        }
		if (minutes > 60)
		{
			hours += (minutes/60);
			minutes %= 60;
		}
		else if ((minutes < 0) && (hours > 0)) {
            hours -= (59 - minutes)/60;
            minutes = (minutes % 60 + 60) % 60;
        }
		// Clamping keeps every part non-negative once there is no higher unit left to borrow from.
		hours = Math.max(0, hours);
		minutes = Math.max(0, minutes);
		seconds = Math.max(0, seconds);
		millis = Math.max(0, millis);
		coreValue = ((hours*60+minutes)*60+seconds)*1000 + millis;
		hasValue = true;
	}

	/** @return the time in milliseconds since midnight represented by this object. */
	public int getCoreValue()
	{
		return coreValue;
	}
	
	/** @param value the time, in milliseconds since midnight, to set for this object. */
	public void setCoreValue(int value)
	{
		this.coreValue = value;
		this.hasValue = true;
	}
	
	public String toString()
	{
		return this.getDisplayString();
	}
	
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TimeOnlyFieldValue that = (TimeOnlyFieldValue) o;

		if (this.hasValue != that.hasValue) return false;
		if (this.hasValue && this.coreValue != that.coreValue) return false;

		return true;
	}

	public int hashCode()
	{
		int result;
		result = this.hasValue ? 1 : 0;
		result = 31 * result + (this.hasValue ? this.coreValue : 0);
		return result;
	}
}
