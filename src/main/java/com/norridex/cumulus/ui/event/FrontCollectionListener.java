package com.norridex.cumulus.ui.event;

/**
 * Listener for another record collection coming to front.
 */
public interface FrontCollectionListener extends java.util.EventListener {

	void frontCollectionChanged(FrontCollectionEvent event);
}
