package com.norridex.cumulus;

import com.norridex.cumulus.events.CatalogingEventObject;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The items of one table of one catalog. Item collections are created by native code (through
 * {@link Catalog}, {@link MultiItemCollection} or a table field of an {@link Item}).
 * Equality and hashing follow the native handle.
 */
public abstract class ItemCollection implements Iterable<Item>
{
	private static EventManager<ItemCollection, CatalogingListener<ItemCollection>, CatalogingEventObject<ItemCollection>> catalogingEventManager = new EventManager<ItemCollection, CatalogingListener<ItemCollection>, CatalogingEventObject<ItemCollection>>();

	// native pointer
	private long m_native;

	private Catalog catalog;
	private String tableName;
	private volatile Layout layout = null;

	ItemCollection(long ptr, Catalog catalog, String tableName)
	{
		m_native = ptr;
		this.catalog = catalog;
		this.tableName = tableName;
	}

	public Catalog getCatalog()
	{
		return catalog;
	}

	public String getTableName()
	{
		return tableName;
	}

	public Layout getLayout()
	{
		// Double-checked lazy load; a null result is fetched again on the next call.
		if (layout == null)
		{
			synchronized (this)
			{
				if (layout == null)
				{
					layout = getLayout1();
				}
			}
		}
		return layout;
	}
	private native Layout getLayout1();

	@Override
	public ItemCollection clone()
	{
		return clone1();
	}
	private native ItemCollection clone1();

	public void close()
	{
		close1();
	}
	private native void close1();

	public int getItemCount()
	{
		return getItemCount1();
	}
	private native int getItemCount1();

	/**
	 * Returns the IDs of the items starting at startIndex, at most numIDs of them.
	 */
	public List<Integer> getItemIDs(int startIndex, int numIDs)
	{
		return CollectionUtilities.toList(getItemIDs1(startIndex, numIDs));
	}
	private native int[] getItemIDs1(int startIndex, int numIDs);

	public int getItemPosition(int itemID)
	{
		return getItemPosition1(itemID);
	}
	private native int getItemPosition1(int itemID);

	public Item getItemByID(int itemID) throws ItemNotFoundException, CumulusException
	{
		return getItemByID1(itemID);
	}
	private native Item getItemByID1(int itemID);

	public void addItemByID(int itemID) throws ItemNotFoundException, CumulusException
	{
		addItemByID1(itemID);
	}
	private native void addItemByID1(int itemID);

	public void removeItemsByID(List<Integer> itemIDs)
	{
		removeItemsByID1(CollectionUtilities.toIntArray(itemIDs));
	}
	private native void removeItemsByID1(int[] itemIDs);

	public Item createItem() throws PermissionDeniedException, CumulusException
	{
		// No permission template: the catalog's default applies.
		return createItem(null);
	}

	public Item createItem(String permissionTemplate) throws PermissionDeniedException, CumulusException
	{
		return createItem2(permissionTemplate);
	}
	private native Item createItem2(String permissionTemplate);

	public void setMultiSorting(List<SortFieldDescriptor> sortFields) throws CumulusException
	{
		// Parallel arrays: index i of both is the i-th sort key, in priority order.
		GUID[] sortFieldUIDs = new GUID[sortFields.size()];
		int[] sortDirections = new int[sortFields.size()];
		int index = 0;
		for (SortFieldDescriptor sortField : sortFields)
		{
			sortFieldUIDs[index] = sortField.getFieldUID();
			sortDirections[index] = sortField.getSortDirection().getID();
			index++;
		}
		setMultiSorting1(sortFieldUIDs, sortDirections);
	}
	private native void setMultiSorting1(GUID[] sortFieldUIDs, int[] sortDirections);

	/** Updates the list of wanted fields; an empty set does nothing. */
	public void updateWantedFields(Set<GUID> wantedFields)
	{
		if (!wantedFields.isEmpty())
		{
			updateWantedFields1(wantedFields.toArray(new GUID[wantedFields.size()]));
		}
	}
	private native void updateWantedFields1(GUID[] wantedFields);

	/**
	 * Catalogs the asset into this collection. Returns after the run has finished; the listener
	 * (may be null) hears the steps of this run only.
	 */
	public void catalogAsset(Asset asset, String assetHandlingSet, String permissionTemplate, JPack catalogingOptions,
							 CatalogingListener<ItemCollection> catalogingListener) throws CumulusException
	{
		GUID processID = new GUID();
		CatalogingListenerForSingleCatalogingProcess processListener = new CatalogingListenerForSingleCatalogingProcess(processID, catalogingListener);
		addCatalogingListener(processListener);
		try
		{
			catalogAsset1(processID, asset, assetHandlingSet, permissionTemplate, catalogingOptions);
			processListener.waitForFinished();
		}
		finally
		{
			removeCatalogingListener(processListener);
		}
	}
	private native void catalogAsset1(GUID processID, Asset asset, String assetHandlingSet, String permissionTemplate, JPack catalogingOptions);

	/**
	 * Updates the given items from their assets, as {@link Item#update} does for one item.
	 * Returns the IDs of the items the run created or updated.
	 */
	public Set<Integer> updateItems(Set<Integer> itemIDs, String assetHandlingSet, String permissionTemplate, boolean always,
									boolean includingSubAssets, boolean removeDeletedSubAssetItems, Set<GUID> fieldsToUpdate,
									CatalogingListener<ItemCollection> catalogingListener) throws InvalidArgumentException, CumulusException
	{
		GUID processID = new GUID();
		CatalogingListenerForSingleCatalogingProcess processListener = new CatalogingListenerForSingleCatalogingProcess(processID, catalogingListener);
		addCatalogingListener(processListener);
		try
		{
			Set<Integer> result = CollectionUtilities.toSet(updateItems1(processID, CollectionUtilities.toIntArray(itemIDs),
					assetHandlingSet, permissionTemplate, always, includingSubAssets, removeDeletedSubAssetItems,
					(fieldsToUpdate != null) ? fieldsToUpdate.toArray(new GUID[fieldsToUpdate.size()]) : null));
			processListener.waitForFinished();
			return result;
		}
		finally
		{
			removeCatalogingListener(processListener);
		}
	}
	private native int[] updateItems1(GUID processID, int[] itemIDs, String assetHandlingSet, String permissionTemplate, boolean always,
									  boolean includingSubAssets, boolean removeDeletedSubAssetItems, GUID[] fieldsToUpdate);

	@Override
	public Iterator<Item> iterator()
	{
		return new Iterator<Item>()
		{
			int index = 0;

			// The count is read again on each call, so the end follows changes made meanwhile.
			public boolean hasNext()
			{
				return index < getItemCount();
			}

			public Item next()
			{
				Integer itemID = getItemIDs(index, 1).get(0);
				index++;
				return getItemByID(itemID);
			}
		};
	}

	//------------------------------------------------------------------------------------------------------------
	// CATALOGING EVENTS
	//------------------------------------------------------------------------------------------------------------

	public void addCatalogingListener(CatalogingListener<ItemCollection> listener)
	{
		// Keyed by the native handle, so all wrappers of one native collection share listeners.
		catalogingEventManager.addListener(m_native, this, listener);
	}

	public void removeCatalogingListener(CatalogingListener<ItemCollection> listener)
	{
		catalogingEventManager.removeListener(m_native, listener);
	}

	/** Called by native code for each step of a cataloging run; type is a CatalogingEventObject.Type ordinal. */
	private static void fireCatalogingEvent(long source, GUID processID, int type, int itemID, boolean canceled)
	{
		if (catalogingEventManager.hasListener(source))
		{
			catalogingEventManager.fire(source, new CatalogingEventObject<ItemCollection>(processID, CatalogingEventObject.Type.values()[type], itemID, canceled));
		}
	}

	/**
	 * Forwards the events of one cataloging run (by its process ID) to a listener, and lets the
	 * caller wait for the run's finished event.
	 */
	public static class CatalogingListenerForSingleCatalogingProcess implements CatalogingListener<ItemCollection>
	{
		private GUID processID;
		private CatalogingListener<ItemCollection> listener;
		private boolean finished = false;

		public CatalogingListenerForSingleCatalogingProcess(GUID processID, CatalogingListener<ItemCollection> listener)
		{
			this.processID = processID;
			this.listener = listener;
		}

		/** Blocks until the finished event of the run has been handled. */
		public synchronized void waitForFinished()
		{
			while (!finished)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		private boolean isMine(CatalogingEventObject<ItemCollection> event)
		{
			return processID.equals(event.getProcessID());
		}

		public void catalogingStarted(CatalogingEventObject<ItemCollection> event)
		{
			if (isMine(event) && listener != null)
				listener.catalogingStarted(event);
		}

		public void catalogingFinished(CatalogingEventObject<ItemCollection> event)
		{
			if (isMine(event))
			{
				try
				{
					if (listener != null)
						listener.catalogingFinished(event);
				}
				finally
				{
					synchronized (this)
					{
						finished = true;
						notifyAll();
					}
				}
			}
		}

		public void countingAssets(CatalogingEventObject<ItemCollection> event)
		{
			if (isMine(event) && listener != null)
				listener.countingAssets(event);
		}

		public void assetAdded(CatalogingEventObject<ItemCollection> event)
		{
			if (isMine(event) && listener != null)
				listener.assetAdded(event);
		}

		public void assetUpdated(CatalogingEventObject<ItemCollection> event)
		{
			if (isMine(event) && listener != null)
				listener.assetUpdated(event);
		}

		public void assetIgnored(CatalogingEventObject<ItemCollection> event)
		{
			if (isMine(event) && listener != null)
				listener.assetIgnored(event);
		}

		public void assetFailed(CatalogingEventObject<ItemCollection> event)
		{
			if (isMine(event) && listener != null)
				listener.assetFailed(event);
		}
	}

	@Override
	protected void finalize()
	{
		finalizeNative1();
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
		}
	}
	private native void finalizeNative1();
}
