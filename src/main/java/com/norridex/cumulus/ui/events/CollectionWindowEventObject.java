package com.norridex.cumulus.ui.events;

import java.util.EventObject;

/**
 * Event about one collection window, named by its ID.
 */
public class CollectionWindowEventObject<T> extends EventObject {

	private int m_collectionWindowID;

	public CollectionWindowEventObject(T source, int collectionWindowID) {
		super(source);
		m_collectionWindowID = collectionWindowID;
	}

	public int getCollectionWindowID() {
		return m_collectionWindowID;
	}
}
