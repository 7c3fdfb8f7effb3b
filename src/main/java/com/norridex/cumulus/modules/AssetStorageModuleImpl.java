/*
 * Wraps a NativeModule with asset storage operations: checking for and running a browse for an
 * asset or folder, turning an Asset into reference bytes and back, and validating exclusive asset
 * references. Each method forwards to one native call and returns its result as is. Session-free
 * overloads put null where the CumulusSession goes. The four browseForAsset overloads differ only
 * in whether a session and a default folder name are given.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;

/**
 * <p>Base interface class for all asset storage modules such as import and preview modules.</p>
 */
public class AssetStorageModuleImpl extends ModuleImpl implements AssetStorageModule {


	AssetStorageModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}


	//- AssetStorageModule implementation ----------------------------

	public boolean
	canBrowseForAsset (boolean allowFolderSelection, boolean allowAssetSelection)
	{
		// Takes the same two selection flags as browseForAsset, in the same order, so one pair of
		// values can serve both the check and the browse.
		return m_nativeModule.canBrowseForAsset (null, allowFolderSelection, allowAssetSelection);
	}

	public boolean
	canBrowseForAsset (CumulusSession session, boolean allowFolderSelection, boolean allowAssetSelection)
	{
		return m_nativeModule.canBrowseForAsset (session, allowFolderSelection, allowAssetSelection);
	}
	
	public Asset
	browseForAsset
	(
		boolean allowFolderSelection,
		boolean allowAssetSelection,
		String title
	)
	{
		// This three-argument form calls the four-argument native overload, so no default folder
		// name is sent at all, rather than a null one.
		return m_nativeModule.browseForAsset (null, allowFolderSelection, allowAssetSelection, title);
	}
	
	public Asset
	browseForAsset
	(
		boolean allowFolderSelection,
		boolean allowAssetSelection,
		String title,
		String defaultNameForFolderSelection
	)
	{
		return m_nativeModule.browseForAsset (null, allowFolderSelection, allowAssetSelection, title, defaultNameForFolderSelection);
	}

	public Asset
	browseForAsset
	(
		CumulusSession session,
		boolean allowFolderSelection,
		boolean allowAssetSelection,
		String title
	)
	{
		return m_nativeModule.browseForAsset (session, allowFolderSelection, allowAssetSelection, title);
	}
	
	public Asset
	browseForAsset
	(
		CumulusSession session,
		boolean allowFolderSelection,
		boolean allowAssetSelection,
		String title,
		String defaultNameForFolderSelection
	)
	{
		return m_nativeModule.browseForAsset (session, allowFolderSelection, allowAssetSelection, title, defaultNameForFolderSelection);
	}

	public byte[]
	createAssetReferenceData 
	(
		Asset asset
	)
	{
		// The byte array produced here has the same type that resolveAssetReferenceData accepts as
		// referenceData.
		return m_nativeModule.createAssetReferenceData (null, asset);
	}


	public byte[]
	createAssetReferenceData 
	(
		CumulusSession session, 
		Asset asset
	)
	{
		return m_nativeModule.createAssetReferenceData (session, asset);
	}


	public Asset 
	resolveAssetReferenceData 
	(
		byte[] referenceData, 
		boolean showUI, 
		Asset container
	)
	{
		// The referenceData reference is handed on without being copied or inspected, and showUI
		// and container pass through untouched.
		return m_nativeModule.resolveAssetReferenceData (null, referenceData, showUI, container);
	}
	
	
	public Asset
	resolveAssetReferenceData
	(
		CumulusSession session,
		byte[] referenceData, 
		boolean showUI, 
		Asset container
	)
	{
		return m_nativeModule.resolveAssetReferenceData (session, referenceData, showUI, container);
	}

	public boolean
	isValidExclusiveAssetReference
	(
		AssetReferencePart assetRef
	)
	{
		// Two types share the name AssetReferencePart. This com.norridex.cumulus variant goes to a
		// native overload that takes no session at all. The fieldvalue variant below passes null
		// as the session instead.
		return m_nativeModule.isValidExclusiveAssetReference (assetRef);
	}

	public boolean
	isValidExclusiveAssetReference
	(
		com.norridex.cumulus.fieldvalue.AssetReferencePart assetRef
	)
	{
		// This fieldvalue variant keeps the session-first native signature by filling the session
		// with null. No overload of this check accepts a session.
		return m_nativeModule.isValidExclusiveAssetReference (null, assetRef);
	}

	public boolean
	isValidExclusiveAssetReferenceForCatalog
	(
		AssetReferencePart assetRef,
		String catalogName
	)
	{
		// Same split as above: the com.norridex.cumulus type uses the native overload without a
		// session parameter.
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog (
			assetRef,
			catalogName);
	}


	public boolean
	isValidExclusiveAssetReferenceForCatalog
	(
		com.norridex.cumulus.fieldvalue.AssetReferencePart assetRef,
		String catalogName
	)
	{
		// Unlike isValidExclusiveAssetReference, this check has a session-taking overload for the
		// fieldvalue type, defined below. This form passes null in that slot.
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog (
			null,
			assetRef,
			catalogName);
	}


	public boolean
	isValidExclusiveAssetReferenceForCatalog
	(
		CumulusSession session,
		com.norridex.cumulus.fieldvalue.AssetReferencePart assetRef,
		String catalogName
	)
	{
		// session, assetRef and catalogName keep their order in the native call. The
		// com.norridex.cumulus AssetReferencePart has no session form of this check.
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog (
			session,
			assetRef,
			catalogName);
	}
}
