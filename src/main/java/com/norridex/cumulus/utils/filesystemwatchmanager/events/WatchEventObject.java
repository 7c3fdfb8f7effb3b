package com.norridex.cumulus.utils.filesystemwatchmanager.events;

import com.norridex.cumulus.events.BaseEventObject;

import java.io.File;
import java.util.List;

/**
 * A change of a file in a watched folder. For a rename, oldFile is the file's former name.
 */
public class WatchEventObject<_Source> extends BaseEventObject<_Source, WatchListener<_Source>>
{
	/** The kind of change; the native side passes the ID. */
	public enum EventType
	{
		CREATED(0), DELETED(1), MODIFIED(2), RENAMED(3);

		private int id;

		EventType(int id)
		{
			this.id = id;
		}

		/** @return the type with the given ID, or null */
		public static EventType find(int id)
		{
			for (EventType type : values())
			{
				if (type.id == id)
					return type;
			}
			return null;
		}
	}

	private int watchID;
	private EventType eventType;
	private File file;
	private File oldFile;

	public WatchEventObject(int watchID, EventType eventType, File file, File oldFile)
	{
		this.watchID = watchID;
		this.eventType = eventType;
		this.file = file;
		this.oldFile = oldFile;
	}

	public int getWatchID()
	{
		return watchID;
	}

	public EventType getEventType()
	{
		return eventType;
	}

	public File getFile()
	{
		return file;
	}

	public File getOldFile()
	{
		return oldFile;
	}

	@Override
	public String toString()
	{
		return eventType + " " + file + (eventType == EventType.RENAMED ? " (was " + oldFile + ")" : "");
	}

	protected void fire(List<WatchListener<_Source>> listeners)
	{
		// An unknown type reaches no listener.
		if (eventType == null)
			return;
		for (WatchListener<_Source> l : listeners)
		{
			switch (eventType)
			{
			case CREATED:  l.fileCreated(this); break;
			case DELETED:  l.fileDeleted(this); break;
			case MODIFIED: l.fileModified(this); break;
			case RENAMED:  l.fileRenamed(this); break;
			}
		}
	}
}
