package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Locale;

/**
 * Holds a rating value, which can, for example, be
 * displayed in a field of the "rating" type
 */
public class RatingFieldValue implements FieldValue
{
	/**
	 * Handle to the native peer, set by the private constructor or by initNative1.
	 */
	private int m_native;

	/**
	 * Wraps an existing peer; the public constructor creates its own peer through initNative1.
	 */
	private RatingFieldValue(int ptr)
	{
		m_native = ptr;
	}

	/**
	 * Constructor for an empty value of the given field, whose field options (the labels, stars or
	 * strings it can take) the value then uses.
	 */
	public RatingFieldValue(FieldDefinition fieldDefinition)
	{
		initNative1(fieldDefinition);
	}

	/** Native initialization. */
	private native void initNative1(FieldDefinition fieldDefinition);
	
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
		// The locale is mapped to a Cumulus language ID before the native call.
		return getDisplayString2(LanguageManager.getCumulusLanguageId(locale));
	}
	
	/** @see FieldValue#getDisplayString(java.util.Locale) */
	private native String getDisplayString2(int languageId);

	/**
	 * @param value A string consisting of the characters "*", " " and "-"
	 * (i.e. one star for each number)
	 * @see FieldValue#setFromDisplayString(String)
	 */
	public void setFromDisplayString(String value) throws InvalidArgumentException
	{
		setFromDisplayString1(value);
	}
	
	/** @see #setFromDisplayString(String) */
	private native void setFromDisplayString1(String value);
	
	/**
	 * @param value A string consisting of the characters "*", " " and "-"
	 * (i.e. one star for each number)
	 * @see FieldValue#setFromDisplayString(java.util.Locale, String)
	 */
	public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException
	{
		setFromDisplayString2(LanguageManager.getCumulusLanguageId(locale), value);
	}
	
	/** @see #setFromDisplayString(java.util.Locale, String) */
	private native void setFromDisplayString2(int languageId, String value);

	/** @return the rating value of this object. */
	public int getRating()
	{
		return getRating1();
	}
	
	/** @see #getRating() */
	private native int getRating1();

	/** @return the value as stored in the field. */
	public int getCoreValue()
	{
		return getCoreValue1();
	}

	/** @see #getCoreValue() */
	private native int getCoreValue1();

	/** @param stars the rating value to set. */
	public void setRating(int stars) throws InvalidArgumentException
	{
		// The star count is passed on unchanged; any range check happens on the native side.
		setRating1(stars);
	}
	
	/** @see #setRating(int) */
	private native void setRating1(int stars);

	public String toString()
	{
		return getDisplayString();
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
