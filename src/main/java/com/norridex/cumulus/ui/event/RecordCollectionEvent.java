package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Event about a record of a record collection.
 */
public class RecordCollectionEvent extends EventObject {

	private int m_recordID;

	public RecordCollectionEvent(Object source, int recordID) {
		super(source);
		m_recordID = recordID;
	}

	public int getRecordID() {
		return m_recordID;
	}
}
