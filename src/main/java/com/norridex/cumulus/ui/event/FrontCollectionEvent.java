/*
 * Passed to FrontCollectionListener.frontCollectionChanged, it keeps the source and the
 * RecordCollection now in front, set once in the constructor and only read afterward.
 */
package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.RecordCollection;

import java.util.EventObject;

/**
 * Event about the record collection now in front.
 */
public class FrontCollectionEvent extends EventObject {

	private RecordCollection m_collection;

	public FrontCollectionEvent(Object source, RecordCollection collection) {
		super(source);
		m_collection = collection;
	}

	public RecordCollection getRecordCollection() {
		return m_collection;
	}
}
