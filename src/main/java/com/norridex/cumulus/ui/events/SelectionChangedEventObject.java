package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.GUID;

/**
 * Event about a changed selection in one pane of a collection window.
 */
public class SelectionChangedEventObject<T> extends CollectionWindowEventObject<T> {

	private GUID m_paneID;

	public SelectionChangedEventObject(T source, int collectionWindowID, GUID paneID) {
		super(source, collectionWindowID);
		m_paneID = paneID;
	}

	public GUID getPaneID() {
		return m_paneID;
	}
}
