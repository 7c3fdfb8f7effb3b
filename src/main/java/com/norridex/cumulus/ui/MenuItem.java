package com.norridex.cumulus.ui;

import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a native menu item. The ActionHandler set for a command is shared by every MenuItem with
 * that command, like ToolbarButton's.
 */
public class MenuItem {
	private int m_native = 0;

	private static Map<Integer, ActionHandler> g_registeredHandlers = new HashMap<Integer, ActionHandler>();

	/** private constructor wrapping a native menu item */
	private MenuItem(int i) {
		m_native = i;
	}

	/**
	 * Creates a new menu item; native code gives it a command ID of its own.
	 */
	public MenuItem(String localizedName) {
		initNative1(localizedName);
	}
	private native void initNative1(String localizedName);

	public int getCommand() {
		return getCommand1();
	}
	private native int getCommand1();

	/**
	 * The menu holding this item, or null if it was not added to one.
	 */
	public Menu getMenu() {
		return getMenu1();
	}
	private native Menu getMenu1();

	public boolean isSeparator() {
		return isSeparator1();
	}
	private native boolean isSeparator1();

	public void setEnabled(boolean enabled) {
		setEnabled1(enabled);
	}
	private native void setEnabled1(boolean enabled);

	/**
	 * Sets the keyboard shortcut; modifiers are passed to native code as given.
	 */
	public void setShortcut(char key, int modifiers) {
		setShortcut1(key, modifiers);
	}
	private native void setShortcut1(char key, int modifiers);

	/**
	 * Assigns an ActionHandler to the command of this item; null reverts to the default behaviour.
	 * Returns the previous handler, or the default ActionHandler.
	 */
	public ActionHandler setActionHandler(ActionHandler handler) {
		synchronized (g_registeredHandlers) {
			ActionHandler previousHandler = g_registeredHandlers.get(Integer.valueOf(getCommand()));
			if (handler != null) {
				g_registeredHandlers.put(Integer.valueOf(getCommand()), handler);
			} else {
				g_registeredHandlers.remove(Integer.valueOf(getCommand()));
			}
			return previousHandler != null ? previousHandler : new DefaultActionHandler();
		}
	}

	/**
	 * Returns the current ActionHandler, or the default one that runs the native command.
	 */
	public ActionHandler getActionHandler() {
		synchronized (g_registeredHandlers) {
			ActionHandler handler = g_registeredHandlers.get(Integer.valueOf(getCommand()));
			return handler != null ? handler : new DefaultActionHandler();
		}
	}

	/**
	 * Called from native code when the item is chosen. Returns false if no handler is set, so
	 * native code runs its default action.
	 */
	protected boolean fireHandleAction(int modifiers) {
		ActionHandler handler;
		synchronized (g_registeredHandlers) {
			handler = g_registeredHandlers.get(Integer.valueOf(getCommand()));
		}
		if (handler == null) {
			return false;
		}
		handler.handleAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(getCommand()), modifiers));
		return true;
	}

	/**
	 * Releases the native menu item. Any Throwable from super.finalize is swallowed.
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

	private class DefaultActionHandler implements ActionHandler {

		public void handleAction(ActionEvent event) {
			// Runs the native default action for this item.
			fireDefaultActionHandler1(event.getModifiers());
		}
	}
	private native void fireDefaultActionHandler1(int modifiers);
}
