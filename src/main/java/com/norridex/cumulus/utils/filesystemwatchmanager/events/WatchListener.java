/*
 * Callback interface with one method per kind of change; WatchEventObject.fire calls the method
 * matching the event's type on each listener.
 */
package com.norridex.cumulus.utils.filesystemwatchmanager.events;

import com.norridex.cumulus.events.BaseEventListener;

/**
 * Listener for changes in a watched folder.
 */
public interface WatchListener<_Source> extends BaseEventListener<_Source>
{
	void fileCreated(WatchEventObject<_Source> event);

	void fileDeleted(WatchEventObject<_Source> event);

	void fileModified(WatchEventObject<_Source> event);

	void fileRenamed(WatchEventObject<_Source> event);
}
