/*
 * Stores five long-valued statistics, a last-live timestamp and four queue sizes, in the inherited
 * option storage, each under a four-character key packed by JPack.buildKey. Each getter or setter
 * reads or writes one slot through getOption or setOption, passing 0 as the fallback value on
 * reads. The static block turns the registry into the dataKeys table once, at class load, so the
 * index constants must stay in step with the order of the registry array.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FilesystemCompanionInstanceStatistics
	extends BaseManager
{

	/*
	 * =================
	 * REGISTRY KEYS
	 * =================
	 */
	private static final int LAST_LIVE_DATE = 0;
	private static final int EVENT_QUEUE_SIZE = 1;
	private static final int RESYNC_QUEUE_SIZE_RECORDS_WITHOUT_ASSET = 2;
	private static final int RESYNC_QUEUE_SIZE_RECORDS_WITHOUT_CHECKSUM = 3;
	private static final int RESYNC_QUEUE_SIZE_ASSETS_WITHOUT_RECORD = 4;

	/**
	 * Order matters: entry i is reached through dataKeys[i], so LAST_LIVE_DATE = 0 selects "LLDt"
	 * and EVENT_QUEUE_SIZE = 1 selects "QuSz"; inserting an entry in the middle would shift every
	 * later constant.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("LLDt", long.class, "Last Live Date", false),
		new RegistryEntry("QuSz", long.class, "Event Queue Size", false),
		new RegistryEntry("RRwA", long.class, "Queue Size Records Without Asset", false),
		new RegistryEntry("RRw5", long.class, "Queue Size Records Without MD5", false),
		new RegistryEntry("RAwR", long.class, "Queue Size Assets Without Record", false)
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	static
	{
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++)
		{
			// Each registry key is packed once here; only entries whose childClass flag is set
			// also go into pathEntryToClass.
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}

	protected FilesystemCompanionInstanceStatistics(JPack coreData, Saver saver, String path,
		PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public Date getLastLiveDate()
	{
		// The stored value is milliseconds since the epoch, so with the 0L fallback this returns a
		// Date at the epoch rather than null.
		return new Date(getOption(dataKeys[LAST_LIVE_DATE], 0L));
	}

	public void setLastLiveDate(Date now)
	{
		// Stores now.getTime(); passing null throws NullPointerException before anything is
		// written.
		setOption(dataKeys[LAST_LIVE_DATE], now.getTime());
	}

	public long getEventQueueSize()
	{
		return getOption(dataKeys[EVENT_QUEUE_SIZE], 0L);
	}

	public void setEventQueueSize(long value)
	{
		setOption(dataKeys[EVENT_QUEUE_SIZE], value);
	}

	public long getResyncQueueSizeRecordsWithoutAsset()
	{
		return getOption(dataKeys[RESYNC_QUEUE_SIZE_RECORDS_WITHOUT_ASSET], 0L);
	}

	public void setResyncQueueSizeRecordsWithoutAsset(long value)
	{
		setOption(dataKeys[RESYNC_QUEUE_SIZE_RECORDS_WITHOUT_ASSET], value);
	}

	public long getResyncQueueSizeAssetsWithoutRecord()
	{
		return getOption(dataKeys[RESYNC_QUEUE_SIZE_ASSETS_WITHOUT_RECORD], 0L);
	}

	public void setResyncQueueSizeAssetsWithoutRecord(long value)
	{
		setOption(dataKeys[RESYNC_QUEUE_SIZE_ASSETS_WITHOUT_RECORD], value);
	}

	public long getResyncQueueSizeRecordsWithoutChecksum()
	{
		return getOption(dataKeys[RESYNC_QUEUE_SIZE_RECORDS_WITHOUT_CHECKSUM], 0L);
	}

	public void setResyncQueueSizeRecordsWithoutChecksum(long value)
	{
		setOption(dataKeys[RESYNC_QUEUE_SIZE_RECORDS_WITHOUT_CHECKSUM], value);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}

}
