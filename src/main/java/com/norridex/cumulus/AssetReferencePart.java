package com.norridex.cumulus;

/** A part of an AssetReference  
 */
public class AssetReferencePart {
	private int m_native=0;
	/**
	 * Protected, unlike the private int constructors of the other classes here.
	 */
	protected AssetReferencePart (int n) { m_native = n; }
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();
	
	/** Get the CumulusSession. */
	public native CumulusSession getCumulusSession();
	
	/** Returns the AssetStorage UID 
	 * @return AssetStorageUID -- can be used to override the AssetHandlingSet in AssetReference Constructor
	 */
	public native GUID getAssetStorageUID();
	
	/** Returns the binary Data representation
	 * @return Binary Data in JPack format
	 */
	public native byte[] getBinaryData();
	/**
	 * Alias of getBinaryData. Both return the JPack-format bytes.
	 */
	public byte[] getData() {
		return getBinaryData();
	}
	/** Set the binary Data representation
	 * @param data Binary Data in JPack format
	 */
	public native void setBinaryData(byte[] data);
	/**
	 * Alias of setBinaryData, taking the same JPack-format bytes.
	 */
	public void setData(byte[] data) {
		setBinaryData(data);
	}
	
	/** Returns the level of this AssetReferencePart
	 * @return the level of  this AssetReferencePart
	 */
	public native int getLevel();
	
	/** Returns the part name 
	 * @return The displayName of the part
	 */
	public native String getName();
	
	/** Returns the part name 
	 */
	public String toString() {
		// Same text as getName, the part's display name.
		return getName();
	}
	
	/** Returns the display string of this part */
	public native String getDisplayString();
}
