package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Event about a category, with the record it concerns.
 */
public class CategoryEvent extends EventObject {

	private int m_categoryID;
	private int m_recordID;

	public CategoryEvent(Object source, int categoryID, int recordID) {
		super(source);
		m_categoryID = categoryID;
		m_recordID = recordID;
	}

	public int getCategoryID() {
		return m_categoryID;
	}

	public int getRecordID() {
		return m_recordID;
	}
}
