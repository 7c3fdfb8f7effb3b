package com.norridex.cumulus.events;

/**
 * Base of the collection events; each carries the ID of the catalog it concerns.
 */
public abstract class CollectionEventObject<_Source> extends BaseEventObject<_Source, CollectionListener<_Source>>
{
	private int catalogID;

	protected CollectionEventObject(int catalogID)
	{
		this.catalogID = catalogID;
	}

	public int getCatalogID()
	{
		return catalogID;
	}
}
