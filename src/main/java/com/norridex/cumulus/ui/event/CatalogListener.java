package com.norridex.cumulus.ui.event;

/**
 * Listener for catalogs being opened in and closed from the application.
 */
public interface CatalogListener extends java.util.EventListener {

	void catalogOpened(CatalogEvent event);

	void catalogClosed(CatalogEvent event);
}
