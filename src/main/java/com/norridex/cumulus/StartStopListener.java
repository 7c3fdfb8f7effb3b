package com.norridex.cumulus;

/**
 * Notified by Cumulus before and after the runtime starts and stops.
 */
public interface StartStopListener {

	/**
	 * @param bFirstStartup true if the native libraries were not loaded yet
	 */
	void beforeStartup(boolean bFirstStartup);

	void afterStartup();

	void beforeShutdown();

	void afterShutdown();
}
