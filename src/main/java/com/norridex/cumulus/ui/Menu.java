package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;

public class Menu extends BaseUIObject {
	private int m_native = 0;
	
	/** private constructor wrapping a native menu */
	private Menu(int i) {
		// Wraps an existing native menu. The public constructor creates a new one instead.
		m_native = i;
	}
	
	public Menu(String localizedName) {
		initNative1(localizedName);
	}
	private native void initNative1(String localizedName);
	
	/**
	 * Returns the number of menu items
	 * @return the number of menu items
	 */
	public int countMenuItems() {
		return countMenuItems1();
	}
	private native int countMenuItems1();
	
	/**
	 * Returns the Menu Item at the given index 
	 * @return the menu item at the index
	 */
	public MenuItem getMenuItem(int nIndex) {
		return getMenuItem1(nIndex);
	}
	private native MenuItem getMenuItem1(int nIndex);
	
	/**
	 * Returns the MenuItem whose localized name matches that passed in.  A CumulusException is thrown
	 * if no such MenuItem exists.
	 * @param localizedName
	 * @return
	 * @throws CumulusException
	 */
	public MenuItem getMenuItem(String localizedName) throws CumulusException {
		return getMenuItem2(localizedName);
	}
	private native MenuItem getMenuItem2(String localizedName) throws CumulusException;
	
	/**
	 * Finds a menu item with the given command id.  Returns null if
	 * no such menu item exists.
	 * @param commandID
	 * @return
	 */
	public MenuItem findMenuItem(int commandID) {
		// Differs from getMenuItemByID only in that a missing command gives null rather than a
		// CumulusException.
		try {
			return getMenuItemByCommand1(commandID);
		}
		catch(CumulusException e) {
			return null;
		}
	}
	
	/**
	 * Returns the menu item with the passed in command ID.  Throws a CumulusException
	 * if no such menu item exists.
	 * @param commandID
	 * @return
	 * @throws CumulusException
	 */
	public MenuItem getMenuItemByID(int commandID) throws CumulusException {
		return getMenuItemByCommand1(commandID);
	}
	private native MenuItem getMenuItemByCommand1(int commandID) throws CumulusException;
	
	/**
	 * Adds a menu item to this Menu
	 * @param menuItem
	 */
	public void addMenuItem(MenuItem menuItem) {
		// Using the current count as the index appends at the end. With 3 items, the new one goes
		// to index 3.
		addMenuItem(countMenuItems(), menuItem);
	}
	
	/**
	 * Adds a menu item to this Menu at the given index
	 * @param index
	 * @param menuItem
	 */
	public void addMenuItem(int index, MenuItem menuItem) {
		addMenuItem1(index, menuItem);
	}
	private native void addMenuItem1(int index, MenuItem menuItem);
	
	/**
	 * Adds a separator to the menu
	 */
	public void addSeparator() {
		// Appends at the end, like addMenuItem.
		addSeparator(countMenuItems());
	}
	
	/**
	 * Adds a separator to the menu as the given index
	 * @param index
	 */
	public void addSeparator(int index) {
		addSeparator1(index);
	}
	private native void addSeparator1(int index);
	
	/**
	 * Adds a sub menu to this Menu
	 * @param submenu
	 */
	public void addSubMenu(Menu submenu) {
		// Appends at the end, like addMenuItem.
		addSubMenu(countMenuItems(), submenu);
	}
	
	/**
	 * Adds a submenu at the given index
	 * @param index
	 * @param submenu
	 */
	public void addSubMenu(int index, Menu submenu) {
		addSubMenu1(index, submenu);
	}
	private native void addSubMenu1(int index, Menu submenu);
	
	/**
	 * Removes the menu item represented by menuItem, identified by its command.
	 * @param menuItem
	 * @throws CumulusException
	 */
	public void removeMenuItem(MenuItem menuItem) throws CumulusException {
		// Removal goes through the item's command ID, so CumulusException is thrown if no item in
		// this menu has that command.
		removeMenuItemByCommand1(menuItem.getCommand());
	}
	
	/**
	 * Removes the menu item at the given index
	 * @param index
	 */
	public void removeMenuItemAt(int index) {
		removeMenuItemByIndex1(index);
	}
	private native void removeMenuItemByIndex1(int index);
	
	/**
	 * Removes the menu item with the given command id.  Throws a CumulusException
	 * if no such item exists.
	 * @param commandID
	 * @throws CumulusException
	 */
	public void removeMenuItemByID(int commandID) throws CumulusException {
		removeMenuItemByCommand1(commandID);
	}
	private native void removeMenuItemByCommand1(int commandID) throws CumulusException;
	
	/**
	 * Returns the localized name of this Menu
	 * @return
	 */
	public String getName() {
		return getName1();
	}
	private native String getName1();
	
	/**
	 * Sets the localized name of this Menu
	 * @param localizedName
	 */
	public void setName(String localizedName) {
		setName1(localizedName);
	}
	private native void setName1(String localizedName);
	
	/**
	 * Returns whether this menu is enabled
	 * @return
	 */
	public boolean isEnabled() {
		return isEnabled1();
	}
	private native boolean isEnabled1();
	
	/**
	 * Sets whether this menu is enabled or not
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		setEnabled1(enabled);
	}
	private native void setEnabled1(boolean enabled);
	
	/**
	 * Returns the id of this menu
	 * @return
	 */
	public int getID() {
		return getID1();
	}
	private native int getID1();
	
	/**
	 * Returns the parent of this menu: its parent MenuItem, or the
	 * application's menu bar if there is none.
	 * @return
	 */
	public Object getParent() {
		MenuItem item = getParentMenuItem1();
		// A menu with no parent item is reported as belonging to the application's menu bar.
		return item != null ? item : Application.getInstance().getMenuBar();
	}
	private native MenuItem getParentMenuItem1();

	/**
	 * Tells native code that the listeners are done with this context menu.
	 */
	public native void menuCreatedOver();

	/**
	 * Releases the native menu. Any Throwable from super.finalize is swallowed.
	 */
	protected void finalize() {
		finalizeNative1();
		try {
			super.finalize();
		}
		catch(Throwable t) {
			//ignore
		}
	}
	private native void finalizeNative1();
}
