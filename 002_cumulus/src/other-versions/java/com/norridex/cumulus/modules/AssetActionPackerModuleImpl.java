/*
 * Packer module that adds packageAssets to the asset action base, handing the collection,
 * destination container and file name straight to the wrapped native module and returning its
 * Asset.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;

public class AssetActionPackerModuleImpl extends AssetActionModuleImpl 
	implements AssetActionPackerModule {
	AssetActionPackerModuleImpl(NativeModule nativeModule, int type) {
		super(nativeModule, type);
	}
	
	public Asset packageAssets(AssetCollection assetCollection, Asset destinationContainer, String destinationFileName) {
		return m_nativeModule.packageAssets(assetCollection, destinationContainer, destinationFileName);
	}

}
