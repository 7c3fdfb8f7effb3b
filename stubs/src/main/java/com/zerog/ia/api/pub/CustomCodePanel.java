// Stand-in for the installer's CustomCodePanel (the installer API is not served by any registry):
// a page of the installer's wizard that custom code fills in.
package com.zerog.ia.api.pub;

import java.awt.Container;

public abstract class CustomCodePanel extends Container {
	/**
	 * Builds the page; false when it cannot be shown.
	 */
	public abstract boolean setupUI(CustomCodePanelProxy ccpp);

	/**
	 * Called each time the page comes into view.
	 */
	public void panelIsDisplayed() {
	}

	/**
	 * Asked when the user goes on to the next page; false keeps the user on this one.
	 */
	public boolean okToContinue() {
		return true;
	}

	public String getTitle() {
		return null;
	}
}
