package com.norridex.common.utils.ui.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;

/**
 * A table whose first column is a tree: the rows are the tree's visible nodes, the other columns
 * show the values the DefaultTreeTableModel gives for them. Clicks in the first column go to the
 * tree, so nodes can be expanded and collapsed there. getModel() returns a TreeTableModelAdapter.
 */
public class TreeTable extends JTable {
	private static final long serialVersionUID = 1L;

	private TreeTableCellRenderer tree;

	public TreeTable(DefaultTreeTableModel treeTableModel) {
		tree = new TreeTableCellRenderer(treeTableModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
		setShowGrid(false);
		setRowHeight(tree.getRowHeight());
		getColumnModel().getColumn(0).setCellRenderer(tree);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (columnAtPoint(e.getPoint()) == convertColumnIndexToView(0)) {
					Rectangle cell = getCellRect(rowAtPoint(e.getPoint()), convertColumnIndexToView(0), true);
					MouseEvent treeEvent = new MouseEvent(tree, e.getID(), e.getWhen(), e.getModifiers(), e.getX() - cell.x, e.getY(), e.getClickCount(), e.isPopupTrigger());
					tree.dispatchEvent(treeEvent);
				}
			}
		});
	}

	public JTree getTree() {
		return tree;
	}

	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight)
			tree.setRowHeight(rowHeight);
	}

	/**
	 * The tree, painted as the cell of one row by shifting it up to that row.
	 */
	private class TreeTableCellRenderer extends JTree implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		private int visibleRow;

		TreeTableCellRenderer(DefaultTreeTableModel model) {
			super(model);
		}

		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, TreeTable.this.getHeight());
		}

		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}
}
