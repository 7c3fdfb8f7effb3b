/*
 * Describes one changed item of the collection: its catalog, its index before and after the
 * change, whether only its position changed, and the UIDs of the fields whose values changed. fire
 * passes the event to itemUpdated on each listener in list order.
 */
package com.norridex.cumulus.events;

import com.norridex.cumulus.GUID;

import java.util.List;
import java.util.Set;

/**
 * An item of the collection changed its field values or only its position (movedOnly).
 */
public class CollectionItemUpdatedEventObject<_Source> extends CollectionEventObject<_Source>
{
	private int itemID;
	private int oldIndex;
	private int newIndex;
	private boolean movedOnly;
	/**
	 * The constructor stores the set it is given, and getChangedFieldUIDs returns that same
	 * reference. Changes the caller makes to the set later are therefore visible to listeners.
	 */
	private Set<GUID> changedFieldUIDs;

	public CollectionItemUpdatedEventObject(int catalogID, int itemID, int oldIndex, int newIndex, boolean movedOnly, Set<GUID> changedFieldUIDs)
	{
		super(catalogID);
		this.itemID = itemID;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
		this.movedOnly = movedOnly;
		this.changedFieldUIDs = changedFieldUIDs;
	}

	public int getItemID()
	{
		return itemID;
	}

	public int getOldIndex()
	{
		return oldIndex;
	}

	public int getNewIndex()
	{
		return newIndex;
	}

	public boolean isMovedOnly()
	{
		return movedOnly;
	}

	public Set<GUID> getChangedFieldUIDs()
	{
		return changedFieldUIDs;
	}

	protected void fire(List<CollectionListener<_Source>> listeners)
	{
		for (CollectionListener<_Source> l : listeners)
			l.itemUpdated(this);
	}
}
