package com.norridex.common.utils.ui.swing.tree;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * MouseListener for all Trees, that uses IconNodes
 * Retrieving the JPopupMenu from the NodeContent if the right mouse button has been clicked
 */
public class IconNodePopupMenuMouseListener extends MouseAdapter {
    
    @Override
    public void mouseClicked(MouseEvent event) {
        // -- only use for right button
        if (!ComponentHelper.isRightMouseButton(event)) {
            return;
        }

        // -- check component
        Component component = event.getComponent();
		// Only trees get a popup; the listener may be added to any component.
		if ((component == null) || !(component instanceof JTree)) {
			return;
		}
        JTree tree = (JTree) component;

        // -- select the row under the mouse
        boolean rightButton = ComponentHelper.isRightMouseButton(event);
        if (rightButton) {
	        // Selects the row under the pointer, or the closest row if the click is below the last
	        // row, so the popup acts on that node.
	        tree.setSelectionRow(tree.getClosestRowForLocation(event.getX(), event.getY()));
        }

        TreePath path = tree.getSelectionPath();
        if (path != null) {
            Object pathComp = tree.getLastSelectedPathComponent();
            if (pathComp instanceof IconNode) {
                IconNode iconNode = (IconNode) pathComp;
	            INodeContent nodeContent = iconNode.getNodeContent();
				// supportsJPopupMenu must be true only when getJPopupMenu returns a menu, because
				// the menu is used without a null check.
				if ((nodeContent != null) && nodeContent.supportsJPopupMenu()) {
					JPopupMenu popupMenu = nodeContent.getJPopupMenu();
					// Coordinates are relative to the tree, because the event came from the tree.
					popupMenu.show(tree, event.getX(), event.getY());
				}
            }
        }
	}
}
