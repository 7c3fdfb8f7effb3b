/*
 * Adds nothing to AssetActionModuleImpl; its package-private constructor passes the native module
 * and type up and marks the object as a processor.
 */
package com.norridex.cumulus.modules;

/**
 * Asset action processor module.
 */
public class AssetActionProcessorModuleImpl extends AssetActionModuleImpl implements AssetActionProcessorModule {

	AssetActionProcessorModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}
}
