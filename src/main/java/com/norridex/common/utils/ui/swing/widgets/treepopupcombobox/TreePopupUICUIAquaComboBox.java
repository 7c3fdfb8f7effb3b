/*
 * CUIAquaComboBox-based UI that swaps in a tree popup. The constructor builds one TreePopupMenu
 * for the combo box, createPopup hands that same instance to the base UI, and the closed box's
 * value is painted by a TreePopupComboboxRenderer given this UI.
 */
package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import apple.laf.CUIAquaComboBox;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Cocoa implementation.
 */
class TreePopupUICUIAquaComboBox extends CUIAquaComboBox implements TreePopupComboboxUI {

	private TreePopupMenu treePopup;
	private TreePopupCombobox treePopupCombobox;

	TreePopupUICUIAquaComboBox(TreePopupCombobox treePopupCombobox) {
		super();

		this.treePopupCombobox = treePopupCombobox;
		treePopup = new TreePopupMenu(this.treePopupCombobox);
	}

	protected ComboPopup createPopup() {
		return treePopup;
	}

	protected ListCellRenderer createRenderer() {
		return new TreePopupComboboxRenderer(this);
	}

	public TreePopupMenu getTreePopup() {
		return treePopup;
	}

	public TreePopupCombobox getTreePopupCombobox() {
		return treePopupCombobox;
	}

	// gives access to the protected list box of the UI
	public JList getList() {
		// listBox is the base UI's list, exposed for the renderer and other callers.
		return listBox;
	}
}
