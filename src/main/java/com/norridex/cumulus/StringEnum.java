package com.norridex.cumulus;

/**
 * One value of a string list field, in one language (see {@link StringEnumList}).
 */
public abstract class StringEnum
{
	public abstract CumulusSession getCumulusSession();

	public abstract int getID();

	public abstract int getLanguageID();

	public abstract String getString();

	public abstract void setString(String value);
}
