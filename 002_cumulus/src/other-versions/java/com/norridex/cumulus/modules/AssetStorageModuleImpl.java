/*
 * Storage module implementation in which every method forwards its arguments to the same-named
 * method of the native module held by ModuleImpl and returns that result unchanged. The methods
 * come in pairs: one with and one without a CumulusSession, or one for each of the two
 * AssetReferencePart types. The compiler picks the native overload from each argument's static
 * type.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;

public class AssetStorageModuleImpl extends ModuleImpl implements
		AssetStorageModule {
	AssetStorageModuleImpl(NativeModule nativeModule, int type) {
		super(nativeModule, type);
	}

	/**
	 * Reports whether browsing is possible for the given mix of containers and assets, so a caller
	 * can check it before calling browseForAsset with the same two flags.
	 */
	public boolean canBrowseForAsset(boolean allowContainer,
			boolean allowAsset) {
		return m_nativeModule.canBrowseForAsset(allowContainer,
				allowAsset);
	}

	public Asset browseForAsset(boolean allowContainer,
			boolean allowAsset, String title) {
		return m_nativeModule.browseForAsset(allowContainer, allowAsset,
				title);
	}

	public Asset browseForAsset(boolean allowContainer,
			boolean allowAsset, String title,
			String defaultNameForContainer) {
		return m_nativeModule.browseForAsset(allowContainer, allowAsset,
				title, defaultNameForContainer);
	}

	public byte[] createAssetReferenceData(Asset asset) {
		return m_nativeModule.createAssetReferenceData(asset);
	}

	public byte[] createAssetReferenceData(CumulusSession cumulusSession,
			Asset asset) {
		return m_nativeModule.createAssetReferenceData(cumulusSession, asset);
	}

	/**
	 * showUI and resolverContainer are passed on as given, so whether a dialog may appear is left
	 * entirely to the native module.
	 */
	public Asset resolveAssetReferenceData(byte[] data, boolean showUI,
			Asset resolverContainer) {
		return m_nativeModule.resolveAssetReferenceData(data, showUI,
				resolverContainer);
	}

	public Asset resolveAssetReferenceData(CumulusSession cumulusSession,
			byte[] data, boolean showUI, Asset resolverContainer) {
		return m_nativeModule.resolveAssetReferenceData(cumulusSession, data,
				showUI, resolverContainer);
	}

	public boolean isValidExclusiveAssetReference(
			AssetReferencePart assetReferencePart) {
		return m_nativeModule
				.isValidExclusiveAssetReference(assetReferencePart);
	}

	/**
	 * Takes the fieldvalue package's AssetReferencePart; the overload above takes the
	 * com.norridex.cumulus type imported at the top, and the catalog variants below split the same
	 * way.
	 */
	public boolean isValidExclusiveAssetReference(
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart) {
		return m_nativeModule
				.isValidExclusiveAssetReference(assetReferencePart);
	}

	public boolean isValidExclusiveAssetReferenceForCatalog(
			AssetReferencePart assetReferencePart, String catalogName) {
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog(
				assetReferencePart, catalogName);
	}

	public boolean isValidExclusiveAssetReferenceForCatalog(
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart,
			String catalogName) {
		return m_nativeModule.isValidExclusiveAssetReferenceForCatalog(
				assetReferencePart, catalogName);
	}
}
