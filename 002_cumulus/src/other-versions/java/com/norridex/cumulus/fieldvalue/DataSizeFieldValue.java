package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Locale;

/**
 * This class represents a field of type <b>Data Size</b>.
 */
public class DataSizeFieldValue implements FieldValue
{
	/**
	 * Handle of the native counterpart, set by initNative1 or passed to the private constructor.
	 */
	private int m_native;

	private DataSizeFieldValue(int ptr)
	{
		m_native = ptr;
	}

	/**
	 * Returns a new field value of type <b>Data Size</b>.
	 */
	public DataSizeFieldValue()
	{
		initNative1();
	}

	/**
	 * Returns a new field of type <b>Data Size</b>
	 * @param core A value representing the number of bytes.
	 */	
	public DataSizeFieldValue(long core)
	{
		// The native object must exist before the core value can be stored, so initNative1 comes
		// first.
		initNative1();
		setCoreValue(core);
	}

	private native void initNative1();

	/**
	 * Returns true if this field has a value;  otherwise returns false.
	 */
	public boolean hasValue()
	{
		return this.hasValue1();
	}

	private native boolean hasValue1();

	/**
	 * Nullify this field.
	 */
	public void clearValue()
	{
		this.clearValue1();
	}

	private native void clearValue1();

	/**
	 * A nicely formatted string representation of this field using the Cumulus default locale.
	 */
	public String getDisplayString()
	{
		return this.getDisplayString1();
	}

	private native String getDisplayString1();

	/**
	 * A nicely formatted string representation of this field using the specified locale.
	 */
	public String getDisplayString(Locale locale)
	{
		return this.getDisplayString2( LanguageManager.getCumulusLanguageId(locale) );
	}

	private native String getDisplayString2(int languageId);

	/**
	 * Sets this field to <i>value</i>. <i>value</i> is a string representation of a number followed by a unit string.
	 * <p>
	 * The unit strings are from the Cumulus default locale unless overriden with {@link #setFromDisplayString(java.util.Locale, String)}.
	 * @param value the string value to evaluate.
	 * @throws InvalidArgumentException if the specified string was invalid.
	 */
	public void setFromDisplayString(String value) throws InvalidArgumentException
	{
		this.setFromDisplayString1( value );
	}

	private native void setFromDisplayString1(String value);

	/**
	 * Sets this field to <i>value</i>. <i>value</i> is a string representation of a number followed by a unit string.
	 * <p>
	 * The unit strings are from the specified locale.
	 * @param locale the locale to use when parsing <i>value</i>.
	 * @param value the string value to evaluate.
	 * @throws InvalidArgumentException if the specified string was invalid.
	 */	
	public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException
	{
		this.setFromDisplayString2( LanguageManager.getCumulusLanguageId(locale), value );
	}

	private native void setFromDisplayString2(int languageId, String value);

	/**
	 * Returns the byte value of the field.
	 */
	public long getCoreValue()
	{
		return this.getCoreValue1();
	}

	private native long getCoreValue1();

	/**
	 * Sets the byte value of this field.
	 * @param value The byte value.
	 */	
	public void setCoreValue(long value)
	{
		this.setCoreValue1( value );
	}

	private native void setCoreValue1(long value);

	/**
	 * Returns a string representation of this field using the Cumulus default locale.
	 */
	public String toString()
	{
		return this.getDisplayString();
	}

	/**
	 * Compares this <b>Data Size</b> field value to the specified one.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DataSizeFieldValue that = (DataSizeFieldValue) o;
	
		// Two empty values are equal, and an empty value never equals a set one. Core values are
		// compared only when both are set.
		boolean thatHasValue = that.hasValue();
		boolean thisHasValue = this.hasValue();
	
		if (thisHasValue != thatHasValue) return false;
	
		// -1 is only compared when both sides lack a value, so it never decides between stored
		// sizes.
		long thisValue = -1;
		long thatValue = -1;
		if (thisHasValue) thisValue = this.getCoreValue();
		if (thatHasValue) thatValue = that.getCoreValue();
	
		return (thisValue == thatValue);
	}

	public int hashCode()
	{
		int result = (this.hasValue()? 1 : 0);
		long temp = this.hasValue() ? this.getCoreValue() : -1;
		// Folds the 64-bit size into 32 bits. For 5 GiB (0x140000000) the fold gives 0x40000001 =
		// 1073741825, and with a value present the result is 31 + 1073741825 = 1073741856.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Releases the native counterpart when collected; Throwables from Object.finalize are ignored.
	 */
	protected void finalize() {
		this.finalizeNative1();
		try { super.finalize(); } catch (Throwable t) {}
	}

	private native void finalizeNative1();
}
