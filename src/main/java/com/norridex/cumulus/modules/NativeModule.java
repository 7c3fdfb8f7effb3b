/*
 * Wraps a native module object, identified by an int handle, so Java code can query it and open
 * its dialogs. Most public methods forward straight to a private native method with a numbered
 * suffix. Overloads without a session argument pass null for it, and the native side decides what
 * that means. The session, the name in the session's language and the two field lists are fetched
 * once and then kept in fields. The native resources are released in finalize.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.JPack;

/**
 * Java peer of a native module object. m_native is set only by the private constructor, so
 * instances are created from native code.
 */
class NativeModule {
	/**
	 * m_native takes the handle given by native code. No Java method here reads it, so only the
	 * native methods make use of it.
	 */
	private NativeModule(int ptr) {
		m_native = ptr;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void finalize() {
		// Native resources are released first. Any Throwable from super.finalize is swallowed, so
		// the finalizer never raises.
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
		;
	}

	/**
	 * Called only from finalize, which the JVM runs at most once per object.
	 */
	private native void finalizeNative1();

	/**
	 * Double-checked locking on the volatile field. Once a non-null session is stored, later calls
	 * skip the lock; a null result is fetched again on the next call.
	 */
	public CumulusSession getCumulusSession() {
		if (cumulusSession == null) {
			synchronized (this) {
				if (cumulusSession == null) {
					cumulusSession = getCumulusSession1();
				}
			}
		}
		return cumulusSession;
	}

	/**
	 * The native side may return null here. getName and toString then fail, because they read the
	 * language ID from this result.
	 */
	private native CumulusSession getCumulusSession1();

	public GUID getGUID() {
		return getGUID1();
	}

	private native GUID getGUID1();

	/**
	 * Not cached. Each call asks native code for the name in languageID.
	 */
	public String getName(int languageID) {
		return getName1(languageID);
	}

	private native String getName1(int languageID);

	/**
	 * The name is cached in the session's language on first use. It is kept even if that language
	 * changes later.
	 */
	public String getName() {
		if (name == null) {
			// If getCumulusSession returns null, getLanguageID throws NullPointerException and
			// name stays null. Name is not synchronized, so two threads on the first call may both
			// fetch it, and the later write is the one kept.
			name = getName1(getCumulusSession().getLanguageID());
		}
		return name;
	}

	/**
	 * Goes through the cached getName, so the first toString also fetches the session and carries
	 * the same NullPointerException risk.
	 */
	public String toString() {
		return getName();
	}

	public boolean supportsType(int assetModuleType) {
		return supportsType1(assetModuleType);
	}

	private native boolean supportsType1(int assetModuleType);

	public void showAboutDialog() {
		showAboutDialog1();
	}

	private native void showAboutDialog1();

	/**
	 * Forwards null as the session to the session overload, so both forms end in the same native
	 * query.
	 */
	public boolean hasPreferencesDialog() {
		return hasPreferencesDialog(null);
	}

	public boolean hasPreferencesDialog(CumulusSession cumulusSession) {
		return hasPreferencesDialog1(cumulusSession);
	}

	private native boolean hasPreferencesDialog1(CumulusSession cumulusSession);

	/**
	 * This older form uses Pack and takes no session at all. The form below uses JPack and passes
	 * the caller's session, which may be null.
	 */
	public Pack showPreferencesDialog(Pack prefsModulePreferencesPack) {
		return showPreferencesDialog1(prefsModulePreferencesPack);
	}

	private native Pack showPreferencesDialog1(Pack prefsModulePreferencesPack);

	public JPack showPreferencesDialog(CumulusSession cumulusSession, JPack prefsModulePreferencesPack) {
		return showPreferencesDialog2(cumulusSession, prefsModulePreferencesPack);
	}

	private native JPack showPreferencesDialog2(CumulusSession cumulusSession, JPack prefsModulePreferencesPack);

	/**
	 * Same null-session delegation as hasPreferencesDialog.
	 */
	public boolean hasParametersDialog() {
		return hasParametersDialog(null);
	}

	public boolean hasParametersDialog(CumulusSession cumulusSession) {
		return hasParametersDialog1(cumulusSession);
	}

	private native boolean hasParametersDialog1(CumulusSession cumulusSession);

	/**
	 * Passes the main record pane's items only if both an application and a current collection
	 * window exist; otherwise the native dialog gets null. The cast throws ClassCastException if
	 * the pane holds another collection type.
	 */
	public JPack showParametersDialog(JPack sourceParamsPack) {
		return showParametersDialog(null, sourceParamsPack);
	}

	public JPack showParametersDialog(CumulusSession cumulusSession, JPack sourceParamsPack) {
		// Stays null unless both the application and a current collection window are found. The
		// native dialog must therefore accept a null collection.
		MultiRecordItemCollection multiItemCollection = null;
		Application application = Application.getInstance();
		if (application != null) {
			CollectionWindow collectionWindow = application
					.getCurrentCollectionWindow();
			if (collectionWindow != null) {
				multiItemCollection = (MultiRecordItemCollection) collectionWindow
						.getMainRecordPane().getMultiItemCollection();
			}
		}
		return showParametersDialog1(cumulusSession, sourceParamsPack, multiItemCollection);
	}

	private native JPack showParametersDialog1(CumulusSession cumulusSession, JPack sourceParamsPack,
			MultiRecordItemCollection multiItemCollection);

	/**
	 * The Pack forms take no session. The JPack forms further down add one. formatIndexInFilter is
	 * forwarded unchanged in all four.
	 */
	public boolean hasFormatPreferencesDialog(Pack prefsModulePreferencesPack,
			int formatIndexInFilter) {
		return hasFormatPreferencesDialog1(prefsModulePreferencesPack,
				formatIndexInFilter);
	}

	private native boolean hasFormatPreferencesDialog1(
			Pack prefsModulePreferencesPack, int formatIndexInFilter);

	public Pack showFormatPreferencesDialog(Pack prefsModulePreferencesPack,
			int formatIndexInFilter) {
		return showFormatPreferencesDialog1(prefsModulePreferencesPack,
				formatIndexInFilter);
	}

	private native Pack showFormatPreferencesDialog1(
			Pack prefsModulePreferencesPack, int formatIndexInFilter);

	public boolean hasFormatPreferencesDialog(CumulusSession cumulusSession,
			JPack prefsModulePreferencesPack, int formatIndexInFilter) {
		return hasFormatPreferencesDialog2(cumulusSession, prefsModulePreferencesPack,
				formatIndexInFilter);
	}

	private native boolean hasFormatPreferencesDialog2(CumulusSession cumulusSession,
			JPack prefsModulePreferencesPack, int formatIndexInFilter);

	public JPack showFormatPreferencesDialog(CumulusSession cumulusSession,
			JPack prefsModulePreferencesPack, int formatIndexInFilter) {
		return showFormatPreferencesDialog2(cumulusSession, prefsModulePreferencesPack,
				formatIndexInFilter);
	}

	private native JPack showFormatPreferencesDialog2(CumulusSession cumulusSession,
			JPack prefsModulePreferencesPack, int formatIndexInFilter);

	/**
	 * The two boolean flags are forwarded in the same order to the native check. Only the session
	 * argument differs between the overloads.
	 */
	public boolean canBrowseForAsset(boolean allowContainer,
			boolean allowAsset) {
		return canBrowseForAsset(null, allowContainer, allowAsset);
	}

	public boolean canBrowseForAsset(CumulusSession cumulusSession,
			boolean allowContainer, boolean allowAsset) {
		return canBrowseForAsset1(cumulusSession, allowContainer, allowAsset);
	}

	private native boolean canBrowseForAsset1(CumulusSession cumulusSession, boolean allowContainer,
			boolean allowAsset);

	/**
	 * Passes null as defaultNameForContainer.
	 */
	public Asset browseForAsset(boolean allowContainer,
			boolean allowAsset, String title) {
		return browseForAsset1(null, allowContainer, allowAsset, title, null);
	}

	/**
	 * All four browseForAsset overloads share browseForAsset1. They differ only in whether the
	 * session and defaultNameForContainer are given or replaced by null.
	 */
	public Asset browseForAsset(CumulusSession cumulusSession, boolean allowContainer,
			boolean allowAsset, String title) {
		return browseForAsset1(cumulusSession, allowContainer, allowAsset, title, null);
	}

	public Asset browseForAsset(CumulusSession cumulusSession, boolean allowContainer,
			boolean allowAsset, String title,
			String defaultNameForContainer) {
		return browseForAsset1(cumulusSession, allowContainer, allowAsset, title,
				defaultNameForContainer);
	}

	/**
	 * Parameter order matches the session overload above, without the leading session. This keeps
	 * title and defaultNameForContainer in the same positions.
	 */
	public Asset browseForAsset(boolean allowContainer,
			boolean allowAsset, String title,
			String defaultNameForContainer) {
		return browseForAsset1(null, allowContainer, allowAsset, title,
				defaultNameForContainer);
	}

	private native Asset browseForAsset1(CumulusSession cumulusSession, boolean allowContainer,
			boolean allowAsset, String title,
			String defaultNameForContainer);

	/**
	 * The session-less forms pass null for cumulusSession to the shared native call.
	 */
	public byte[] createAssetReferenceData(Asset asset) {
		return createAssetReferenceData1(null, asset);
	}

	public byte[] createAssetReferenceData(CumulusSession cumulusSession,
			Asset asset) {
		return createAssetReferenceData1(cumulusSession, asset);
	}

	private native byte[] createAssetReferenceData1(
			CumulusSession cumulusSession, Asset asset);

	/**
	 * showUI and resolverContainer are passed through untouched. Here the session is null, and the
	 * overload below lets the caller supply one.
	 */
	public Asset resolveAssetReferenceData(byte[] data, boolean showUI,
			Asset resolverContainer) {
		return resolveAssetReferenceData1(null, data, showUI,
				resolverContainer);
	}

	public Asset resolveAssetReferenceData(CumulusSession cumulusSession,
			byte[] data, boolean showUI, Asset resolverContainer) {
		return resolveAssetReferenceData1(cumulusSession, data, showUI,
				resolverContainer);
	}

	private native Asset resolveAssetReferenceData1(
			CumulusSession cumulusSession, byte[] data, boolean showUI,
			Asset resolverContainer);

	/**
	 * Both isMetadataAsset overloads, like the getMetadataAsset pair below, reduce to one native
	 * call and differ only in the session passed.
	 */
	public boolean isMetadataAsset(Asset asset) {
		return isMetadataAsset1(null, asset);
	}

	public boolean isMetadataAsset(CumulusSession cumulusSession, Asset asset) {
		return isMetadataAsset1(cumulusSession, asset);
	}

	private native boolean isMetadataAsset1(CumulusSession cumulusSession, Asset asset);

	public Asset getMetadataAsset(Asset asset) {
		return getMetadataAsset1(null, asset);
	}

	public Asset getMetadataAsset(CumulusSession cumulusSession, Asset asset) {
		return getMetadataAsset1(cumulusSession, asset);
	}

	private native Asset getMetadataAsset1(CumulusSession cumulusSession, Asset asset);

	/**
	 * All four overloads funnel into one native check. The non-catalog forms pass null as
	 * catalogName. A null assetReferencePart throws NullPointerException here, before native code
	 * runs.
	 */
	public boolean isValidExclusiveAssetReference(
			AssetReferencePart assetReferencePart) {
		return isValidExclusiveAssetReference1(null,
				assetReferencePart.getBinaryData(), null);
	}

	/**
	 * The session forms take the fieldvalue AssetReferencePart, while the session-less forms take
	 * the AssetReferencePart imported at the top. Callers pick the overload by which of the two
	 * types they hold.
	 */
	public boolean isValidExclusiveAssetReference(CumulusSession cumulusSession,
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart) {
		return isValidExclusiveAssetReference1(cumulusSession,
				assetReferencePart.getBinaryData(), null);
	}

	public boolean isValidExclusiveAssetReferenceForCatalog(
			AssetReferencePart assetReferencePart, String catalogName) {
		// Catalog name null in the non-catalog forms and the caller's value here. The same native
		// check serves both.
		return isValidExclusiveAssetReference1(null, assetReferencePart.getData(),
				catalogName);
	}

	public boolean isValidExclusiveAssetReferenceForCatalog(CumulusSession cumulusSession,
			com.norridex.cumulus.fieldvalue.AssetReferencePart assetReferencePart,
			String catalogName) {
		return isValidExclusiveAssetReference1(cumulusSession,
				assetReferencePart.getBinaryData(), catalogName);
	}

	private native boolean isValidExclusiveAssetReference1(CumulusSession cumulusSession, byte[] data,
			String catalogName);

	/**
	 * No session argument. All five streaming parameters, including server port and type as ints,
	 * go to native code as given.
	 */
	public String getStreamingServerURL(Item item,
			String streamingServerName, int streamingServerPort,
			String streamingBaseURL, int streamingServerType) {
		return getStreamingServerURL1(item, streamingServerName,
				streamingServerPort, streamingBaseURL, streamingServerType);
	}

	private native String getStreamingServerURL1(Item item,
			String streamingServerName, int streamingServerPort,
			String streamingBaseURL, int streamingServerType);

	/**
	 * Synchronized lazy cache. The list is fetched natively until a non-null result arrives, and
	 * after that every caller shares the same array, so callers must not modify it.
	 */
	public synchronized FieldListEntry[] getAvailableRecordFields() {
		if (availableRecordFields == null) {
			availableRecordFields = getAvailableRecordFields1();
		}
		return availableRecordFields;
	}

	private native FieldListEntry[] getAvailableRecordFields1();

	/**
	 * Both field-list getters and the lock in getCumulusSession synchronize on this instance. A
	 * slow native fetch in one therefore blocks the others until it returns.
	 */
	public synchronized FieldListEntry[] getAvailableCategoryFields() {
		if (availableCategoryFields == null) {
			availableCategoryFields = getAvailableCategoryFields1();
		}
		return availableCategoryFields;
	}

	private native FieldListEntry[] getAvailableCategoryFields1();

	/**
	 * Forwards the collection, destination container and file name. The Asset returned comes from
	 * native code and is not cached.
	 */
	public Asset packageAssets(AssetCollection assetCollection,
							   Asset destinationContainer,
							   String destinationFileName) {
		return packageAssets1(assetCollection, destinationContainer, destinationFileName);
	}

	private native Asset packageAssets1(AssetCollection assetCollection,
								Asset destinationContainer,
								String destinationFileName);

	/**
	 * start and end are passed as doubles without any range check in Java.
	 */
	public JPack getMP4StreamingDetails(Asset asset, double start, double end) {
		return getMP4StreamingDetails1(asset, start, end);
	}

	private native JPack getMP4StreamingDetails1(Asset asset, double start, double end);

	/**
	 * The JPack result is returned as produced natively, and enabled is passed unchanged.
	 */
	public JPack setVersioningEnabled(AssetReference assetReference, boolean enabled) {
		return setVersioningEnabled1(assetReference, enabled);
	}

	private native JPack setVersioningEnabled1(AssetReference assetReference, boolean enabled);

	private int m_native = 0;

	/**
	 * Filled by getName() on first use and never reset. It holds the name in whatever language the
	 * session had then.
	 */
	private String name = null;

	/**
	 * Volatile so that a session stored inside the synchronized block is seen by threads that read
	 * it in the unlocked first check.
	 */
	private volatile CumulusSession cumulusSession = null;

	/**
	 * Null until a native fetch returns a non-null array. It is guarded by this object's monitor
	 * through the synchronized getter.
	 */
	private FieldListEntry[] availableRecordFields = null;

	private FieldListEntry[] availableCategoryFields = null;
}
