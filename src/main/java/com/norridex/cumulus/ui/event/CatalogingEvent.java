/*
 * Passed to CatalogingListener's started and finished callbacks; it keeps the source and one
 * CatalogingProcess, set in the constructor and never changed.
 */
package com.norridex.cumulus.ui.event;

import java.util.EventObject;

/**
 * Event about a cataloging process.
 */
public class CatalogingEvent extends EventObject {

	private CatalogingProcess m_process;

	public CatalogingEvent(Object source, CatalogingProcess process) {
		super(source);
		m_process = process;
	}

	public CatalogingProcess getCatalogingProcess() {
		return m_process;
	}
}
