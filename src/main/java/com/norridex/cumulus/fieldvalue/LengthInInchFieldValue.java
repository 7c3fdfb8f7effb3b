package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Locale;

/**
 * Holds a length in inches.
 */
public class LengthInInchFieldValue implements FieldValue
{
	/**
	 * Handle to the native peer, created either by initNative1 or by native code through the
	 * private constructor.
	 */
	private int m_native;

	/**
	 * Wraps an existing peer; the public constructors create their own peer through initNative1
	 * instead.
	 */
	private LengthInInchFieldValue(int ptr)
	{
		m_native = ptr;
	}
	
	/** Constructor. */
	public LengthInInchFieldValue()
	{
		initNative1();
	}
	
	/**
	 * Constructor.
	 * @param coreValue the value of this field in inches
	 */
	public LengthInInchFieldValue(double coreValue)
	{
		// The peer must exist before setCoreValue writes to it, so initialization comes first.
		initNative1();
		setCoreValue(coreValue);
	}
	
	/**
	 * Constructor for a value shown in the units that the session's user has chosen.
	 */
	public LengthInInchFieldValue(CumulusSession cumulusSession)
	{
		initNative2(cumulusSession);
	}

	/**
	 * Constructor for a value shown in the units that the session's user has chosen.
	 * @param coreValue the value of this field in inches
	 */
	public LengthInInchFieldValue(CumulusSession cumulusSession, double coreValue)
	{
		initNative2(cumulusSession);
		setCoreValue(coreValue);
	}

	/** Native initialization. */
	private native void initNative1();

	/** Native initialization with the session's settings. */
	private native void initNative2(CumulusSession cumulusSession);
	
	/** @see FieldValue#hasValue */
	public boolean hasValue()
	{
		return hasValue1();
	}
	
	/** @see FieldValue#hasValue */
	private native boolean hasValue1();

	/** @see FieldValue#clearValue */
	public void clearValue()
	{
		clearValue1();
	}
	
	/** @see FieldValue#clearValue */
	private native void clearValue1();

	/** @see FieldValue#getDisplayString() */
	public String getDisplayString()
	{
		return getDisplayString1();
	}
	
	/** @see FieldValue#getDisplayString() */
	private native String getDisplayString1();

	/** @see FieldValue#getDisplayString(java.util.Locale) */
	public String getDisplayString(Locale locale)
	{
		return getDisplayString2(LanguageManager.getCumulusLanguageId(locale));
	}
	
	/** @see FieldValue#getDisplayString(java.util.Locale) */
	private native String getDisplayString2(int languageId);

	/** @see FieldValue#setFromDisplayString(String) */
	public void setFromDisplayString(String value) throws InvalidArgumentException
	{
		setFromDisplayString1(value);
	}
	
	/** @see FieldValue#setFromDisplayString(String) */
	private native void setFromDisplayString1(String value);
	
	/** @see FieldValue#setFromDisplayString(java.util.Locale, String) */
	public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException
	{
		setFromDisplayString2(LanguageManager.getCumulusLanguageId(locale), value);
	}
	
	/** @see FieldValue#setFromDisplayString(java.util.Locale, String) */
	private native void setFromDisplayString2(int languageId, String value);

	/** @return the value of this field, in inches. */
	public double getCoreValue()
	{
		return getCoreValue1();
	}
	
	/** @see #getCoreValue() */
	private native double getCoreValue1();
	
	/** @param value the new value of this field, in inches. */
	public void setCoreValue(double value)
	{
		setCoreValue1(value);
	}
	
	/** @see #setCoreValue(double) */
	private native void setCoreValue1(double value);
	
	public String toString()
	{
		return getDisplayString();
	}
	
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LengthInInchFieldValue that = (LengthInInchFieldValue) o;

		// Two objects without a value are equal whatever number is stored, because neither number
		// is read and both sides keep the same placeholder.
		boolean thisHasValue = this.hasValue();
		boolean thatHasValue = that.hasValue();
		
		if (thisHasValue != thatHasValue)
		{
			return false;
		}
	
		double thisValue = Double.MIN_VALUE;
		double thatValue = Double.MIN_VALUE;
		
		if (thisHasValue)
		{
			thisValue = this.getCoreValue();
		}
		
		if (thatHasValue)
		{
			thatValue = that.getCoreValue();
		}
		
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		return Double.compare(thisValue, thatValue) == 0;
	}

	public int hashCode()
	{
		int result;
		long temp;
		result = this.hasValue() ? 1 : 0;
		double value = this.getCoreValue();
		// The != test is also false for -0.0, so both zeros hash to 0; other values fold their 64
		// bits into 32 by XOR-ing the halves.
		temp = value != +0.0d ? Double.doubleToLongBits(value) : 0L;
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	/** Finalization method. */
	protected void finalize()
	{
		// Releases the native peer first; a Throwable from the superclass finalizer is discarded.
		finalizeNative1();
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
		}
	}
	
	/** Native cleanup. */
	private native void finalizeNative1();
}
