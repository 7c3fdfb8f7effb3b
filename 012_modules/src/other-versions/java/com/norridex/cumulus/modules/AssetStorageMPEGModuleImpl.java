/*
 * Asset storage module that ModuleRegistry creates for the native module whose GUID is
 * GUID.UID_AS_MPEG; it adds a streaming server URL lookup.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Record;

public class AssetStorageMPEGModuleImpl extends AssetStorageModuleImpl
{
	AssetStorageMPEGModuleImpl( NativeModule nativeModule, int type )
	{
		super(nativeModule, type);
	}

	public String getStreamingServerURL( Record record, String streamingServerName, int streamingServerPort, String streamingBaseURL, int streamingServerType )
	{
		// Passes every argument unchanged to the native side through the inherited m_nativeModule.
		return m_nativeModule.getStreamingServerURL1(record, streamingServerName, streamingServerPort, streamingBaseURL, streamingServerType);
	}
}
