/*
 * Stand-in for the natives of Menu in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;

import standin.Handles;
import standin.Model;

public class MenuNatives {
	static MenuItem item(Model.Menu item) {
		return Handles.wrap(MenuItem.class, item);
	}

	static Menu menu(Model.Menu menu) {
		return Handles.wrap(Menu.class, menu);
	}

	private static Model.Menu of(Menu self) {
		return (Model.Menu) Handles.of(self);
	}

	public static void initNative1(Menu self, String name) {
		Handles.bind(self, new Model.Menu(Model.nextCommand++, name, true));
	}

	public static int countMenuItems1(Menu self) {
		return of(self).items.size();
	}

	public static MenuItem getMenuItem1(Menu self, int index) {
		return item(of(self).items.get(index));
	}

	public static MenuItem getMenuItem2(Menu self, String name) throws CumulusException {
		for (Model.Menu item : of(self).items) {
			if (item.label.equals(name)) {
				return item(item);
			}
		}
		throw new CumulusException("no menu item " + name);
	}

	public static MenuItem getMenuItemByCommand1(Menu self, int commandID) throws CumulusException {
		for (Model.Menu item : of(self).items) {
			if (!item.isMenu && item.id == commandID) {
				return item(item);
			}
		}
		throw new CumulusException("no menu item " + commandID);
	}

	public static void addMenuItem1(Menu self, int index, MenuItem item) {
		of(self).items.add(index, (Model.Menu) Handles.of(item));
	}

	public static void addSeparator1(Menu self, int index) {
		of(self).items.add(index, new Model.Menu(0, "-", false));
	}

	public static void addSubMenu1(Menu self, int index, Menu submenu) {
		of(self).items.add(index, of(submenu));
	}

	public static void removeMenuItemByIndex1(Menu self, int index) {
		of(self).items.remove(index);
	}

	public static String getName1(Menu self) {
		return of(self).label;
	}

	public static boolean isEnabled1(Menu self) {
		return of(self).enabled;
	}

	public static void setEnabled1(Menu self, boolean enabled) {
		of(self).enabled = enabled;
	}

	public static int getID1(Menu self) {
		return of(self).id;
	}

	public static void menuCreatedOver(Menu self) {
	}

	public static void finalizeNative1(Menu self) {
	}
}
