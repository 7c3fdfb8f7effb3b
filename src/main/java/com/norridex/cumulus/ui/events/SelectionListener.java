package com.norridex.cumulus.ui.events;

/**
 * Listener for selection changes in the panes of a collection window.
 */
public interface SelectionListener<T> {

	void selectionChanged(SelectionChangedEventObject<T> event);
}
