package com.norridex.cumulus;

/**
 * Listener for the assets cataloged into a {@link CatalogCollection}.
 */
public interface CatalogingEventListener {
	void assetAdded(String assetName, int recordID);

	void assetUpdated(String assetName, int recordID);

	void assetIgnored(String assetName);

	void assetFailed(String assetName, String errorMessage);
}
