/*
 * Callbacks for a cataloging run, one for each CatalogingEventObject.Type; the event's fire method
 * calls the one matching its type on every registered listener in list order.
 */
package com.norridex.cumulus.events;

/**
 * Listener for the steps of a cataloging or update run.
 */
public interface CatalogingListener<_Source> extends BaseEventListener<_Source>
{
	void catalogingStarted(CatalogingEventObject<_Source> event);

	void catalogingFinished(CatalogingEventObject<_Source> event);

	void countingAssets(CatalogingEventObject<_Source> event);

	void assetAdded(CatalogingEventObject<_Source> event);

	void assetUpdated(CatalogingEventObject<_Source> event);

	void assetIgnored(CatalogingEventObject<_Source> event);

	void assetFailed(CatalogingEventObject<_Source> event);
}
