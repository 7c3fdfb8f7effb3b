package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.RecordCollection;

import java.util.EventObject;

/**
 * Event about a catalog of a record collection; bLast is set when the last catalog of the collection was closed.
 */
public class CatalogEvent extends EventObject {

	private int m_catalogID;
	private RecordCollection m_collection;
	private boolean m_last;

	public CatalogEvent(Object source, int catalogID, RecordCollection collection, boolean bLast) {
		super(source);
		m_catalogID = catalogID;
		m_collection = collection;
		m_last = bLast;
	}

	public int getCatalogID() {
		return m_catalogID;
	}

	public RecordCollection getRecordCollection() {
		return m_collection;
	}

	public boolean isLast() {
		return m_last;
	}
}
