/*
 * Wraps an int set by its private constructor and exposes native methods that get the session,
 * count modules, and fetch a NativeModule by index or by GUID.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;

class NativeModules {
	private NativeModules(int ptr) {
		m_native = ptr;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void finalize() {
		// finalizeNative runs before the superclass finalizer; any Throwable from super.finalize
		// is caught and ignored.
		finalizeNative();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
		;
	}

	private native void finalizeNative();

	public native CumulusSession getCumulusSession();

	public native int countNativeModules();

	public native NativeModule getNativeModule(int modulesIndex);

	public native NativeModule getNativeModuleByID(GUID guid)
			throws CumulusException;

	private int m_native = 0;
}
