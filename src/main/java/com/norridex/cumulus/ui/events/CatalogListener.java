package com.norridex.cumulus.ui.events;

/**
 * Listener for catalogs being opened in and closed from collection windows.
 */
public interface CatalogListener<T> {

	void catalogOpened(CatalogEventObject<T> event);

	void catalogClosing(CatalogEventObject<T> event);
}
