/*
 * Passed to RecordListener's added, deleted and modified callbacks, it carries the catalog ID and
 * record ID of the affected record, both fixed at construction.
 */
package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Event about a record of a catalog.
 */
public class RecordEvent extends EventObject {

	private int m_catalogID;
	private int m_recordID;

	public RecordEvent(Object source, int catalogID, int recordID) {
		super(source);
		m_catalogID = catalogID;
		m_recordID = recordID;
	}

	public int getCatalogID() {
		return m_catalogID;
	}

	public int getRecordID() {
		return m_recordID;
	}
}
