/*
 * Adds MPEG streaming calls on top of the AssetStorageModuleImpl storage operations. Both URL
 * methods end in the same Item-based native call, and the MP4 details come back as a JPack from
 * the native module.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.utils.JPack;

/**
 * <p>Specific asset storage module for asset formats belonging to the MPEG category,
 * used to generate streaming URLs for their respective asset formats.</p>
 */
public class AssetStorageMPEGModuleImpl extends AssetStorageModuleImpl {


	AssetStorageMPEGModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}


	//- MPEG streaming ------------------------

	public String
	getStreamingServerURL
	(
		Record		   record,
		String		   streamingServerName,
		int			   streamingServerPort,
		String		   streamingBaseURL,
		int		   streamingServerType
	)
	{
		// getRecordItem() is called on record before delegating, so a null record throws
		// NullPointerException here instead of reaching the native side.
		return m_nativeModule.getStreamingServerURL (record.getRecordItem(), streamingServerName, streamingServerPort, streamingBaseURL, streamingServerType);
	}

	public String
	getStreamingServerURL
	(
		Item		   recordItem,
		String		   streamingServerName,
		int			   streamingServerPort,
		String		   streamingBaseURL,
		int		   streamingServerType
	)
	{
		return m_nativeModule.getStreamingServerURL (recordItem, streamingServerName, streamingServerPort, streamingBaseURL, streamingServerType);
	}

	/**
	 * start and end pass through as doubles with no range check or conversion in this class.
	 */
	public JPack
	getMP4StreamingDetails (Asset asset, double start, double end)
	{
		return m_nativeModule.getMP4StreamingDetails (asset, start, end);
	}

}
