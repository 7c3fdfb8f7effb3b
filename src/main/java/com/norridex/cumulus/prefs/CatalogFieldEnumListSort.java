package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * How the values of a string enum field are sorted: the sort type and the stored sort orders.
 */
public class CatalogFieldEnumListSort extends BaseManager
{
	private static final int KEY_SORT_TYPE = JPack.buildKey("SoTy");
	private static final int KEY_SORT_ORDERS = JPack.buildKey("SoOr");

	protected CatalogFieldEnumListSort(JPack coreData, Saver saver)
	{
		super(coreData, saver);
	}

	public int getSortType()
	{
		return getOption(KEY_SORT_TYPE, 0);
	}

	public void setSortType(int sortType)
	{
		setOption(KEY_SORT_TYPE, sortType);
	}

	/**
	 * Created once and registered, so its changes are saved with this pack.
	 */
	public CatalogFieldEnumListSortOrders getSortOrders()
	{
		CatalogFieldEnumListSortOrders sortOrders = (CatalogFieldEnumListSortOrders)getBaseManager(KEY_SORT_ORDERS);
		if (sortOrders == null)
		{
			sortOrders = new CatalogFieldEnumListSortOrders(getOption(KEY_SORT_ORDERS, JPack.newRecordPack()), saver);
			register(KEY_SORT_ORDERS, sortOrders);
		}
		return sortOrders;
	}
}
