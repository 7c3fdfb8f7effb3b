/*
 * Java-side handle for one native module: m_native holds the int pointer given to the private
 * constructor, and most methods are native calls on that module. ModuleRegistry gets these objects
 * from NativeModules, tests supportsType for each type bit and wraps each match in a typed module
 * object. finalize hands cleanup to the native side.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.utils.JPack;

/**
 * Class representing a module on Java side.
 * It holds a pointer to the native side wrapper-instance
 * and delegates its operations to native code.
 */
class NativeModule
{
	/**
	 * Pointer to the native module.
	 */
	private int m_native = 0;

	/**
	 * Initializes this object to represent
	 * a given native side module.
	 * <STRONG>This method may be called at native side only.</STRONG>
	 * @param pNativeModuleWrapper a pointer to a NATIVE module wrapper.
	 */
	private NativeModule(int pNativeModuleWrapper)
	{
		// No Java code shown here reads or changes m_native after this assignment.
		m_native = pNativeModuleWrapper;
	}

	/**
	 * Native cleanup runs before the superclass finalizer, and any Throwable from super.finalize
	 * is swallowed so finalization never propagates an error.
	 */
	protected void finalize()
	{
		finalizeNative();

		try
		{
			super.finalize();
		}
		catch(Throwable t)
		{
		}
	}

	private native void finalizeNative();

	public native CumulusSession getCumulusSession ();

	public native GUID getGUID();

	public native String getName(int languageIdentifier);

	public String getName()
	{
		// Uses the language of the module's own session, so a null from getCumulusSession ends in
		// a NullPointerException.
		return getName(getCumulusSession().getLanguageID());
	}

	/**
	 * {@inheritDoc}.
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * type is one bit of ModuleRegistry's mask (1, 2, 4, 8, 16, 32 or 64); a module supporting
	 * several bits lands in several caches.
	 */
	public native boolean supportsType(int type);

	public native void showAboutDialog();

	public native boolean hasPreferencesDialog();

	public native Pack showPreferencesDialog(Pack previousPreferences);

	public native boolean hasParametersDialog();

	public native JPack showParametersDialog(JPack previousParameters);

	public native boolean hasFormatPreferencesDialog(Pack formatSpecificPreferences, int formatIndex);

	public native Pack showFormatPreferencesDialog(Pack formatSpecificPreferences, int formatIndex);

	public native boolean canBrowseForAsset(boolean directoriesAllowed, boolean filesAllowed);

	public native Asset browseForAsset(boolean directoriesAllowed, boolean filesAllowed, String suggestedDialogTitle);

	/**
	 * Maps allowContainer and allowAsset onto directoriesAllowed and filesAllowed of the private
	 * native browseForAsset2, adding a default name.
	 */
	public Asset browseForAsset(boolean allowContainer, boolean allowAsset, String title, String defaultNameForContainer)
	{
		return browseForAsset2(allowContainer, allowAsset, title, defaultNameForContainer);
	}

	/**
	 * For internal use only.
	 */
	private native Asset browseForAsset2(boolean directoriesAllowed, boolean filesAllowed, String suggestedDialogTitle, String defaultAssetName);

	public native byte[] createAssetReferenceData(Asset asset);

	native Asset resolveAssetReferenceData(byte[] referenceData, boolean tryToFindMovedAssets, Asset originalAssetForIntelligentSearch);

	native boolean isMetadataAsset(Asset asset);

	native Asset getMetadataAsset(Asset asset);

	boolean isValidExclusiveAssetReference (AssetReferencePart assetReferencePart)
	{
		return isValidExclusiveAssetReference1(assetReferencePart);
	}

	private native boolean isValidExclusiveAssetReference1(AssetReferencePart assetReferencePart);

	boolean isValidExclusiveAssetReferenceForCatalog(AssetReferencePart assetReferencePart, String catalogItemUID)
	{
		return isValidExclusiveAssetReferenceForCatalog1(assetReferencePart, catalogItemUID);
	}

	private native boolean isValidExclusiveAssetReferenceForCatalog1(AssetReferencePart assetReferencePart, String catalogItemUID);

	/**
	 * Reached through AssetStorageMPEGModuleImpl.getStreamingServerURL, which passes its base URL
	 * and server type as streamingPath and streamAction.
	 */
	native String getStreamingServerURL1(Record record, String streamingServerName, int port, String streamingPath, int streamAction);
}
