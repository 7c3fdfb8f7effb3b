package com.norridex.common.utils.collections;

import com.norridex.common.utils.log.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *   Implementation of a persistent queue. <br>
 *   As memory size is limited not all the items of the queue may be kept in memory.
 *   The queue stores all queued items on disk. <br>
 *   When an item is popped from the queue, the item with the lowest ID that isn't loaded
 *   in memory already is loaded. <br><br>
 *
 *   Only items implementing java.io.Externalizable can be stored in the queue.
 */
public class PersistentQueue
{
	private static final Logger log = Logging.getLogger(PersistentQueue.class);
	
	/** Folder where the queue items are persistent */
	private File persistentItemStore;
	/** List to maintain the corresponding memory items and their files from the persistent item store folder */
	private List memoryItemStore;
	/** Maximum number of items which are kept in main memory */
	private int maxMemoryStoreSize;

	/** Highest item ID in the persistent store */
	private long maxItemID = 0;
	/** Maximum ID in the memory store */
	private long maxItemIDInMemory = 0;
	/** The queue size */
	private long queueSize = 0;

	/** Creates a new PersistentQueue with a given persistent store folder
	 *   and maxmimum memory store size. Items already persistent in the folder are loaded. */
	public PersistentQueue(File persistentItemStore, int memoryItemSize) throws IOException, ClassNotFoundException
	{
		this.persistentItemStore = persistentItemStore;
		memoryItemStore = new ArrayList(memoryItemSize);
		maxMemoryStoreSize = memoryItemSize;
		readPersistentValues();
	}

	/**
	 * The store must be a directory whose entry names all parse as integers. The lowest IDs are
	 * loaded, up to the memory limit.
	 */
	private void readPersistentValues() throws IOException, ClassNotFoundException
	{
			File[] files = persistentItemStore.listFiles();
			Arrays.sort(files, new Comparator() {
				/** Compares two files by name. For this, the file names must be integers */
				@Override
				public int compare(Object o1, Object o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					int i1 = Integer.parseInt(f1.getName());
					int i2 = Integer.parseInt(f2.getName());
					return (i1 - i2);
				}
			});

			if (files.length > 0) {
				maxItemID = Long.parseLong(files[files.length - 1].getName());
				// This is the name of the last file the loop below loads, which is the highest ID
				// held in memory.
				maxItemIDInMemory = Long.parseLong(files[Math.min(files.length, maxMemoryStoreSize) - 1].getName());
				queueSize = files.length;

				for (int i = 0; (i < files.length) && (!memoryItemStoreIsFull()); i++) {
					File file = files[i];
					ObjectInputStream ois = openItemStream(file);
					try {
						memoryItemStore.add(new ItemEntry(ois.readObject(), file));
					} finally {
						ois.close();
					}
				}
			}
	}

	/** Opens an item file, closing it again if the stream header cannot be read */
	private static ObjectInputStream openItemStream(File file) throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		try {
			return new ObjectInputStream(new BufferedInputStream(fis));
		} catch (IOException e) {
			fis.close();
			throw e;
		}
	}

	private synchronized boolean memoryItemStoreIsFull()
	{
		return (memoryItemStore.size() >= maxMemoryStoreSize);
	}

	/** Checks if queue has more items */
	public synchronized boolean hasMoreItems()
	{
		// Memory holds a contiguous run of the lowest queued IDs and is only short of full when it
		// holds every item. So an empty memory store means an empty queue.
		return (!memoryItemStore.isEmpty());
	}

	/** Returns the next item without removing it from the queue */
	public synchronized Externalizable getItem()
	{
		if (memoryItemStore.size() > 0) {
			return (Externalizable) ((ItemEntry) memoryItemStore.get(0)).getItem();
		}
		else
			return null;
	}

	/** Returns the next item and removes it from the queue */
	public synchronized Externalizable popItem() throws IOException, ClassNotFoundException
	{
		Object result = null;

		if (memoryItemStore.size() > 0) {
			ItemEntry itemEntry = (ItemEntry) memoryItemStore.get(0);
			result = itemEntry.getItem();

			// Because memory holds a contiguous run, the next ID to load is maxItemIDInMemory + 1.
			// One pop frees one slot, and one file refills it.
			if (maxItemID > maxItemIDInMemory) {
				File file = new File(persistentItemStore, String.valueOf(maxItemIDInMemory + 1));
				if (file.exists()) {
					ObjectInputStream ois = openItemStream(file);
					try {
						if (memoryItemStore.size() <= maxMemoryStoreSize) {
							memoryItemStore.add(new ItemEntry(ois.readObject(), file));
							maxItemIDInMemory++;
						}
					} finally {
						ois.close();
					}
				} else {
					// should never get here.
					log.error("Cannot find persistent item! (maxItemID:"+maxItemID+", maxItemIDInMemory:"+maxItemIDInMemory+")");
				}

			} else {
				// Every item on disk was already in memory, so the queue is empty and IDs restart
				// at 1 with the next add.
				if (memoryItemStore.size() == 1) {
					maxItemID = 0;
					maxItemIDInMemory = 0;
				}
			}

			memoryItemStore.remove(0);
			// A file that cannot be deleted stays on disk and is loaded again by the next
			// constructor.
			if (!itemEntry.getPersistentStore().delete())
				log.error("Couldn't delete item "+ itemEntry.getItem() +" at "+itemEntry.getPersistentStore().getAbsolutePath());
			queueSize--;
		}

		return (Externalizable) result;
	}

	/** Adds an item to the queue */
	public synchronized void addItem(Externalizable item) throws IOException
	{
		// The item is written to a file named by the new ID before it may enter memory.
		File fileStore = new File(persistentItemStore, String.valueOf(maxItemID + 1));
		boolean written = false;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileStore)));
			try {
				oos.writeObject(item);
			} finally {
				oos.close();
			}
			written = true;
		} finally {
			if (!written)
				fileStore.delete();
		}
		maxItemID++;
		queueSize++;
		// Memory has room only when it already holds every item, so the new item extends the run
		// and becomes the highest ID in memory.
		if (!memoryItemStoreIsFull()) {
			memoryItemStore.add(new ItemEntry(item, fileStore));
			maxItemIDInMemory = maxItemID;
		}
	}

	/** Get size of the queue.
	 *   @return The number of the queue's items */
	public synchronized long getSize()
	{
		return queueSize;
	}

	// private ItemEntry Entity
	private final static class ItemEntry
	{
		public ItemEntry(Object item, File fileStore)
		{
			this.item = item;
			this.persistentStore = fileStore;
		}
		public Object getItem()
		{
			return item;
		}
		public File getPersistentStore()
		{
			return persistentStore;
		}

		File persistentStore;
		Object item;
	}

}
