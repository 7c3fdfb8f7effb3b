package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Locale;

/**
 * Holds a non-editable string from a user-defined field set.
 */
public class LabelFieldValue implements FieldValue
{
	/**
	 * Handle to the native peer, set by the private constructor or by initNative1, and read by the
	 * native methods.
	 */
	private int m_native;

	private LabelFieldValue(int ptr)
	{
		m_native = ptr;
	}

	/**
	 * Constructor for an empty value of the given field, whose field options (the labels, stars or
	 * strings it can take) the value then uses.
	 */
	public LabelFieldValue(FieldDefinition fieldDefinition)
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
		// The locale is reduced to a Cumulus language ID before the native call; the overload
		// without a locale leaves the language choice to the native side.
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
	 * @return the HTML color associated with this field value
	 * @see com.norridex.cumulus.fieldoption.LabelFieldOption
	 */
	public int getColor()
	{
		return getColor1();
	}
	
	/** @see #getColor() */
	private native int getColor1();
	
	/**
	 * @param color set to the HTML color associated with this field value
	 * @see com.norridex.cumulus.fieldoption.LabelFieldOption
	 */
	public void setColor(int color)
	{
		// The color is handed to the native setter unchanged; no Java-side range check is made.
		setColor1(color);
	}
	
	/** @see #setColor(int) */
	private native void setColor1(int color);
	
	/**
	 * @return the internal ID of this label value
	 * @see com.norridex.cumulus.fieldoption.LabelFieldOption
	 */
	public int getID()
	{
		return getID1();
	}
	
	/** @see #getID() */
	private native int getID1();
	
	/**
	 * @param enumID set to the internal ID of this label value
	 * @see com.norridex.cumulus.fieldoption.LabelFieldOption
	 */
	public void setID(int enumID)
	{
		setID1(enumID);
	}
	
	/** @see #setID(int) */
	private native void setID1(int enumID);
	
	public String toString()
	{
		return getDisplayString();
	}
	
	/** Finalization method. */
	protected void finalize()
	{
		// Releases the native peer first; anything thrown by the superclass finalizer is swallowed
		// so it cannot escape finalization.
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
