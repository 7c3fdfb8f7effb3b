/*
 * Metadata module whose two asset queries, whether an asset is a metadata asset and fetching the
 * metadata asset for one, are both answered by the wrapped native module.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;

public class AssetMetadataModuleImpl extends ModuleImpl
	implements AssetMetadataModule {
	AssetMetadataModuleImpl(NativeModule nativeModule, int type) {
		super(nativeModule, type);
	}
	
	public boolean isMetadataAsset(Asset asset) {
		return m_nativeModule.isMetadataAsset(asset);
	}

	public Asset getMetadataAsset(Asset asset) {
		return m_nativeModule.getMetadataAsset(asset);
	}
}
