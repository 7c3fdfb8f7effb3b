package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import apple.laf.AquaComboBoxUI;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Aqua implementation. It inherits from BasicComboBoxUI so
 * most things are taken care of by inheritance.
 */
class TreePopupUIAquaComboBox extends AquaComboBoxUI implements TreePopupComboboxUI {

	private TreePopupMenu treePopup;
	private TreePopupCombobox treePopupCombobox;

	TreePopupUIAquaComboBox(TreePopupCombobox treePopupCombobox) {
		super();

		this.treePopupCombobox = treePopupCombobox;
		// The popup is built once here, so every createPopup call hands back this same instance.
		treePopup = new TreePopupMenu(this.treePopupCombobox);
	}

	protected ComboPopup createPopup() {
		return treePopup;
	}

	protected ListCellRenderer createRenderer() {
		// The renderer gets this UI so it can reach the popup and combo through the getters below.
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
		// The UI fills listBox from the popup's getList, so this is the popup's placeholder list.
		return listBox;
	}
}
