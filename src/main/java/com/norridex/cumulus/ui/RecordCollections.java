package com.norridex.cumulus.ui;

/**
 * Wraps the native list of the application's record collections; see
 * Application.getRecordCollections.
 */
public class RecordCollections {
	private int m_native = 0;

	private RecordCollections(int i) {
		m_native = i;
	}
}
