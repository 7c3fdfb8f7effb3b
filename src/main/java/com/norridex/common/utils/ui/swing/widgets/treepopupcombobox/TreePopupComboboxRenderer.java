/*
 * Draws each combo cell with the combo's TreeCellRenderer against the popup's tree, treating null
 * values and model leaves as leaves, never expanded, and passing the list index as the row.
 */
package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows the combo's selected node as its tree cell renderer draws it.
 */
class TreePopupComboboxRenderer implements ListCellRenderer {
	private TreePopupComboboxUI ui;

	TreePopupComboboxRenderer(TreePopupComboboxUI ui) {
		this.ui = ui;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		TreePopupCombobox combobox = ui.getTreePopupCombobox();
		return combobox.getTreeCellRenderer().getTreeCellRendererComponent(ui.getTreePopup().getTree(), value, isSelected, false, value == null || combobox.getTreeModel().isLeaf(value), index, cellHasFocus);
	}
}
