/*
 * Passed to ContextMenuListener's created and deleted callbacks, it pairs a context menu with the
 * record or category collection it belongs to and a flag for a selection menu. All four values are
 * stored exactly as the constructor receives them, with no check of which collection is set, and
 * no setter changes them later.
 */
package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.CategoryCollection;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.RecordCollection;

import java.util.EventObject;

/**
 * Event about the context menu of a record or category collection.
 */
public class ContextMenuEvent extends EventObject {

	private RecordCollection m_recordCollection;
	private CategoryCollection m_categoryCollection;
	private Menu m_contextMenu;
	private boolean m_selection;

	public ContextMenuEvent(Object source, RecordCollection recordCollection, CategoryCollection categoryCollection, Menu contextMenu, boolean bSelection) {
		super(source);
		m_recordCollection = recordCollection;
		m_categoryCollection = categoryCollection;
		m_contextMenu = contextMenu;
		m_selection = bSelection;
	}

	public RecordCollection getRecordCollection() {
		return m_recordCollection;
	}

	public CategoryCollection getCategoryCollection() {
		return m_categoryCollection;
	}

	public Menu getContextMenu() {
		return m_contextMenu;
	}

	public boolean isSelectionMenu() {
		return m_selection;
	}
}
