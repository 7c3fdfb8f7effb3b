package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.Locale;
import java.util.Set;

/**
 * Class for storing asset references.
 * <p/>
 * The asset associated with an AssetReference can be returned by {@link #getAsset}. If the asset was not found then a {@link
 * UnresolvableAssetReferenceException} will be thrown.
 * <p/>
 * AssetReferences are lazy objects: they do not contain detailed information about the asset that it references: that information is
 * only retrieved from the system when it is required. Resources held by an AssetReference are released by {@link #close()}.
 */
public class AssetReference {

	/**
	 * Handle to the native object. It is zero until native initialisation or the private
	 * constructor sets it. equals and hashCode depend only on this value.
	 */
	private long m_native = 0;

	/**
	 * Wraps an existing native handle without creating a new native object.
	 */
	private AssetReference(long nativePointer) {
		this.m_native = nativePointer;
	}


	// ---------------------------------------------------------------------------------------------
	// Create an AssetReference using a specific session
	// ---------------------------------------------------------------------------------------------

	private volatile CumulusSession cumulusSession = null;

	/*
	 *  Constructs an {@link AssetReference} instance from a pathname or an XML string.
	 *
	 * @param session          The session in which this AssetReference should exist.
	 * @param pathNameOrXML    Either the pathname of the asset, relative to the catalog's asset storage root (e.g. "folder1\sub
	 *                         folder\asset.jpg"), or an XML string. The XML string should be in the same format as that returned
	 *                         by {@link #getAsXML()}.
	 * @param assetHandlingSet Identifies the asset handling set to use.
	 */
	public AssetReference(CumulusSession session, String pathNameOrXML, String assetHandlingSet) {
		// The Java code never assigns m_native here; the native call is what establishes the
		// handle.
		initNativeFromString1(session, pathNameOrXML, assetHandlingSet);
	}

	private native void initNativeFromString1(CumulusSession session, String pathNameOrXML, String assetHandlingSet);

	// ---------------------------------------------------------------------------------------------

	/**
	 * Does this AssetReference have a value?
	 *
	 * @return True if this AssetReference has a value (eg. references an asset) and false otherwise.
	 */
	public boolean hasValue() {
		return hasValue1();
	}

	private native boolean hasValue1();

	/**
	 * Clear the value of this AssetReference.
	 */
	public void clearValue() {
		clearValue1();
	}

	private native void clearValue1();


	/**
	 * Get the path of the asset relative to the catalog's asset storage root, suitable for display to a user.
	 *
	 * @return The path of the asset relative to the catalog's asset storage root.
	 */
	public String getDisplayString() {
		return getDisplayString1();
	}

	private native String getDisplayString1();

	/**
	 * Get the path of the asset relative to the catalog's asset storage root, suitable for display to a user in a given locale.
	 *
	 * @param locale The locale in which the string should be formatted.
	 * @return Localized value of this string.
	 */
	public String getDisplayString(java.util.Locale locale) {
		// locale.toString() gives a name such as "en_US". A null locale throws
		// NullPointerException before any native call.
		return getDisplayString2(locale.toString());
	}

	private native String getDisplayString2(String localeName);

	/**
	 * Set the AssetReference from a path relative to the catalog's asset storage root.
	 * <p/>
	 * If this set operation is unsuccessful, an exception will be thrown. Use {@link #hasValue()} to check whether the
	 * AssetReference is currently set to a valid value.
	 *
	 * @param pathRelativeToAssetStorageRoot The path of the asset relative to the catalog's asset storage root.
	 * @throws InvalidArgumentException Thrown if the value could not be set to the supplied pathRelativeToAssetStorageRoot.
	 */
	public void setFromDisplayString(String pathRelativeToAssetStorageRoot) throws InvalidArgumentException {
		setFromDisplayString1(pathRelativeToAssetStorageRoot);
	}

	private native void setFromDisplayString1(String pathRelativeToAssetStorageRoot);

	/**
	 * Set the AssetReference from a path relative to the catalog's asset storage root, when the path is interpreted in the
	 * specified {@code locale}. This is important if the path contains non-ascii characters.
	 * <p/>
	 * If this set operation is unsuccessful, an exception will be thrown. Use {@link #hasValue()} to check whether the
	 * AssetReference is currently set to a valid value.
	 *
	 * @param locale                         The locale in which the PathRelativeToAssetStorageRoot is specified.
	 * @param pathRelativeToAssetStorageRoot The path of the asset relative to the catalog's asset storage root.
	 * @throws InvalidArgumentException Thrown if the value could not be set to the supplied pathRelativeToAssetStorageRoot.
	 */
	public void setFromDisplayString(java.util.Locale locale, String pathRelativeToAssetStorageRoot) throws InvalidArgumentException {
		// A null locale throws NullPointerException; there is no fallback locale.
		setFromDisplayString2(locale.toString(), pathRelativeToAssetStorageRoot);
	}

	private native void setFromDisplayString2(String localeName, String pathRelativeToAssetStorageRoot);

	/**
	 * Get the session associated with this object.
	 *
	 * @return Session associated with this object.
	 */
	public CumulusSession getCumulusSession() {
		// Double-checked lookup. Because the field is volatile, the published session is visible
		// to other threads. If the native lookup returns null, every call tries again.
		if (cumulusSession == null) {
			synchronized (this) {
				if (cumulusSession == null) {
					cumulusSession = getCumulusSession1();
				}
			}
		}
		return cumulusSession;
	}

	private native CumulusSession getCumulusSession1();

	/**
	 * Get whether the referenced asset supports versioning or not.
	 *
	 * @return Whether the referenced asset supports versioning.
	 */
	public boolean supportsVersioning() {
		return supportsVersioning1();
	}

	private native boolean supportsVersioning1();

	/**
	 * Count the number of levels supported by the internal parsed form.
	 * <p/>
	 * The internal form is made up of multiple levels, each supporting one or more parts.
	 *
	 * @return Number of levels supported by the internal parsed form.
	 */
	public int countLevels() {
		return countLevels1();
	}

	private native int countLevels1();

	/**
	 * Return the number of parts described by the internal form of this asset reference. This number represents all parts on all
	 * levels.
	 *
	 * @return Total number of parts on all levels
	 */
	public int countParts() {
		return countParts1();
	}

	private native int countParts1();

	/**
	 * Return the part identified by the specified index.
	 *
	 * @param partIndex The index in the asset reference information of the part to get.
	 * @return The part at the specified index.
	 */
	public AssetReferencePart getPart(int partIndex) {
		return getPart1(partIndex);
	}

	private native AssetReferencePart getPart1(int partIndex);

	/**
	 * Return the part identified by the specified class ID.
	 *
	 * @param classID The class ID to use as the search key.
	 * @return The part with the given class ID.
	 */
	public AssetReferencePart getPart(GUID classID) {
		return getPart2(classID);
	}

	private native AssetReferencePart getPart2(GUID classID);

	/**
	 * Get the set of class IDs for the specified level.
	 *
	 * @param level Level to retrieve the class IDs for.
	 * @return The class IDs of the parts contained in the level.
	 */
	public java.util.Set<GUID> getPartClassIDs(int level) {
		return com.norridex.cumulus.utils.CollectionUtilities.toSet(getPartClassIDs1(level));
	}

	private native GUID[] getPartClassIDs1(int level);

	/**
	 * Get the value of this {@link AssetReference} instance in a textual serialized XML form suitable for storage or lossless
	 * recreation of an {@link AssetReference} instance. Useful if the value of an instance needs to be retained.
	 *
	 * @return The value of this {@link AssetReference} instance in the form of a serialized XML string.
	 */
	public String getAsXML() {
		return getAsXML1();
	}

	private native String getAsXML1();

	/**
	 * Get the asset that this AssetReference references if it exists.
	 *
	 * @param allowProxyAsset Whether a proxy asset may be returned.
	 * @return The Asset object that the reference references.
	 * @throws UnresolvableAssetReferenceException Thrown if the AssetReference does not reference an asset.
	 * @throws CumulusException                    Thrown for client and/or server side communication errors and for errors in
	 *                                             parameter values.
	 */
	public Asset getAsset(boolean allowProxyAsset) throws UnresolvableAssetReferenceException, CumulusException {
		// getAsset1 declares no checked exceptions, so this throws clause is the only signal to
		// callers that these exceptions can arise.
		return getAsset1(allowProxyAsset);
	}

	private native Asset getAsset1(boolean allowProxyAsset);

	/**
	 * Closes this AssetReference and frees its associated resources.
	 */
	public void close() {
		close1();
	}

	private native void close1();


	// ------------------------------------
	// Object methods
	// ------------------------------------

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AssetReference that = (AssetReference) o;

		// Identity is by native handle: two references built separately to the same asset are
		// unequal unless they share a handle. This is consistent with hashCode.
		return m_native == that.m_native;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit handle into an int. For example, 0x0000000100000002 gives 2 ^ 1 = 3.
		return (int) m_native ^ (int) (m_native >> 32);
	}

	// ------------------------------------
	// Finalizer
	// ------------------------------------

	@Override
	protected void finalize() {
		// The native release runs first. Anything thrown by super.finalize is swallowed so that no
		// exception leaves the finalizer.
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}

	private native void finalizeNative1();
}
