package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The sort orders of a string enum field by order ID, each the enum value IDs in sorted order.
 */
public class CatalogFieldEnumListSortOrders extends BaseManager
{
	protected CatalogFieldEnumListSortOrders(JPack coreData, Saver saver)
	{
		super(coreData, saver);
	}

	public Collection<Integer> getAvailableOrderIDs()
	{
		int count = coreData.countItems();
		List<Integer> result = new ArrayList<Integer>(count);
		for (int i = 0; i < count; i++)
			result.add(Integer.valueOf(coreData.getIndKey(i)));
		return result;
	}

	/**
	 * Null when no order is stored under the ID.
	 */
	public int[] getSortOrder(int orderID)
	{
		return getOption(orderID, (int[])null);
	}

	public void setSortOrder(int orderID, int[] enumIDs)
	{
		setOption(orderID, enumIDs);
	}
}
