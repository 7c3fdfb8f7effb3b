/*
 * Mouse handler that toggles the check state of the selected field node when a click lands inside
 * that node's row, then notifies the tree model and redraws the tree.
 */
package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class FieldMouseListener extends MouseAdapter
{
        public void mouseClicked(MouseEvent e)
        {
                Component component = e.getComponent();
                if (component != null && component instanceof JTree)
                {
                        JTree tree = (JTree)component;
                        TreePath path = tree.getSelectionPath();
                        if (path != null)
                        {
                                Rectangle bounds = tree.getRowBounds(tree.getRowForPath(path));
                                Object pathComp = path.getLastPathComponent();
                                // The row-bounds check stops clicks elsewhere in the tree, such as
                                // empty space below the last row, from toggling the node that is
                                // still selected.
                                if (bounds.contains(e.getPoint()) && pathComp instanceof FieldDefinitionNode)
                                {
                                        FieldDefinitionNode fieldNode = (FieldDefinitionNode)pathComp;
                                        fieldNode.nextState();
                                        ((DefaultTreeModel)tree.getModel()).nodeChanged(fieldNode);
                                        // nextState can also change ancestors and descendants,
                                        // which nodeChanged alone does not refresh, so the whole
                                        // tree is revalidated and repainted.
                                        tree.revalidate();
                                        tree.repaint();
                                }
                        }
                }
        }
}
