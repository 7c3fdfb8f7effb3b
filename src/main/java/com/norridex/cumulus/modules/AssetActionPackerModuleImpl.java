package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;

/**
 * <p>Asset action packer module, which packages a collection of assets into a destination container.</p>
 */
public class AssetActionPackerModuleImpl extends AssetActionModuleImpl implements AssetActionPackerModule {


	AssetActionPackerModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}


	//- AssetActionPackerModule implementation -----------------------

	public Asset
	packageAssets (AssetCollection assets, Asset destinationContainer, String parameters)
	{
		// Delegates to the native module, passing the assets, destination container and parameters
		// string through unchanged.
		return m_nativeModule.packageAssets (assets, destinationContainer, parameters);
	}

}
