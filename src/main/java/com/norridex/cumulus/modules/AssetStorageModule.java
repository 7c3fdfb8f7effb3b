/*
 * Contract for asset storage modules: browsing for an asset or container, going from an Asset to
 * reference bytes and from bytes back to an Asset, and checking exclusive asset references,
 * optionally against a named catalog. Most of these come in two forms, with and without a
 * CumulusSession, or once for each AssetReferencePart type.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;

public interface AssetStorageModule extends Module {
	public boolean canBrowseForAsset(boolean allowContainer,
			boolean allowAsset);

	public Asset browseForAsset(boolean allowContainer,
			boolean allowAsset, String title);

	/**
	 * Takes a defaultNameForContainer beyond what the three-argument form takes.
	 */
	public Asset browseForAsset(boolean allowContainer,
			boolean allowAsset, String title,
			String defaultNameForContainer);

	public byte[] createAssetReferenceData(Asset asset);

	public byte[] createAssetReferenceData(CumulusSession cumulusSession,
			Asset asset);

	public Asset resolveAssetReferenceData(byte[] data, boolean showUI,
			Asset resolverContainer);

	public Asset resolveAssetReferenceData(CumulusSession cumulusSession,
			byte[] data, boolean showUI, Asset resolverContainer);

	public boolean isValidExclusiveAssetReference(
			AssetReferencePart assetReferencePart);

	public boolean isValidExclusiveAssetReference(
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart);

	/**
	 * Takes a catalogName beyond what isValidExclusiveAssetReference takes.
	 */
	public boolean isValidExclusiveAssetReferenceForCatalog(
			AssetReferencePart assetReferencePart, String catalogName);

	public boolean isValidExclusiveAssetReferenceForCatalog(
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart,
			String catalogName);
}
