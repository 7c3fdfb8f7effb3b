package com.norridex.common.utils.ui.swing.treetable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model whose nodes also have column values, for a TreeTable. Column 0 shows the tree
 * itself; subclasses give the values of the other columns.
 */
public abstract class DefaultTreeTableModel extends DefaultTreeModel {
	private static final long serialVersionUID = 1L;

	private String[] columnNames;

	public DefaultTreeTableModel(TreeNode root, String[] columnNames) {
		super(root);
		this.columnNames = columnNames;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		return Object.class;
	}

	/**
	 * The value of the node in the column; column 0 is the node's tree column.
	 */
	public abstract Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column) {
		return false;
	}

	public void setValueAt(Object value, Object node, int column) {
	}
}
