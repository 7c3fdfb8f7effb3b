/*
 * An undecorated, resizable popup window that closes when Escape is pressed, when the mouse is
 * pressed, released, dragged or wheeled outside it, or when its parent window changes geometry or
 * visibility, closes, is deactivated or is iconified. Every close path ends in setVisible(false),
 * which fires the componentHidden listener and runs dialogDone. dialogDone removes the key
 * bindings, the panes and the mouse grabber, disposes the window, stores its position and notifies
 * the CloseListener. showDialogAndKeepMinimumSize packs the window, optionally enlarges it, and
 * records that size as a floor that a resize listener enforces on every later resize.
 */
package com.norridex.common.utils.ui.swing.dialogs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class ResizablePopupWindow extends ResizableWindow {

    private static final Logger log = Logging.getLogger(ResizablePopupWindow.class);

    /**
     * Identity key linking the Escape keystroke in the input map to the hiding action in the
     * action map; a fresh Object equals no key that other bindings use.
     */
    protected static final Object ESCAPE_MARKER = new Object();

    /**
     * Stays null until keepMinimumSize runs; while it is null the auto resizer leaves every resize
     * alone.
     */
    protected Dimension minSize = null;
    protected MyComponentAdapter autoResizer;

    private Window parent;
    private CloseListener closeListener = null;
    private MouseGrabber mouseGrabber;

    public ResizablePopupWindow(Window parent, JComponent contentPanel, CloseListener closeListener) {
        super(parent);
        this.parent = parent;
        this.closeListener = closeListener;
        initComponents(contentPanel);
        // The grabber registers itself with the toolkit and the parent window in its constructor.
        // It unregisters itself on its first cancel, and dialogDone unregisters it as well.
        mouseGrabber = new MouseGrabber(parent, this);    // Installs the mouse grabber
        
        installDefaultClosingActions();
        
        // Escape, the grabber's cancel and any outside setVisible(false) all arrive here, so the
        // teardown lives in one place.
        addComponentListener(new ComponentAdapter() {
        	@Override
        	public void componentHidden(ComponentEvent e) {
        		dialogDone();
        	}
        });
    }

    private void initComponents(JComponent contentPanel) {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Takes the size at the moment of the call as the floor, so the window must already be packed
     * or sized when this is called.
     */
    public void keepMinimumSize() {
        minSize = getSize();

        autoResizer = new MyComponentAdapter();
        addComponentListener(autoResizer);
    }

    protected void installDefaultClosingActions() {
        JRootPane rootPane = getRootPane();
        InputMap im = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = rootPane.getActionMap();

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while any component inside the root
        // pane has focus.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_MARKER);
        am.put(ESCAPE_MARKER, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the window; the componentHidden listener does the actual teardown.
                ResizablePopupWindow.this.setVisible(false);
            }
        });
    }

    public void dialogDone() {
        setVisible(false);
        // Stops the toolkit-wide mouse listener and the listeners on the parent window, so a later
        // parent move or outside click no longer reaches this window.
        mouseGrabber.ungrabWindow();

        JRootPane rootPane = getRootPane();
        InputMap im = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = rootPane.getActionMap();
        // Clearing both maps drops the Escape binding and its anonymous action, which holds a
        // reference to this window.
        im.clear();
        am.clear();

        // The layered pane, content pane and menu bar are replaced with empty ones before dispose,
        // so the caller's content panel is detached from this window.
        setLayeredPane(new JLayeredPane());
        getRootPane().setContentPane(new JPanel());
        getRootPane().setJMenuBar(null);

        // Install a new, empty JRootPane.
        setRootPane(new JRootPane());

        dispose();

        // Runs after dispose and is keyed by the runtime class, so each subclass has its own
        // stored position.
        ComponentHelper.storeComponentPosition(this, getClass());

        // The listener is called last, after the window is hidden, disposed and its position
        // stored.
        if (null != closeListener) {
            closeListener.popupClosed();
        }
    }

    public void showDialog(Point location) {
        // Runs before the window becomes visible, so the restored size and location take effect on
        // the first show.
        ComponentHelper.restoreComponentSize(this, getClass(), parent, location);
        setVisible(true);
    }

    public void showDialogAndKeepMinimumSize(Point location) {
        showDialogAndKeepMinimumSize(location, null);
    }

    /**
     * Packs the dialog, enlarges it to the given minimum size (a value of -1
     * ignores that dimension), keeps the resulting size as minimum and shows it.
     *
     * @param location the location to show the dialog at.
     * @param minimumSize the minimum size, or null.
     */
    public void showDialogAndKeepMinimumSize(Point location, Dimension minimumSize) {
        // Packing first makes the preferred size the starting point that the optional minimum can
        // only enlarge.
        pack();

        if (null != minimumSize) {
            Dimension packSize = getSize();

            // A width of -1 keeps the packed width. For example, packed 300x200 with minimum (400,
            // -1) gives 400x200.
            if (-1 != minimumSize.width) {
                if (packSize.width < minimumSize.width) {
                    packSize.width = minimumSize.width;
                }
            }

            if (-1 != minimumSize.height) {
                if (packSize.height < minimumSize.height) {
                    packSize.height = minimumSize.height;
                }
            }

            setSize(packSize);
        }

        // Called after setSize so the recorded floor includes the enlargement, and before
        // showDialog so the floor applies from the first show.
        keepMinimumSize();
        showDialog(location);
    }

    /**
     * This inner class listens to any size change of the dialog
     * and checks if the new size is still considered as large enough.
     * If the new size is too small, it is resized to at least display completely.
     */
    private class MyComponentAdapter extends ComponentAdapter {
        public MyComponentAdapter() {
            // empty
        }

        /**
         * Example: floor 400x200, user resizes to 350x250, preferred 380x180. The first comparison
         * gives (400,250), and the comparison with the preferred size gives null, so 400x250 is
         * set. The setSize call fires this method again; 400x250 already covers both the floor and
         * the preferred size, so toSet is null and the cycle stops.
         */
        @Override
        public void componentResized(ComponentEvent e) {
            // if dialog is set up to keep the minimum size.
            if (null != minSize) {
                Dimension toSet = null;

                Dimension currentSize = e.getComponent().getSize();

                Dimension resultMinSize = buildLargestDimension(currentSize, minSize);

                if (null != resultMinSize) {
                    // the current size is below the minimum size
                    Dimension dimension = buildLargestDimension(resultMinSize, e.getComponent().getPreferredSize());
                    // A null result means the corrected size already covers the preferred size, so
                    // the corrected size alone is applied.
                    toSet = (null == dimension) ? resultMinSize : dimension;
                } else {
                    // the current size already meets the minimum size
                    toSet = buildLargestDimension(currentSize, e.getComponent().getPreferredSize());
                }

                if (null != toSet) {
                    if (log.isDebugEnabled()) {
                        log.debug("setting dialog " + ResizablePopupWindow.this.getClass().getName() + " to new size " + toSet);
                    }
                    setSize(toSet);
                }
            }
        }

        /**
         * This method will return an instance of Dimension consisting of the
         * larger width and the larger height of the passed Dimensions,
         * or - if neither width nor height of the first is smaller than
         * the corresponding dimension of the second - null.
         *
         * @param size1 the first size to evaluate.
         * @param size2 the second size to evaluate.
         *
         * @return a Dimension as mentioned above; maybe null, but never empty.
         */
        private Dimension buildLargestDimension(Dimension size1, Dimension size2) {
            // Example: size1 (300,100) and size2 (250,150): width 300 is not smaller, height 100
            // is, so (300,150) is returned. Null means size1 already covers size2 in both
            // dimensions.
            Dimension result = null;

            if (size1.width < size2.width) {
                result = new Dimension(size2.width, size1.height);
            }

            if (size1.height < size2.height) {
                if (null == result) {
                    result = new Dimension(size1.width, size2.height);
                } else {
                    result.height = size2.height;
                }
            }

            return result;
        }
    }

    /**
     * Listens to every mouse event in the application through the toolkit, and to the parent
     * window, and cancels the popup on any outside interaction.
     */
    private static class MouseGrabber implements AWTEventListener,
                                                 ComponentListener,
                                                 WindowListener {
        private Window grabbedWindow;
        private Component parentWindow;
        private Component popupWindow;

        public MouseGrabber(Component parentWindow, Component popupWindow) {
            this.parentWindow = parentWindow;
            this.popupWindow = popupWindow;
            grabWindow(this.parentWindow);
        }

        void grabWindow(Component parent) {
            // Toolkit.addAWTEventListener is checked against the listenToAllAWTEvents permission
            // when a security manager is installed, so the call runs in a privileged block.
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    // The masks cover presses, releases, drags and wheel events. Plain mouse moves
                    // are also delivered, but eventDispatched ignores them in its default branch.
                    Toolkit.getDefaultToolkit().addAWTEventListener(MouseGrabber.this,
                                                                    AWTEvent.MOUSE_EVENT_MASK |
                                                                    AWTEvent.MOUSE_MOTION_EVENT_MASK |
                                                                    AWTEvent.MOUSE_WHEEL_EVENT_MASK);
                    return null;
                }
            });

            // The parent may be any component, so its enclosing window is looked up. If there is
            // none, only the toolkit listener is installed.
            grabbedWindow = (parent instanceof Window) ? (Window) parent
                                                       : SwingUtilities.getWindowAncestor(parent);
            if (grabbedWindow != null) {
                grabbedWindow.addComponentListener(this);
                grabbedWindow.addWindowListener(this);
            }
        }

        void ungrabWindow() {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    Toolkit.getDefaultToolkit().removeAWTEventListener(MouseGrabber.this);
                    return null;
                }
            });
            if (grabbedWindow != null) {
                grabbedWindow.removeComponentListener(this);
                grabbedWindow.removeWindowListener(this);
                grabbedWindow = null;
            }
        }

        /**
         * Called by the AWTEventListener interface.
         */
        public void eventDispatched(AWTEvent ev) {
            switch (ev.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    Component src = (Component) ev.getSource();

                    // A press inside the popup is ignored, and so is a press on a JMenu that is
                    // already selected; every other press closes the popup.
                    if (!isInPopup(src) &&
                            !(src instanceof JMenu &&
                              ((AbstractButton) src).isSelected())) {
                        cancelPopupMenu();

                        // When the look and feel sets PopupMenu.consumeEventOnClose, the press
                        // that closes the popup is consumed and does not also act on the component
                        // under the mouse.
                        boolean consumeEvent = UIManager.getBoolean("PopupMenu.consumeEventOnClose");

                        if (consumeEvent) {
                            ((InputEvent) ev).consume();
                        }
                    }
                    break;

                case MouseEvent.MOUSE_RELEASED:
                case MouseEvent.MOUSE_DRAGGED:
                case MouseEvent.MOUSE_WHEEL:

                    // These events close the popup when they come from outside it, but they are
                    // never consumed.
                    if (!isInPopup((Component) ev.getSource())) {
                        cancelPopupMenu();
                    }
                    break;

                default:
                    break;
            }
        }

        boolean isInPopup(Component src) {
            // Walks up the parent chain from the event source; reaching null without meeting the
            // popup means the source lies outside it.
            for (Component c = src; c != null; c = c.getParent()) {
                if (c == popupWindow) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Hiding fires the outer componentHidden listener and therefore dialogDone; ungrabWindow
         * then clears grabbedWindow, so a second call finds nothing left to remove.
         */
        void cancelPopupMenu() {
            popupWindow.setVisible(false);
            ungrabWindow();
        }

        // Component Listener Methods
        public void componentResized(ComponentEvent e) {
            // Any resize, move, show or hide of the parent window closes the popup.
            cancelPopupMenu();
        }

        public void componentMoved(ComponentEvent e) {
            cancelPopupMenu();
        }

        public void componentShown(ComponentEvent e) {
            cancelPopupMenu();
        }

        public void componentHidden(ComponentEvent e) {
            cancelPopupMenu();
        }

        // Window listener methods
        public void windowOpened(WindowEvent e) {
        }

        /**
         * Closing, closed, iconified and deactivated parent windows close the popup; opened,
         * deiconified and activated events are ignored.
         */
        public void windowClosing(WindowEvent e) {
            cancelPopupMenu();
        }

        public void windowClosed(WindowEvent e) {
            cancelPopupMenu();
        }

        public void windowIconified(WindowEvent e) {
            cancelPopupMenu();
        }

        public void windowDeactivated(WindowEvent e) {
            cancelPopupMenu();
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowActivated(WindowEvent e) {
        }
    }

    /**
     * Interface to notify users of the popup close.
     */
    public interface CloseListener {
        /**
         * Called once at the end of dialogDone, after the window is disposed and its position is
         * stored.
         */
        public void popupClosed();
    }
}
