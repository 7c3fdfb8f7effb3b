package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Event about a changed selection; the collection is a RecordCollection or a CategoryCollection.
 */
public class SelectionEvent extends EventObject {

	private Object m_collection;

	public SelectionEvent(Object source, Object collection) {
		super(source);
		m_collection = collection;
	}

	public Object getCollection() {
		return m_collection;
	}
}
