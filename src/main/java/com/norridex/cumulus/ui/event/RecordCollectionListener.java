package com.norridex.cumulus.ui.event;

/**
 * Listener for clicks on thumbnails of a record collection.
 */
public interface RecordCollectionListener extends java.util.EventListener {

	void thumbnailClicked(RecordCollectionEvent event);
}
