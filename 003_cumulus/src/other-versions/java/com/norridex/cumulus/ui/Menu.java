package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;

/**
 * A menu.
 * <p>
 * <!-- Private NDoc documentation
 * Bi-directional synchronization via
 * fields in objects' peer classes.
 * -->
 *
 * @see MenuItem
 */
public class Menu extends BaseUIObject {
	/**
	 * @ndoc.hidden
	 */
	private int m_native = 0;

	/**
	 * @ndoc.hidden
	 */
	private Menu(int peer) {
		// Used by native code to wrap a peer it has already created.
		m_native = peer;
	}

	/**
	 * @ndoc.hidden
	 */
	protected void finalize() {
		// Releases the native peer, then runs the superclass finalizer; any Throwable from that is
		// dropped.
		finalizeNative();

		try {
			super.finalize();
		} catch (Throwable t) {
			// nothing to do by the rules
		}
	}

	private native void initNative(String text);

	private native void finalizeNative();

	/**
	 * Constructs a new Menu object. The menu is initialized with the passed text and no items
	 * belong to this menu.
	 * 
	 * @param text the menu label
	 */
	public Menu(String text) {
		// The field initializer has already set m_native to 0 by the time this body runs, so the
		// native call has to assign the peer itself.
		initNative(text);
	}

	/**
	 * Checks equality to another menu. Returns true if the other object has the same class and
	 * underlying native representation than this instance.
	 * 
	 * @param obj the object to compare against
	 * 
	 * @return {true} if this menu is equal to the object obj
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;

		// An exact class match keeps equals symmetric when subclasses exist; the native peers then
		// decide, and the native hashCode must agree with isEqual.
		return ((obj != null) && (obj.getClass() == this.getClass())) ? this.isEqual((Menu) obj) : false;
	}

	/**
	 * Checks if this instance is equal to another Menu.
	 * 
	 * @param other the other Menu to compare against
	 * 
	 * @return true if this instance is equal to the other Menu
	 */
	private native boolean isEqual(Menu other);

	/**
	 * Returns a hash code value for this Menu.
	 * 
	 * @return a hash code value for this Menu.
	 */
	public native int hashCode();

	/**
	 * Returns the parent of this Menu.
	 * 
	 * If this menu has not been assigned to a menu item, or a main menu, the parent is <code>null</code>.
	 * 
	 * @return the parent of this Menu. Either a Menu or <code>null</code>
	 */
	public native Object getParent();

	/**
	 * Returns the number of menu items of this menu.
	 * 
	 * @return the number of menu items of this menu.
	 */
	public native int countMenuItems();

	/**
	 * Returns the menu item for the given index.
	 * 
	 * @param index the index of the menu item of this menu.
	 * 
	 * @return the menu item at index.
	 */
	public native MenuItem getMenuItem(int index);

	/**
	 * Returns the menu item with the id.
	 * 
	 * @param id the id of the menu item which shall be returned.
	 * 
	 * @return the menu item with the id.
	 * @throws CumulusException if there is no such menu item
	 */
	public native MenuItem getMenuItemByID(int id) throws CumulusException;

	/**
	 * Returns the menu item with the name of the menu item.
	 * 
	 * @param name the name of the menu item to return.
	 * 
	 * @return the menu item with the given name.
	 * @throws CumulusException if there is no such menu item
	 */
	public MenuItem getMenuItem(String name) throws CumulusException {
		// Keeping this overload in Java leaves getMenuItem(int) as the only native method with
		// that name.
		return getMenuItem1(name);
	}

	private native MenuItem getMenuItem1(String name) throws CumulusException;

	/**
	 * Gets the name of the menu. The menu sometimes is the menu bar of the Cumulus application.
	 * 
	 * @return the name of the menu or the menu bar.
	 */
	public native String getName();

	/**
	 * Sets the name of this menu.
	 * 
	 * @param name the name of this menu.
	 */
	public native void setName(String name);

	/**
	 * Returns this menus id.
	 * 
	 * @return this menus id.
	 */
	public native int getID();

	/**
	 * Adds menu item to the given index.
	 * 
	 * @param index the index where to add the given menu item.
	 * @param item the menu item to add.
	 */
	public native void addMenuItem(int index, MenuItem item);

	/**
	 * Adds a menu item at the end of this menu.
	 * 
	 * @param item the menu item to append.
	 */
	public void addMenuItem(MenuItem item) {
		// Passing the current count as the index appends the item: with 3 items, the new one goes
		// to index 3.
		addMenuItem(countMenuItems(), item);
	}

	/**
	 * Removes the given menu item from this menu.
	 * 
	 * @param item the menu item to remove.
	 * @throws CumulusException if there is no such menu item
	 */
	public native void removeMenuItem(MenuItem item) throws CumulusException;

	/**
	 * Removes the menu item at index from this menu.
	 * 
	 * @param index the index of the menu item to delete.
	 */
	public native void removeMenuItemAt(int index);

	/**
	 * Removes the menu item with ID id from this menu.
	 * 
	 * @param id the id of the menu item.
	 * @throws CumulusException if there is no such menu item
	 */
	public native void removeMenuItemByID(int id) throws CumulusException;

	/**
	 * Enables (true) or disables (false) this menu.
	 * 
	 * @param doEnable Enables (true) or disables (false) this menu.
	 */
	public native void setEnabled(boolean doEnable);

	/**
	 * Checks if this menu is enabled.
	 * 
	 * @return true if this menu is enabled otherwise false.
	 */
	public native boolean isEnabled();

	/**
	 * Adds a separator to this menu at the given index.
	 * 
	 * @param index the index where to add the separator.
	 */
	public native void addSeparator(int index);

	/**
	 * Adds a separator at the end of this menu.
	 */
	public void addSeparator() {
		// Same append rule as addMenuItem: the separator goes to index countMenuItems().
		addSeparator(countMenuItems());
	}

	/**
	 * Adds the given menu at the end of this menu.
	 * 
	 * The menu becomes a sub menu of this menu.
	 * 
	 * @param subMenu the menu to add.
	 */
	public void addSubMenu(Menu subMenu) {
		// Appends through the indexed overload, using the current item count as the position.
		addSubMenu(countMenuItems(), subMenu);
	}

	/**
	 * Adds the given menu at index to this menu.
	 * 
	 * The menu becomes a sub menu of this menu.
	 * 
	 * @param index the index where to add the sub menu.
	 * @param subMenu the menu to add.
	 */
	public native void addSubMenu(int index, Menu subMenu);

	/**
	 * Finds a menu item with the given ID.
	 * 
	 * @param id the id of the menu item to search for.
	 */
	public native MenuItem findMenuItem(int id);

	/**
	 * @ndoc.hidden
	 */
	public native void menuCreatedOver();
}
