package com.norridex.cumulus.ui.event;

/**
 * Listener for records of a record collection being added, deleted or modified.
 */
public interface RecordListener extends java.util.EventListener {

	void recordAdded(RecordEvent event);

	void recordDeleted(RecordEvent event);

	void recordModified(RecordEvent event);
}
