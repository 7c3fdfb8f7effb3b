package com.norridex.cumulus;

/** A category of an open catalog (see {@link Categories}).
 */
public class Category {
	private int m_native=0;
	private Category (int n) { m_native = n; }
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();

	/** Get the catalog collection the category belongs to. */
	public native CatalogCollection getCatalogCollection();

	/** Get the ID of the category. */
	public native int getID();

	/** Get the type of the category; -1 for the catalog root. */
	public native int getType();
}
