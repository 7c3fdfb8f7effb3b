/*
 * Keeps a dpi resolution as a plain Java double plus a flag that says whether a value is set.
 * Display strings append " dpi" to the number formatted by the shared FORMAT. The setters and the
 * string parser set the flag, while clearValue only resets it. equals and hashCode ignore the
 * stored number whenever no value is set.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Locale;

/**
 * Describes the resolution in dpi.
 */
public class ResolutionFieldValue implements FieldValue
{
	/**
	 * The pattern prints at most six fraction digits and no trailing zeros, so 300.0 shows as "300
	 * dpi" and 72.5 as "72.5 dpi"; its symbols come from the default locale, and the locale
	 * arguments are never used.
	 */
	private static DecimalFormat FORMAT = new DecimalFormat("###.######");
	
	private boolean hasValue;
	private double coreValue;

	public ResolutionFieldValue()
	{
		hasValue = false;
	}
	
	public ResolutionFieldValue(double coreValue)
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
		if (this.hasValue)
		{
			StringBuffer buffer = FORMAT.format(this.coreValue, new StringBuffer(),
					new FieldPosition(0));
			return buffer.append(" dpi").toString();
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
		// FORMAT's decimal separator is read as a dot, then everything but digits and dots is
		// dropped, so "300 dpi" becomes 300.0 and "-5" becomes
		// 5.0. An empty or multi-dot remainder makes Double.valueOf throw NumberFormatException.
		this.coreValue = Double.valueOf(value
				.replace(FORMAT.getDecimalFormatSymbols().getDecimalSeparator(), '.')
				.replaceAll("[^0-9\\.]", ""));
		this.hasValue = true;
	}

	public double getCoreValue()
	{
		// Returns the last stored number even after clearValue, so callers check hasValue first.
		return this.coreValue;
	}
	
	public void setCoreValue(double value)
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

		ResolutionFieldValue that = (ResolutionFieldValue) o;

		if (this.hasValue != that.hasValue) return false;
		// Two empty values are equal whatever number each still holds.
		if (!this.hasValue) return true;
		if (Double.compare(that.coreValue, this.coreValue) != 0) return false;

		return true;
	}

	public int hashCode()
	{
		int result;
		long temp;
		result = this.hasValue ? 1 : 0;
		// Empty values hash to 0, matching equals; since -0.0 == +0.0 is true, both zeros also
		// give 0.
		temp = this.hasValue && this.coreValue != +0.0d ? Double.doubleToLongBits(this.coreValue) : 0L;
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
