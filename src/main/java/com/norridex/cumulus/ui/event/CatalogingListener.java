package com.norridex.cumulus.ui.event;

/**
 * Listener for cataloging processes starting and finishing.
 */
public interface CatalogingListener extends java.util.EventListener {

	void catalogingProcessStarted(CatalogingEvent event);

	void catalogingProcessFinished(CatalogingEvent event);
}
