/*
 * Records which item left the collection and where it stood. fire hands the event to itemDeleted
 * on each listener in list order, so every listener sees the same event object.
 */
package com.norridex.cumulus.events;

import java.util.List;

/**
 * An item was removed from the collection; oldIndex is where it stood.
 */
public class CollectionItemDeletedEventObject<_Source> extends CollectionEventObject<_Source>
{
	private int itemID;
	/**
	 * The index the item had before it was removed.
	 */
	private int oldIndex;

	public CollectionItemDeletedEventObject(int catalogID, int itemID, int oldIndex)
	{
		super(catalogID);
		this.itemID = itemID;
		this.oldIndex = oldIndex;
	}

	public int getItemID()
	{
		return itemID;
	}

	public int getOldIndex()
	{
		return oldIndex;
	}

	protected void fire(List<CollectionListener<_Source>> listeners)
	{
		for (CollectionListener<_Source> l : listeners)
			l.itemDeleted(this);
	}
}
