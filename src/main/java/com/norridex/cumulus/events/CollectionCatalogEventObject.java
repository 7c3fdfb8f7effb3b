/*
 * Says whether a catalog joined or left the collection. fire sends ADDED to catalogAdded and any
 * other value to catalogRemoved, calling each listener in list order.
 */
package com.norridex.cumulus.events;

import java.util.List;

/**
 * A catalog was added to or removed from the collection.
 */
public class CollectionCatalogEventObject<_Source> extends CollectionEventObject<_Source>
{
	public enum Type { ADDED, REMOVED }

	private Type type;

	public CollectionCatalogEventObject(int catalogID, Type type)
	{
		super(catalogID);
		this.type = type;
	}

	public Type getType()
	{
		return type;
	}

	protected void fire(List<CollectionListener<_Source>> listeners)
	{
		for (CollectionListener<_Source> l : listeners)
		{
			if (type == Type.ADDED)
				l.catalogAdded(this);
			else
				l.catalogRemoved(this);
		}
	}
}
