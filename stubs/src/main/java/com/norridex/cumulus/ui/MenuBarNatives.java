/*
 * Stand-in for the natives of MenuBar in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus.ui;

import standin.Model;

public class MenuBarNatives {
	public static MenuItem findMenuItem(MenuBar self, int commandID) {
		return MenuNatives.item(Model.findMenu(commandID, false));
	}

	public static Menu findMenu(MenuBar self, int menuID) {
		return MenuNatives.menu(Model.findMenu(menuID, true));
	}
}
