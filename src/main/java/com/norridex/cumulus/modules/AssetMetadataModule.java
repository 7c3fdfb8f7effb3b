package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;

/**
 * Module that reads and writes the metadata of assets, possibly kept in a separate asset.
 */
public interface AssetMetadataModule extends Module {
	boolean isMetadataAsset(Asset asset);

	Asset getMetadataAsset(Asset asset);
}
