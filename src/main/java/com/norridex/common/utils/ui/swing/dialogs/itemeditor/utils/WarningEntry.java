/*
 * Pairs a GUID with a warning message; toString returns only the message, so any component that
 * shows the entry through toString displays just the text.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import com.norridex.cumulus.GUID;

public class WarningEntry {

	GUID guid;
	String message;

	public WarningEntry(GUID guid, String message) {
		this.guid = guid;
		this.message = message;
	}

	public GUID getGuid() {
		return guid;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}

}
