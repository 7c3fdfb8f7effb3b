package com.norridex.common.utils.ui.swing.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer for IconNodes: shows the node's icon (if it has one) and its text.
 */
public class IconNodeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof IconNode && ((IconNode) value).getIcon() != null)
			setIcon(((IconNode) value).getIcon());
		return this;
	}
}
