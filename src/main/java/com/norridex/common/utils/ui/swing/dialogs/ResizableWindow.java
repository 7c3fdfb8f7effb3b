package com.norridex.common.utils.ui.swing.dialogs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * A resizable JWindow (no window decorations!)
 */
public class ResizableWindow extends JWindow {

    /**
     * The default color for the resize border.
     */
    protected static final Color COLOR_DEFAULT = new Color(200, 200, 200);
    /**
     * The color we show to the user when the window can be resized.
     */
    protected static final Color COLOR_RESIZE = Color.black;
    /**
     * The two line borders form the root pane's insets, which act as the resize grip. Only the
     * outer border changes color.
     */
    private MyLineBorder outsideBorder;
    private MyLineBorder insideBorder;
    private boolean resizable = true;

    /**
     * Constructs a JWindow with the specified parent.
     * @param parent the <code>Window</code> from which the window is displayed
     */
    public ResizableWindow(Window parent) {
        super(parent);
        initComponents();
    }

    private void initComponents() {
        outsideBorder = new MyLineBorder(COLOR_DEFAULT, 2);
        insideBorder = new MyLineBorder(COLOR_DEFAULT, 2);
        rootPane.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));

        ResizeListener resizeListener = new ResizeListener();
        addMouseListener(resizeListener);
        addMouseMotionListener(resizeListener);
    }

    /**
     * Sets the resizability of the window.
     *
     * If the window is resizable, both borders are 2 pixels thick.
     * If not resizable, only a 1 pixel inside border remains.
     *
     * @param resizable true, if the window is to be resizable.
     */
    protected void setResizable(boolean resizable) {
        this.resizable = resizable;

        // When not resizable, the total inset drops from 4 pixels to 1 and the resize listener
        // ignores all events.
        insideBorder.setLineThickness(resizable ? 2 : 1);
        outsideBorder.setLineThickness(resizable ? 2 : 0);
    }

    private class ResizeListener extends MouseAdapter implements MouseMotionListener {
        /**
         * Bit flags. A corner is the OR of one vertical and one horizontal flag, e.g. NORTH|WEST =
         * 6.
         */
        private static final int MODE_NONE = 0;
        private static final int MODE_RESIZE_EAST = 1;
        private static final int MODE_RESIZE_WEST = 2;
        private static final int MODE_RESIZE_NORTH = 4;
        private static final int MODE_RESIZE_SOUTH = 8;
        private int currentMode = MODE_NONE;

        public ResizeListener() {
            super();
        }

        /**
         * Checks what "handle mode" should be set.
         * If the value is <code>MODE_NONE</code>, no action will be taken.
         * Otherwise, the cursor will be changed to illustrate the current handle mode.
         *
         * @param evt the current mouse event.
         */
        @Override
        public void mousePressed(MouseEvent evt) {
            if (resizable) {
                currentMode = getResizeDirection(evt);
                // The mode chosen at the press stays fixed for the whole drag until the release.
                if (currentMode != MODE_NONE) {
                    setCursor(Cursor.getPredefinedCursor(getCursorType(currentMode)));

                    outsideBorder.setLineColor(COLOR_RESIZE);
                    repaint();
                }
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Resets only when no drag is in progress, so leaving the window during a resize keeps
            // the highlight.
            if (resizable && currentMode == MODE_NONE) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                outsideBorder.setLineColor(COLOR_DEFAULT);
                repaint();
            }
        }

        /**
         * Sets the handle mode back to <code>MODE_NONE</code>.
         *
         * @param evt the current mouse event.
         */
        @Override
        public void mouseReleased(MouseEvent evt) {
            if (resizable) {
                currentMode = MODE_NONE;
            }
        }

        @Override
        public void mouseMoved(MouseEvent evt) {
            if (resizable) {
                int direction = getResizeDirection(evt);
                setCursor(Cursor.getPredefinedCursor(getCursorType(direction)));

                // Moving off the border does not clear the highlight here; only mouseExited
                // restores the default color.
                if (direction != MODE_NONE) {
                    outsideBorder.setLineColor(COLOR_RESIZE);
                    repaint();
                }
            }
        }

        /*
         * Determines what resize direction we are currently over.
         * If the mouse pointer is not over a resizing corner or border,
         * returns <code>MODE_NONE</code>.
         *
         * Over a corner, the result combines a north or south direction
         * with an east or west direction.
         *
         * @param evt the mouse event.
         */
        private int getResizeDirection(MouseEvent evt) {
            int direction = MODE_NONE;
            int width = getWidth();
            int height = getHeight();
            // The insets come from the compound border, 4 pixels per side when resizable. In a
            // 200-wide window, x < 4 is west and x > 196 is east.
            Insets insets = getRootPane().getInsets();

            int mouseX = evt.getX();
            int mouseY = evt.getY();

            if (mouseX < insets.left) {
                direction |= MODE_RESIZE_WEST;
            } else if (mouseX > width - insets.right) {
                direction |= MODE_RESIZE_EAST;
            }
            if (mouseY < insets.top) {
                direction |= MODE_RESIZE_NORTH;
            } else if (mouseY > height - insets.bottom) {
                direction |= MODE_RESIZE_SOUTH;
            }
            return direction;
        }

        /*
         * Selects and returns the correct cursor type for any compound
         * <i>mode</i>.
         *
         * @param mode the current resize mode.
         */
        private int getCursorType(int mode) {
            // Any combination not listed, including MODE_NONE, gives the default cursor.
            switch (mode) {
                case MODE_RESIZE_EAST:
                    return Cursor.E_RESIZE_CURSOR;
                case MODE_RESIZE_SOUTH:
                    return Cursor.S_RESIZE_CURSOR;
                case MODE_RESIZE_WEST:
                    return Cursor.W_RESIZE_CURSOR;
                case MODE_RESIZE_NORTH:
                    return Cursor.N_RESIZE_CURSOR;
                case MODE_RESIZE_SOUTH | MODE_RESIZE_EAST:
                    return Cursor.SE_RESIZE_CURSOR;
                case MODE_RESIZE_SOUTH | MODE_RESIZE_WEST:
                    return Cursor.SW_RESIZE_CURSOR;
                case MODE_RESIZE_NORTH | MODE_RESIZE_EAST:
                    return Cursor.NE_RESIZE_CURSOR;
                case MODE_RESIZE_NORTH | MODE_RESIZE_WEST:
                    return Cursor.NW_RESIZE_CURSOR;
                default:
                    return Cursor.DEFAULT_CURSOR;
            }
        }

        /**
         * Resize the dialog based on the mode obtained in the
         * <code>mousePressed</code> event handler, and the cursor location.
         *
         * @param evt the current mouse event.
         */
        @Override
        public void mouseDragged(MouseEvent evt) {
            if (resizable) {
                Rectangle bounds = getBounds();
                Point mouse = evt.getPoint();
                SwingUtilities.convertPointToScreen(mouse, ResizableWindow.this);
                // East and south take the new size directly from the window-relative mouse
                // position. West and north move the origin to the screen position and grow the
                // size by the distance moved. For example, x=100 and width=200 with the mouse at
                // screen x 90 give x=90 and width=210.
                if ((currentMode & MODE_RESIZE_EAST) != 0) {
                    bounds.width = evt.getX();
                } else if ((currentMode & MODE_RESIZE_WEST) != 0) {
                    bounds.width += bounds.x - mouse.x;
                    bounds.x = mouse.x;
                }
                if ((currentMode & MODE_RESIZE_SOUTH) != 0) {
                    bounds.height = evt.getY();
                } else if ((currentMode & MODE_RESIZE_NORTH) != 0) {
                    bounds.height += bounds.y - mouse.y;
                    bounds.y = mouse.y;
                }
                // A drag that would go below getMinimumSize is dropped entirely, so the window
                // keeps its last accepted bounds.
                if (bounds.getSize().height >= getMinimumSize().height &&
                    bounds.getSize().width >= getMinimumSize().width) {
                    setBounds(bounds);
                    validate();
                }
            }
        }
    }

    /**
     * Enables easy changes of the border's color and thickness.
     */
    private static class MyLineBorder extends LineBorder {

        private MyLineBorder(Color color, int thickness) {
            super(color, thickness);
        }

        public void setLineColor(Color color) {
            // LineBorder's fields are protected. A change shows on the next paint, which is why
            // callers repaint afterwards.
            lineColor = color;
        }

        public void setLineThickness(int thickness) {
            this.thickness = thickness;
        }
    }
}
