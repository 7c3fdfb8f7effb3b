package com.norridex.cumulus;

import java.util.Collection;

/**
 * The values of a string list field (see {@link FieldDefinition#getStringEnumList}).
 */
public abstract class StringEnumList
{
	public abstract CumulusSession getCumulusSession();

	public abstract String getName();

	public abstract int countStrings();

	public abstract StringEnum getString(int index);

	public abstract StringEnum getStringByID(int id) throws CumulusException;

	/** @return the ID of the new value */
	public abstract int addString(String value);

	public abstract void removeStringByID(int id, int replace) throws CumulusException;

	public abstract Collection getStringEnums();
}
