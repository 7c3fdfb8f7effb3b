/*
 * Handles clicks on a category tree. A click over a CategoryItemNode advances that node to its
 * next state and tells the tree model the node changed. It then repaints the tree and notifies the
 * panel's listeners. Clicks on empty space or on other node types change nothing.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A click on a category's row toggles its check box, like the space bar does (SpaceToggleKeyAdapter).
 */
class CategoryTreeMouseListener extends MouseAdapter
{
	private CategoryTreePanel categoryTreePanel;

	public CategoryTreeMouseListener(CategoryTreePanel categoryTreePanel)
	{
		this.categoryTreePanel = categoryTreePanel;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		JTree tree = (JTree) e.getSource();
		// getPathForLocation returns null unless the point lies on a row.
		TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
		if (treePath != null && treePath.getLastPathComponent() instanceof CategoryItemNode)
		{
			// The tree's model must be a DefaultTreeModel, since nodeChanged is reached through
			// that cast.
			CategoryItemNode iconNode = (CategoryItemNode) treePath.getLastPathComponent();
			iconNode.nextState();
			((DefaultTreeModel) tree.getModel()).nodeChanged(iconNode);
			tree.repaint();
			// Listeners are notified after the model update, so they see the node's new state.
			categoryTreePanel.fireStateChanged();
		}
	}
}
