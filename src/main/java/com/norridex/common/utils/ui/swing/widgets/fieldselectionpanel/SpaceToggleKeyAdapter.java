package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * KeyAdapter that causes selection paths to toggle when the space bar is hit.
 * The key adapter is added directly to a JTree instance.
 *
 */
class SpaceToggleKeyAdapter extends KeyAdapter
{
	private final JTree tree;

	public SpaceToggleKeyAdapter(final JTree tree)
	{
		this.tree = tree;
	}

	@Override
	public void keyTyped(final KeyEvent e)
	{
		// Any whitespace character toggles, not only the space bar.
		if (Character.isWhitespace(e.getKeyChar())) {
			// Null when no row is selected. With several rows selected, each selected
			// FieldDefinitionNode advances one state.
			final TreePath[] treePaths = tree.getSelectionPaths();
			if (treePaths != null) {
				for (final TreePath path: treePaths) {
					if (path != null) {
						final Object pathComp = path.getLastPathComponent();
						if (pathComp instanceof FieldDefinitionNode) {
							final FieldDefinitionNode iconNode = (FieldDefinitionNode) pathComp;
							iconNode.nextState();
							// Assumes the tree was built on a DefaultTreeModel. nodeChanged makes
							// the renderer pick up the new check state.
							final DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
							model.nodeChanged(iconNode);
							tree.revalidate();
							tree.repaint();
						}
					}
				}
			}
		}
	}
}
