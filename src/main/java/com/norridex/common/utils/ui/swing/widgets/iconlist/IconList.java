/*
 * Shows ListItems in a single-selection JList where each cell is drawn as an icon with its text
 * centred below it. The selected cell, the cell under the mouse and all other cells each get their
 * own look. Mouse listeners keep moveIndex on the hovered cell, and the renderer reads it together
 * with the colour fields on every paint. The selection model refuses to select disabled items.
 * When a key is given, each selection change is written to user Preferences and loadLastSelection
 * reads it back, so the list should be filled before that call.
 */
package com.norridex.common.utils.ui.swing.widgets.iconlist;

import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class IconList extends JList {

    private Color selectedColor = new Color(130, 146, 185);

    private Color focusColor = new Color(181, 190, 214);

    private Color borderColor = new Color(8, 36, 107);

    private DefaultListModel model = null;

    /**
     * Index of the cell under the mouse, or -1 when no cell is highlighted; the mouse listeners
     * set it and the renderer reads it.
     */
    int moveIndex = -1;

    private String prefsKey = null;

    public IconList(String key) throws UnsupportedOperationException {
        if (!Str.isEmpty(key)) {
            // Keeps the key's last MAX_KEY_LENGTH - 5 characters so that the five characters of
            // ":INDX" still fit the Preferences key limit. With the limit of 80, a 100-character
            // key keeps characters 25 to 99 (75 of them) and ends up at 80. The key "main" starts
            // at max(0, 4 - 75) = 0 and becomes "main:INDX".
            StringBuilder val = new StringBuilder(key.substring(Math.max(0, key.length() - Preferences.MAX_KEY_LENGTH + 5)));
            val.append(":INDX");
            prefsKey = val.toString();
        }

        model = new DefaultListModel();
        setModel(model);
        setSelectionModel(new MySelectionModel());
        setCellRenderer(new MyCellRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                moveIndex = -1;
                repaint();
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                // locationToIndex returns the nearest cell even for a point below the last one, so
                // the bounds test decides whether the mouse is really over a cell.
                int index = locationToIndex(e.getPoint());
                Rectangle bounds = getCellBounds(index, index);
                if (bounds != null && bounds.contains(e.getPoint())) {
                    if (moveIndex != index) {
                        // Hovering the selected cell clears the highlight, since the renderer's
                        // selected style wins anyway; inside a cell, repaint happens only when the
                        // hover index changes.
                        if (index != getSelectedIndex()) {
                            moveIndex = index;
                            repaint();
                        } else {
                            moveIndex = -1;
                            repaint();
                        }
                    }
                } else {
                    moveIndex = -1;
                    repaint();
                }
            }
        });

        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                if (!Str.isEmpty(prefsKey)) {
                    // this.getClass() is the anonymous listener class, which lies in this package,
                    // so the index goes to this package's user node; a cleared selection stores
                    // -1.
                    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
                    prefs.putInt(prefsKey, getSelectedIndex());
                }
            }
        });
    }

    public void addItem(ListItem item) {
        model.addElement(item);
    }

    public void removeItem(ListItem item) {
        model.removeElement(item);
    }

    public void removeItemAt(int index) {
        model.removeElementAt(index);
    }

    public void removeAllItems() {
        model.removeAllElements();
    }

    public void loadLastSelection() {
        if (!Str.isEmpty(prefsKey)) {
            Preferences prefs = Preferences.userNodeForPackage(getClass());
            // Clamps the stored index into 0..size-1: a stored 7 with five items selects 4, a
            // stored -1 selects 0, and an empty list also yields 0. The selection still passes
            // through MySelectionModel, so a disabled item stays unselected.
            setSelectedIndex(Math.max(0, Math.min(prefs.getInt(prefsKey, 0), getModel().getSize() - 1)));
        } else {
            setSelectedIndex(0);
        }
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Color getFocusColor() {
        return focusColor;
    }

    public void setFocusColor(Color focusColor) {
        this.focusColor = focusColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    class MyCellRenderer extends JLabel implements ListCellRenderer {
        /*
         * This is the only method defined by ListCellRenderer. We just
         * reconfigure the JLabel each time we're called. It's hard to believe
         * that we can just reuse the same object, but that seems to be what
         * they're advocating.
         */
        public Component getListCellRendererComponent(JList list, Object value, // value
                // to
                // display
                int index, // cell index
                boolean isSelected, // is the cell selected
                boolean cellHasFocus) // the list and the cell have the focus
        {
            // Every element must be a ListItem, as added through addItem; anything else fails this
            // cast.
            ListItem li = (ListItem) value;
            String s = li.getText();
            // One label is reused for every cell, so each property is set on every call to keep
            // state from carrying over from the previous cell.
            setText(s);
            setIcon(li.getIcon());
            setHorizontalTextPosition(JLabel.CENTER);
            setVerticalTextPosition(JLabel.BOTTOM);
            setHorizontalAlignment(JLabel.CENTER);
            if (isSelected) {
                setBackground(selectedColor);
                setForeground(list.getSelectionForeground());
                // This border adds 2 white + 1 line + 5 empty = 8 pixels per side, the same as the
                // plain 8-pixel empty border below, so cells keep their size when highlighted.
                setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 2),
                                BorderFactory.createLineBorder(borderColor)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            } else if (index == moveIndex) {
                // A disabled item under the mouse keeps the list background but still gets the
                // highlight border.
                if (li.isEnabled()) {
                    setBackground(focusColor);
                } else {
                    setBackground(list.getBackground());
                }
                setForeground(list.getForeground());
                setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 2),
                                BorderFactory.createLineBorder(borderColor)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
                setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            }
            setEnabled(list.isEnabled() && li.isEnabled());
            setFont(list.getFont());
            // JLabel is not opaque by default, so without this the background colours set above
            // would not be painted.
            setOpaque(true);
            return this;
        }
    }

    class MySelectionModel extends DefaultListSelectionModel {

        public MySelectionModel() {

        }

        /**
         * Only the item at index0 is checked, which in single-selection mode is the one being
         * selected; a disabled item leaves the selection as it was.
         */
        public void setSelectionInterval(int index0, int index1) {
            ListItem item = (ListItem) model.getElementAt(index0);
            if (item.isEnabled()) {
                super.setSelectionInterval(index0, index1);
            }
        }

    }

}
