package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.FileNotFoundException;

/** Proxy object that represents an asset on a disk or remotely
 */
public class AssetReference {
	/**
	 * Assigned only by the private int constructor. The public constructors hand all setup to a
	 * native init call.
	 */
	private int m_native=0;
	private AssetReference (int n) { m_native = n; }
	/**
	 * Native state is released first. The Throwable from Object.finalize must be caught because
	 * this override declares none.
	 */
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();
	public boolean equals(Object o) {
		if (this==o) return true;
		// The classes must match exactly, so a subclass instance never equals a plain
		// AssetReference.
		if (o==null || o.getClass()!=getClass()) return false;
		return isEqual((AssetReference) o);
	}
	private native boolean isEqual(AssetReference a);
	/**
	 * Must agree with isEqual so that equal references hash alike.
	 */
	public native int hashCode();
	public native Object getParent();

	/** Create an AssetReference with the given Asset Object
	 * @param asset
	 */
	public AssetReference(CumulusSession session, Asset asset) {
		initNativeFromAsset(session, asset, "");
	}

	/** Create an AssetReference with the given Asset Object, and apply the given AssetHandlingSet.
	 * @param asset
	 * @param AHS
	 */
	public AssetReference(CumulusSession session, Asset asset, String AHS) {
		initNativeFromAsset(session, asset, AHS);
	}
	private native void initNativeFromAsset(CumulusSession session, Asset asset, String AHS);

	/** Create an AssetReference with the given Asset file.
	 * @param fileOrFolder
	 * @throws FileNotFoundException
	 */
	public AssetReference(CumulusSession session, File fileOrFolder) throws FileNotFoundException {
		// Checked here as well as inside the Asset constructor, so the exception leaves this
		// constructor before any Asset is built.
		if (!fileOrFolder.exists()) throw new FileNotFoundException();
		// Wraps the file in a new Asset on the same session, then takes the Asset path with an
		// empty AssetHandlingSet.
		initNativeFromAsset(session, new Asset(session, fileOrFolder), "");
	}
	
	/** Create an AssetReference with the given file.
	 * @param fileOrFolder
	 * @param AHS
	 * @throws FileNotFoundException
	 */
	public AssetReference(CumulusSession session, File fileOrFolder, String AHS) throws FileNotFoundException {
		if (!fileOrFolder.exists()) throw new FileNotFoundException();
		initNativeFromAsset(session, new Asset(session, fileOrFolder), AHS);
	}


	/** Create an AssetReference with the given XML representation
	 * @param sXML
	 */
	public AssetReference(CumulusSession session, String sXML) {
		initNativeFromString(session, sXML, "");
	}

	/** Create an AssetReference with the given XML representation, and apply the given AssetHandlingSet.
	 * @param sXML
	 * @param AHS
	 */
	public AssetReference(CumulusSession session, String sXML, String AHS) {
		initNativeFromString(session, sXML, AHS);
	}
	private native void initNativeFromString(CumulusSession session, String sXML, String AHS);
	
	/** Create an AssetReference with the given Pack
	 * @param pack
	 */
	public AssetReference(CumulusSession session, Pack pack) {
		// Pack input is turned into its string form, so XML, Pack and byte input all reach the
		// same native string init.
		initNativeFromString(session, pack.toString(), "");
	}

	/** Create an AssetReference with the given Pack, and apply the given AssetHandlingSet.
	 * @param pack
	 * @param AHS
	 */
	public AssetReference(CumulusSession session, Pack pack, String AHS) {
		initNativeFromString(session, pack.toString(), AHS);
	}
	
	/** Create an AssetReference with the given Pack
	 * @param session
	 * @param data
	 */
	public AssetReference(CumulusSession session, byte[] data) {
		// The bytes are wrapped in a Pack first, so they must be in a form Pack accepts.
		initNativeFromString(session, new Pack(data).toString(), "");
	}

	/** Create an AssetReference with the given data, and apply the given AssetHandlingSet.
	 * @param data
	 * @param AHS
	 */
	public AssetReference(CumulusSession session, byte[] data, String AHS) {
		initNativeFromString(session, new Pack(data).toString(), AHS);
	}

	/** Get the CumulusSession. */
	public native CumulusSession getCumulusSession();

	/** Returns the number of parts in this Asset Reference. */
	public native int countParts();
	
	/** Get the target part as an AssetReferencePart
	 * @param idx the part index
	 * @return the part
	 */
	public native AssetReferencePart getPart(int idx);
	
	/**
	 * Get the target part as an AssetReferencePart 
	 * @param name
	 */
	public AssetReferencePart getPart(String name) throws CumulusException {
		return getPartByName(name);
	}
	private native AssetReferencePart getPartByName(String name) throws CumulusException;
	
	/** Get the part for the given AssetStorageUID
	 * @param AssetStorageUID
	 * @return the part
	 */
	public AssetReferencePart getPart(GUID AssetStorageUID) throws CumulusException {
		return getPartByAssetStorageUID(AssetStorageUID);
	}
	private native AssetReferencePart getPartByAssetStorageUID(GUID AssetStorageUID) throws CumulusException;

	/** Get the first part as an Asset or null if no part is available.
	 * @param bAllowProxyAsset
	 * @return the Asset
	 */
	public Asset getAsset(boolean bAllowProxyAsset) {
		// null means no current Catalog is given.
		return getAsset(bAllowProxyAsset, null);
	}
	public native Asset getAsset(boolean bAllowProxyAsset, Catalog currentCatalog);

	/**
	 * convenience method to get the first part as an asset such as calling getAsset(false, null).
	 * @return the first part as an asset
	 */
	public Asset getAsset() {
		return getAsset(false, null);
	}


	/** Get the AssetReference information as xml string
	 * @return return the AssetRefeferenceInformation as XML string
	 */
	public native String getAsXML();

	/**
	 * get Data of AssetReference 
	 * @return a Pack Data
	 */
	public native byte[] getData();
	
	/** Add a Vault Asset Ref Part to Data
	 * @param level Package Version
	 * @param server Server Name
	 * @param user Vault for specific User
	 * @param altServer URI
	 * @param asset Asset Name
	 * @return a pack Data 
	 */
	public byte[] putVaultAssetRefPart(int level, String server, String user, String altServer, String asset) {

		// Both packs are built before the null check, so getData() runs even when the call then
		// fails with InvalidParameterException.
		JPack part = JPack.newRecordPack();
		JPack ref = new JPack(getData());

		if( server == null || user == null || altServer == null || asset == null )
			throw new InvalidParameterException();

		part.putString(VaultAssetRefPart.KEY_SERVER_NAME, server);
		part.putString(VaultAssetRefPart.KEY_USER_NAME, user);
		part.putString(VaultAssetRefPart.KEY_ALT_SERVER_NAME, altServer);
		part.putString(VaultAssetRefPart.KEY_ASSET_NAME, asset);

		// At most one package carrying the vault class id and the same level is replaced. A
		// different level adds another package beside it.
		JPack vaultRef = null;
		for( int i = 0; i < ref.countItems(); i++ ) {
			try {
				vaultRef = ref.getPackageAt(i);
				// A package lacking either key throws NoSuchElementException and is passed over.
				if( vaultRef.getGUID(AssetReference.KEY_CLID).equals(GUID.UID_AS_VAULT) && vaultRef.getInt(AssetReference.KEY_LEVEL) == level ) {
					// The match leaves its position and is re-added below through putPackageAt,
					// keeping any other items it held.
					ref.deleteItemAt(i);
					break;
				}
				// Cleared so that a non-matching package from the last pass is not mistaken for a
				// hit after the loop.
				vaultRef = null;
			} catch (JPack.NoSuchElementException e) {
				vaultRef = null;
			}
		}

		if( vaultRef == null ) {
			vaultRef = JPack.newRecordPack();
			vaultRef.putGUID(AssetReference.KEY_CLID, GUID.UID_AS_VAULT );
			vaultRef.putInt(AssetReference.KEY_LEVEL, level );
			vaultRef.putItemData(AssetReference.KEY_DATA, 0x42797465, part.getData());
		} else {
			vaultRef.putItemData(AssetReference.KEY_DATA, 0x42797465, part.getData());
		}

		ref.putPackageAt(vaultRef);

		// Only the rebuilt bytes are returned. This AssetReference is not changed here, so callers
		// must store the result themselves.
		return ref.getData();
	}

	/** Add a URLAsset Ref Part to Data
	 * @param level Package Version
	 * @param url URL
	 * @return Data
	 */
	public byte[] putURLAssetRefPart(int level, String url) {
		JPack part = JPack.newRecordPack();
		JPack ref = new JPack(getData());

		if( url == null )
			throw new InvalidParameterException();

		// Unlike the vault part, the url goes under a literal key rather than a named constant.
		// Readers must use the same value.
		part.putString(0x12345678, url);

		JPack urlRef = null;
		for( int i = 0; i < ref.countItems(); i++ ) {
			try {
				urlRef = ref.getPackageAt(i);
				// Same replace-by-level rule as putVaultAssetRefPart, matching the URL class id
				// instead.
				if( urlRef.getGUID(AssetReference.KEY_CLID).equals(GUID.UID_AS_URL) && urlRef.getInt(AssetReference.KEY_LEVEL) == level ) {
					ref.deleteItemAt(i);
					break;
				}
				urlRef = null;
			} catch (JPack.NoSuchElementException e) {
				urlRef = null;
			}
		}

		if( urlRef == null ) {
			urlRef = JPack.newRecordPack();
			urlRef.putGUID(AssetReference.KEY_CLID, GUID.UID_AS_URL );
			urlRef.putInt(AssetReference.KEY_LEVEL, level );
			urlRef.putItemData(AssetReference.KEY_DATA, 0x42797465, part.getData());
		} else {
			urlRef.putItemData(AssetReference.KEY_DATA, 0x42797465, part.getData());
		}

		ref.putPackageAt(urlRef);

		return ref.getData();
	}


	/**
	 * Package-visible item keys that both put methods use to find and build a part package: class
	 * id, level, and the part's own data.
	 */
	static int KEY_CLID = JPack.buildKey("ClID");
	static int KEY_LEVEL = JPack.buildKey("Levl");
	static int KEY_DATA = JPack.buildKey("Data");
}
