package com.norridex.cumulus;

import com.norridex.cumulus.constants.SortDirection;

/**
 * One level of a multi-field sort: the field and its direction.
 */
public class SortFieldDescriptor {

	private final GUID m_fieldUID;
	private final SortDirection m_sortDirection;

	public SortFieldDescriptor(GUID fieldUID, SortDirection sortDirection) {
		m_fieldUID = fieldUID;
		m_sortDirection = sortDirection;
	}

	public GUID getFieldUID() {
		return m_fieldUID;
	}

	public SortDirection getSortDirection() {
		return m_sortDirection;
	}
}
