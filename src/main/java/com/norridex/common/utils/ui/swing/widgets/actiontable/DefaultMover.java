package com.norridex.common.utils.ui.swing.widgets.actiontable;

import java.util.Collections;
import java.util.List;

import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;

/**
 * Moves the selected entries in the table model and keeps them selected. Entries are moved one
 * by one: up and down to the end top to bottom, down and up to the beginning bottom to top, so a
 * selected block keeps its order. An entry that can't move stays where it is.
 */
public class DefaultMover<T> implements Mover<T> {

	public void moveUp(ActionTable<T> table, DefaultTableModel<T> defaultTableModel) {
		List<T> entries = table.getSelectedEntries();
		for (T entry : entries) {
			defaultTableModel.moveUp(defaultTableModel.findPosition(entry));
		}
		table.setSelectedEntries(entries, true);
	}

	public void moveDown(ActionTable<T> table, DefaultTableModel<T> defaultTableModel) {
		List<T> entries = table.getSelectedEntries();
		List<T> reversed = new java.util.ArrayList<T>(entries);
		Collections.reverse(reversed);
		for (T entry : reversed) {
			defaultTableModel.moveDown(defaultTableModel.findPosition(entry));
		}
		table.setSelectedEntries(entries, true);
	}

	public void moveUpToBeginning(ActionTable<T> table, DefaultTableModel<T> defaultTableModel) {
		List<T> entries = table.getSelectedEntries();
		List<T> reversed = new java.util.ArrayList<T>(entries);
		Collections.reverse(reversed);
		for (T entry : reversed) {
			defaultTableModel.moveToRow(defaultTableModel.findPosition(entry), 0);
		}
		table.setSelectedEntries(entries, true);
	}

	public void moveDownToEnd(ActionTable<T> table, DefaultTableModel<T> defaultTableModel) {
		List<T> entries = table.getSelectedEntries();
		for (T entry : entries) {
			defaultTableModel.moveToRow(defaultTableModel.findPosition(entry), defaultTableModel.getRowCount() - 1);
		}
		table.setSelectedEntries(entries, true);
	}
}
