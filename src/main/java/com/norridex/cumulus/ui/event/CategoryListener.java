package com.norridex.cumulus.ui.event;

/**
 * Listener for categories of a category collection being added, deleted or modified.
 */
public interface CategoryListener extends java.util.EventListener {

	void categoryAdded(CategoryEvent event);

	void categoryDeleted(CategoryEvent event);

	void categoryModified(CategoryEvent event);
}
