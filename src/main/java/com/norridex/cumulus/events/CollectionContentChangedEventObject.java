package com.norridex.cumulus.events;

import java.util.List;

/**
 * The content of the collection was replaced; count is the new number of items.
 */
public class CollectionContentChangedEventObject<_Source> extends CollectionEventObject<_Source>
{
	private int count;

	public CollectionContentChangedEventObject(int catalogID, int count)
	{
		super(catalogID);
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}

	protected void fire(List<CollectionListener<_Source>> listeners)
	{
		for (CollectionListener<_Source> l : listeners)
			l.contentChanged(this);
	}
}
