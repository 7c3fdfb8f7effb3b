/*
 * Records which item entered the collection, in which catalog and at which position. fire hands
 * the event to itemAdded on each listener in list order.
 */
package com.norridex.cumulus.events;

import java.util.List;

/**
 * An item was added to the collection at newIndex.
 */
public class CollectionItemAddedEventObject<_Source> extends CollectionEventObject<_Source>
{
	private int itemID;
	/**
	 * The item's position in the collection after the insert.
	 */
	private int newIndex;

	public CollectionItemAddedEventObject(int catalogID, int itemID, int newIndex)
	{
		super(catalogID);
		this.itemID = itemID;
		this.newIndex = newIndex;
	}

	public int getItemID()
	{
		return itemID;
	}

	public int getNewIndex()
	{
		return newIndex;
	}

	protected void fire(List<CollectionListener<_Source>> listeners)
	{
		for (CollectionListener<_Source> l : listeners)
			l.itemAdded(this);
	}
}
