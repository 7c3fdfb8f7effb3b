/*
 * Answers metadata-asset questions about an Asset by forwarding each call to the NativeModule kept
 * in ModuleImpl. Each query has a session-free overload that puts null where the CumulusSession
 * goes.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusSession;

/**
 * Interface for asset metadata modules.
 */
public class AssetMetadataModuleImpl extends ModuleImpl implements AssetMetadataModule {


	AssetMetadataModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}


	//- AssetMetadataModule implementation ----------------------------

	public boolean
	isMetadataAsset (Asset asset)
	{
		return m_nativeModule.isMetadataAsset (null, asset);
	}

	public boolean
	isMetadataAsset (CumulusSession session, Asset asset)
	{
		return m_nativeModule.isMetadataAsset (session, asset);
	}

	/**
	 * The Asset from the native call is returned as is, with no wrapping or checks here.
	 */
	public Asset
	getMetadataAsset (Asset asset)
	{
		return m_nativeModule.getMetadataAsset (null, asset);
	}

	public Asset
	getMetadataAsset (CumulusSession session, Asset asset)
	{
		return m_nativeModule.getMetadataAsset (session, asset);
	}

}
