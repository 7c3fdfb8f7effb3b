package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import javax.swing.JComboBox;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A combo box whose popup shows a tree: choosing a node selects it as the combo's item.
 */
public class TreePopupCombobox extends JComboBox {
	private TreeModel treeModel;
	private TreeCellRenderer treeCellRenderer = new DefaultTreeCellRenderer();
	private boolean showRootNode = true;

	public TreePopupCombobox(TreeModel treeModel) {
		this.treeModel = treeModel;
		updateUI();
	}

	public void updateUI() {
		// the popup is made from the tree model, so the UI waits until the constructor has set it
		if (treeModel != null) {
			setUI(new TreePopupUIBasicCombobox(this));
		}
	}

	public TreeModel getTreeModel() {
		return treeModel;
	}

	public void setTreeModel(TreeModel treeModel) {
		TreeModel old = this.treeModel;
		this.treeModel = treeModel;
		firePropertyChange("treeModel", old, treeModel);
	}

	public TreeCellRenderer getTreeCellRenderer() {
		return treeCellRenderer;
	}

	public void setTreeCellRenderer(TreeCellRenderer treeCellRenderer) {
		TreeCellRenderer old = this.treeCellRenderer;
		this.treeCellRenderer = treeCellRenderer;
		firePropertyChange("cellRenderer", old, treeCellRenderer);
	}

	public boolean isShowRootNode() {
		return showRootNode;
	}

	public void setShowRootNode(boolean showRootNode) {
		this.showRootNode = showRootNode;
	}
}
