package com.norridex.cumulus.events;

import com.norridex.cumulus.GUID;

import java.util.List;

/**
 * One step of a cataloging run, identified by the run's process ID. The item ID is that of the
 * record the step concerns, or -1.
 */
public class CatalogingEventObject<_Source> extends BaseEventObject<_Source, CatalogingListener<_Source>>
{
	/** The step; the native side passes its ordinal. */
	public enum Type { STARTED, FINISHED, COUNTING_ASSETS, ASSET_ADDED, ASSET_UPDATED, ASSET_IGNORED, ASSET_FAILED }

	private GUID processID;
	private Type type;
	private int itemID;
	private boolean canceled;

	public CatalogingEventObject(GUID processID, Type type, int itemID, boolean canceled)
	{
		this.processID = processID;
		this.type = type;
		this.itemID = itemID;
		this.canceled = canceled;
	}

	public GUID getProcessID()
	{
		return processID;
	}

	public Type getType()
	{
		return type;
	}

	public int getItemID()
	{
		return itemID;
	}

	/**
	 * @return true if the run was canceled; set on the finished event
	 */
	public boolean isCanceled()
	{
		return canceled;
	}

	protected void fire(List<CatalogingListener<_Source>> listeners)
	{
		for (CatalogingListener<_Source> l : listeners)
		{
			switch (type)
			{
			case STARTED:         l.catalogingStarted(this); break;
			case FINISHED:        l.catalogingFinished(this); break;
			case COUNTING_ASSETS: l.countingAssets(this); break;
			case ASSET_ADDED:     l.assetAdded(this); break;
			case ASSET_UPDATED:   l.assetUpdated(this); break;
			case ASSET_IGNORED:   l.assetIgnored(this); break;
			case ASSET_FAILED:    l.assetFailed(this); break;
			}
		}
	}
}
