package com.norridex.cumulus.ui.events;

/**
 * Event about one catalog of a collection window.
 */
public class CatalogEventObject<T> extends CollectionWindowEventObject<T> {

	private int m_catalogID;

	public CatalogEventObject(T source, int collectionWindowID, int catalogID) {
		super(source, collectionWindowID);
		m_catalogID = catalogID;
	}

	public int getCatalogID() {
		return m_catalogID;
	}
}
