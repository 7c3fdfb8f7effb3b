package com.norridex.cumulus.ui.events;

/**
 * Listener for context menus being built and discarded.
 */
public interface ContextMenuListener<T> {

	void contextMenuCreated(ContextMenuEventObject<T> event);

	void contextMenuDeleted(ContextMenuEventObject<T> event);
}
