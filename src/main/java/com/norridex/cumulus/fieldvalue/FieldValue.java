package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

import java.util.Locale;

/**
 * The value of a field of a special type, held by the native runtime. It can be shown and
 * entered as a display string.
 */
public interface FieldValue
{
	boolean hasValue();

	void clearValue();

	String getDisplayString();

	String getDisplayString(Locale locale);

	void setFromDisplayString(String value) throws InvalidArgumentException;

	void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException;
}
