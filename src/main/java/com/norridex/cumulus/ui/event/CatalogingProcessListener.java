package com.norridex.cumulus.ui.event;

/**
 * Listener for the assets handled by one cataloging process.
 */
public interface CatalogingProcessListener extends java.util.EventListener {

	void assetAdded(CatalogingProcessEvent event);

	void assetFailed(CatalogingProcessEvent event);

	void assetIgnored(CatalogingProcessEvent event);

	void assetUpdated(CatalogingProcessEvent event);
}
