/*
 * Adds nothing to AssetActionModuleImpl; its package-private constructor passes the native module
 * and type up and marks the object as a saver.
 */
package com.norridex.cumulus.modules;

/**
 * Asset action saver module.
 */
public class AssetActionSaverModuleImpl extends AssetActionModuleImpl implements AssetActionSaverModule {

	AssetActionSaverModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}
}
