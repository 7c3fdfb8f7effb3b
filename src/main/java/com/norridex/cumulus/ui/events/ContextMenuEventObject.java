package com.norridex.cumulus.ui.events;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ui.Menu;

/**
 * Event about a context menu of a pane; the selection menu is the one shown over selected items.
 */
public class ContextMenuEventObject<T> extends CollectionWindowEventObject<T> {

	private GUID m_paneID;
	private Menu m_menu;
	private boolean m_selectionMenu;

	public ContextMenuEventObject(T source, int collectionWindowID, GUID paneID, Menu menu, boolean selectionMenu) {
		super(source, collectionWindowID);
		m_paneID = paneID;
		m_menu = menu;
		m_selectionMenu = selectionMenu;
	}

	public GUID getPaneID() {
		return m_paneID;
	}

	public Menu getMenu() {
		return m_menu;
	}

	public boolean isSelectionMenu() {
		return m_selectionMenu;
	}
}
