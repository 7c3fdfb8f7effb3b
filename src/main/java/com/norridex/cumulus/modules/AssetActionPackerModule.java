package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;

/**
 * Asset action module that packages a collection of assets into a destination container.
 */
public interface AssetActionPackerModule extends AssetActionModule {
	Asset packageAssets(AssetCollection assets, Asset destinationContainer, String parameters);
}
