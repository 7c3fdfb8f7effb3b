package com.norridex.cumulus.ui;

/**
 * Wraps the application's native menu bar; see Application.getMenuBar.
 */
public class MenuBar {
	private int m_native = 0;

	private MenuBar(int i) {
		m_native = i;
	}

	/**
	 * Finds the menu item with the given command ID anywhere in the menu bar, or null.
	 */
	public native MenuItem findMenuItem(int commandID);

	/**
	 * Finds the menu with the given menu ID anywhere in the menu bar, or null.
	 */
	public native Menu findMenu(int menuID);
}
