/*
 * Draws every cell of a permissions tree with one shared JLabel, which is returned instead of the
 * renderer itself. Permission nodes get plain or italic text depending on their inherited flag,
 * TablePermissionsIconNode cells get bold text and optionally the arrow icon, and any other value
 * renders as an empty label. Because the label is reused, each call resets text, font, icon,
 * opacity and foreground so nothing carries over from the previous cell.
 */
package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This DefaultTreeCellRenderer sets a custom ArrowIcon for table names
 * and fonts depending on the node type.
 */
class PermissionsTreeCellRenderer extends DefaultTreeCellRenderer {
    private boolean showArrowIcon;
    /**
     * Single component reused for every cell; getRenderer exposes this same instance.
     */
    private JLabel label  = new JLabel();
    private Font fontPermission;
    private Font fontTableName;
    private Font fontPermissionInherited;
    private Icon arrowIcon = new ArrowIcon();

    PermissionsTreeCellRenderer(final boolean showArrowIcon) {
        this.showArrowIcon=showArrowIcon;
        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        label.setHorizontalTextPosition(JLabel.LEFT);
        label.setIconTextGap(6);
        // The three fonts are derived from the label's default font at construction, and each call
        // then sets one of them on the label.
        fontPermission=label.getFont();
        fontTableName=fontPermission.deriveFont(Font.BOLD);
        fontPermissionInherited=fontPermission.deriveFont(Font.ITALIC);
    }

    public JLabel getRenderer() {
        return label;
    }

    @Override
    public java.awt.Component getTreeCellRendererComponent(
                final JTree tree,
                final Object value,
                final boolean sel,
                final boolean expanded,
                final boolean leaf,
                final int row,
                final boolean hasFocus) {

        if (value instanceof PermissionsIconNode) {
            PermissionsIconNode permissionsIconNode = (PermissionsIconNode)value;
            label.setText(value.toString());
            label.setFont(permissionsIconNode.isInherited()?fontPermissionInherited:fontPermission);
            label.setIcon(null);
        } else if (value instanceof TablePermissionsIconNode) {
            label.setText(value.toString());
            label.setFont(fontTableName);
            label.setIcon(showArrowIcon ? arrowIcon : null);
        } else {
            label.setText("");
            label.setFont(fontPermission);
            label.setIcon(null);
        }

        // Background is filled only for a selected cell in an enabled tree; otherwise the label
        // stays transparent and the tree's own background shows through.
        final boolean overrideTreeBackgroundColor=sel && tree.isEnabled();
        label.setOpaque(overrideTreeBackgroundColor);
        if (overrideTreeBackgroundColor) label.setBackground(getBackgroundSelectionColor());

        // The selection text color applies whenever sel is true, even in a disabled tree.
        label.setForeground(sel?getTextSelectionColor():getTextNonSelectionColor());
        return label;
    }


    /**
     * Fixed 8 by 8 downward triangle. Example: drawn at (0,0), the corners are (0,0), (8,0) and
     * the apex (4,8), since m = 8 / 2 = 4.
     */
    private static class ArrowIcon implements Icon {
        protected int width = 8;
        protected int height = 8;

        public int getIconWidth() { return width; }
        public int getIconHeight() { return height; }

        public void paintIcon(final java.awt.Component c, final Graphics g, final int ix, final int iy) {
            final Color bg = c.getBackground( );
            final Color light = bg.brighter( );
            // Shadow color comes from the current look and feel's combo box key, while the right
            // edge uses the brightened background of the component being painted.
            final Color shade = UIManager.getColor("ComboBox.buttonShadow");

            int x,y,w,h;
            x=ix;w=width;
            y=iy;h=height;
            final int m = w/2;

            g.setColor(shade);
            g.drawLine(x,y,x+w,y);
            g.drawLine(x,y,x+m,y+h);
            g.setColor(light);
            g.drawLine(x+w,y,x+m,y+h);
            g.setColor(shade);
            // Filled last in the shadow color, over the outline drawn above.
            g.fillPolygon(new int[]{x, x + w, x + m}, new int[]{y, y, y + h}, 3);
        }
    }
}
