package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Locale;
import java.util.Set;

/**
 * Holds one or more user-defined strings from a user-defined field set.
 */
public class StringEnumFieldValue implements FieldValue
{
	/**
	 * Handle to the native peer, set by the private constructor or by initNative1.
	 */
	private int m_native;

	/**
	 * Wraps an existing peer; the public constructor creates its own peer through initNative1.
	 */
	private StringEnumFieldValue(int ptr)
	{
		m_native = ptr;
	}

	/**
	 * Constructor for an empty value of the given field, whose field options (the labels, stars or
	 * strings it can take) the value then uses.
	 */
	public StringEnumFieldValue(FieldDefinition fieldDefinition)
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

	/**
	 * Signals whether this value can hold one or multiple enum values.
	 * @return true if this object can hold multiple enum IDs
	 */
	public boolean supportsMultipleValues()
	{
		return supportsMultipleValues1();
	}
	
	/** @see #supportsMultipleValues() */
	private native boolean supportsMultipleValues1();
	
	/**
	 * Returns the enum ID of this value object. If supportsMultipleValues() returns
	 * true, this function will throw an InvalidArgumentException.
	 * @return the enum ID
	 * @see #getIDs
	 */
	public int getID()
	{
		// Single-value accessor. supportsMultipleValues decides whether this pair or getIDs/setIDs
		// is the valid one for this object.
		return getID1();
	}
	
	/** @see #getID() */
	private native int getID1();
	
	/**
	 * Sets the enum ID of this value object. If supportsMultipleValues() returns
	 * true, this function will throw an InvalidArgumentException.
	 * @param enumID the enum ID
	 * @see #setIDs
	 */
	public void setID(int enumID) throws InvalidArgumentException
	{
		setID1(enumID);
	}
	
	/** @see #setID(int) */
	private native void setID1(int enumID);
	
	/**
	 * Returns the enum IDs of this multi-value object. If supportsMultipleValues() returns
	 * false, this function will throw an InvalidArgumentException.
	 * @return the enum IDs
	 * @see #getID
	 */
	public Set<Integer> getIDs()
	{
		// The native ID array becomes a Set, so an ID that occurs twice in the array appears once
		// in the result.
		return CollectionUtilities.toSet(getIDs1());
	}
	
	/** @see #getIDs() */
	private native int[] getIDs1();
	
	/**
	 * Sets the enum IDs of this multi-value object. If supportsMultipleValues() returns
	 * false, this function will throw an InvalidArgumentException.
	 * @param ids the enum IDs
	 * @see #setID
	 */
	public void setIDs(Set<Integer> ids) throws InvalidArgumentException
	{
		// The set is flattened to an int array before the native call, so duplicates cannot reach
		// the native side.
		setIDs1(CollectionUtilities.toIntArray(ids));
	}
	
	/** @see #setIDs(java.util.Set) */
	private native void setIDs1(int[] ids);
	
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
