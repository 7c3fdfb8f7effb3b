package com.norridex.cumulus;

/** One field of a {@link Record}, with its value.
 */
public class Field {
	private int m_native=0;
	private Field (int n) { m_native = n; }
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();

	/** Tells whether the field has a value. */
	public native boolean getHasValue();

	/** Same as {@link #getHasValue()}. */
	public boolean hasValue() { return getHasValue(); }

	/** Get the value, e.g. a String, Integer or Date depending on the field type. */
	public native Object getValue() throws CumulusException;

	public native void setValue(Object value) throws CumulusException;

	public native void clearValue() throws CumulusException;
}
