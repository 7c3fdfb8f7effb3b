package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

/**
 * Wraps a native pane of a collection window. Instances only come from native code, through
 * CollectionWindow.getPane.
 */
public class Pane {

	private long m_native = 0;
	private GUID m_id;
	private CollectionWindow m_collectionWindow = null;

	Pane(long iThis, GUID id) {
		m_native = iThis;
		m_id = id;
	}

	void setCollectionWindow(CollectionWindow collectionWindow) {
		m_collectionWindow = collectionWindow;
	}

	/**
	 * Releases the native pane. Any Throwable from super.finalize is swallowed.
	 */
	protected void finalize() {
		finalizeNative1();
		try {
			super.finalize();
		}
		catch(Throwable t) {
			//ignore
		}
	}
	private native void finalizeNative1();
}
