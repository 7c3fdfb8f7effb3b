/*
 * Stand-in for the natives of MenuItem in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus.ui;

import standin.Handles;
import standin.Model;

public class MenuItemNatives {
	private static Model.Menu of(MenuItem self) {
		return (Model.Menu) Handles.of(self);
	}

	public static void initNative1(MenuItem self, String name) {
		Handles.bind(self, new Model.Menu(Model.nextCommand++, name, false));
	}

	public static int getCommand1(MenuItem self) {
		return of(self).id;
	}

	public static Menu getMenu1(MenuItem self) {
		return MenuNatives.menu(Model.parentOf(of(self)));
	}

	public static void setEnabled1(MenuItem self, boolean enabled) {
		of(self).enabled = enabled;
	}

	public static void setShortcut1(MenuItem self, char key, int modifiers) {
		of(self).shortcut = key;
	}

	/** the host has no built-in action behind its items */
	public static void fireDefaultActionHandler1(MenuItem self, int modifiers) {
	}

	public static void finalizeNative1(MenuItem self) {
	}
}
