/*
 * Declares operations over a collection of Items addressed by ID: lookup, copy, rename, delete and
 * choosing the default, where copy and rename can throw InvalidNameException or CumulusException.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;

import java.util.Collection;

import javax.naming.InvalidNameException;

public interface ItemManager
{

	Item getItem(String id);

	Item copy(String newName, Item source, boolean keepRestrictions, boolean restrictNew)
		throws InvalidNameException, CumulusException;

	Collection<String> getItemIDs();

	void setAsDefault(Item item);

	void delete(Item packToDelete) throws CumulusException;

	void rename(String newName, Item item, boolean keepRestrictions, boolean unrestrict)
		throws InvalidNameException, CumulusException;

	String getPath();

	int getItemType();

}
