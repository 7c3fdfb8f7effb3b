package com.norridex.cumulus.modules;

/**
 * Asset action module that saves assets.
 */
public interface AssetActionSaverModule extends AssetActionModule {
}
