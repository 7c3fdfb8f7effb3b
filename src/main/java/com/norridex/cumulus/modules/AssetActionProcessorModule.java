package com.norridex.cumulus.modules;

/**
 * Asset action module that processes assets.
 */
public interface AssetActionProcessorModule extends AssetActionModule {
}
