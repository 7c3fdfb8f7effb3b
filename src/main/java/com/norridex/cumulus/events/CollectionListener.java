/*
 * Receives changes to a collection. Each method has its own event class whose fire method calls
 * it, except catalogAdded and catalogRemoved, which share CollectionCatalogEventObject and are
 * chosen by its type.
 */
package com.norridex.cumulus.events;

/**
 * Listener for changes of a collection's content, sorting and catalogs.
 */
public interface CollectionListener<_Source> extends BaseEventListener<_Source>
{
	void itemAdded(CollectionItemAddedEventObject<_Source> event);

	void itemUpdated(CollectionItemUpdatedEventObject<_Source> event);

	void itemDeleted(CollectionItemDeletedEventObject<_Source> event);

	void contentChanged(CollectionContentChangedEventObject<_Source> event);

	void sortingChanged(CollectionSortingChangedEventObject<_Source> event);

	void catalogAdded(CollectionCatalogEventObject<_Source> event);

	void catalogRemoved(CollectionCatalogEventObject<_Source> event);
}
