package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;

import java.util.Collection;

import javax.naming.InvalidNameException;

/**
 * Interface implemented by managers of implementations of Item, e.g. CategoryViewSetList.
 * This harmonizes the behavior of these different implementations.
 */
public interface ItemManager
{
	/**
	 * Returns the specified item
	 * @param id unique identifier for the item
	 * @return the item
	 */
	Item getItem(String id);
	
	/**
	 * Returns the IDs of all known items
	 * @return Collection of String
	 */
	Collection getItemIDs();
	
	/**
	 * Saves an item under the first given ID by copying the passed in item
	 * The caller is responsible in case an item with this ID exists already.
	 * @param id unique identifier for the item to save
	 * @param item the item to copy
	 * @throws InvalidNameException 
	 * @throws CumulusException
	 */
	Item copy(String id, Item item) throws InvalidNameException, CumulusException;
	
	/**
	 * Renames the passed in item to the first given ID
	 * The caller is responsible in case an item with this ID exists already.
	 * @param newid new unique identifier for the item
	 * @param item the item to rename
	 * @throws InvalidNameException 
	 * @throws CumulusException
	 */
	void rename(String newid, Item item) throws InvalidNameException, CumulusException;
	
	/**
	 * Makes the passed in item the default item
	 * @param item the item to become the default
	 */
	void setAsDefault(Item item);
	
	/**
	 * Deletes the specified item
	 * @param item the item to delete
	 * @throws CumulusException
	 */
	void delete(Item item) throws CumulusException;	
}
