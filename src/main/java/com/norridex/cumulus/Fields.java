package com.norridex.cumulus;

/** The Fields class holds the fields of a {@link Record}.
 */
public class Fields {
	private int m_native=0;
	private Fields (int n) { m_native = n; }
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();

	/** Get the field with the given field UID.
	 */
	public native Field getFieldByID(GUID fieldUID) throws CumulusException;
}
