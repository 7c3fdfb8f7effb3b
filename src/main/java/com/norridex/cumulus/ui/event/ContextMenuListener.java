package com.norridex.cumulus.ui.event;

/**
 * Listener for context menus of record and category collections being built and discarded.
 */
public interface ContextMenuListener extends java.util.EventListener {

	void contextMenuCreated(ContextMenuEvent event);

	void contextMenuDeleted(ContextMenuEvent event);
}
