package com.norridex.cumulus.ui.event;

/**
 * Listener for selection changes of a record or category collection.
 */
public interface SelectionListener extends java.util.EventListener {

	void selectionChanged(SelectionEvent event);
}
