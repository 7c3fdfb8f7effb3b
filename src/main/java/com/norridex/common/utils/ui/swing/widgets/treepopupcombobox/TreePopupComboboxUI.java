package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import javax.swing.JList;

/**
 * What the look-and-feel variants of a TreePopupCombobox's UI share.
 */
interface TreePopupComboboxUI {
	public TreePopupMenu getTreePopup();

	public TreePopupCombobox getTreePopupCombobox();

	public JList getList();
}
