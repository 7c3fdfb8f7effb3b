package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.Record;

import java.util.EventObject;

/**
 * Event about one asset of a cataloging process: the record made for it, or its name, ID and error text.
 */
public class CatalogingProcessEvent extends EventObject {

	private Record m_record;
	private String m_assetName;
	private int m_recordID;
	private String m_error;

	public CatalogingProcessEvent(Object source, Record record) {
		super(source);
		m_record = record;
		m_recordID = -1;
	}

	public CatalogingProcessEvent(Object source, String sAssetName, int recordID, String sError) {
		super(source);
		m_assetName = sAssetName;
		m_recordID = recordID;
		m_error = sError;
	}

	public Record getRecord() {
		return m_record;
	}

	public String getAssetName() {
		return m_assetName;
	}

	public int getRecordID() {
		return m_recordID;
	}

	public String getError() {
		return m_error;
	}
}
