package com.norridex.cumulus.ui.events;

/**
 * Listener for collection windows being opened, closed and brought to front.
 */
public interface CollectionWindowListener<T> {

	void collectionWindowOpened(CollectionWindowEventObject<T> event);

	void collectionWindowClosing(CollectionWindowEventObject<T> event);

	void frontCollectionWindowChanged(CollectionWindowEventObject<T> event);
}
