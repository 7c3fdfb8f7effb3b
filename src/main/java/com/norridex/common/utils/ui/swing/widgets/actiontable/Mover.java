package com.norridex.common.utils.ui.swing.widgets.actiontable;

import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;

/**
 * Moves the selected entries of an ActionTable when its move buttons are pressed.
 */
public interface Mover<T> {
	public void moveUp(ActionTable<T> table, DefaultTableModel<T> defaultTableModel);

	public void moveDown(ActionTable<T> table, DefaultTableModel<T> defaultTableModel);

	public void moveUpToBeginning(ActionTable<T> table, DefaultTableModel<T> defaultTableModel);

	public void moveDownToEnd(ActionTable<T> table, DefaultTableModel<T> defaultTableModel);
}
