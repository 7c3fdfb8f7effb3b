package com.norridex.common.utils.ui.swing.widgets.treepopupcombobox;

import com.norridex.cumulus.utils.OSTools;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Combo box popup that shows the combo's tree model in a JTree instead of a list.
 */
@SuppressWarnings("serial")
public class TreePopupMenu extends JPopupMenu implements ComboPopup {

	public static final String PROPERTY_CHANGE_EVENT_KEY_VISIBLE = "visible";
	
	// used to set the popup to an explicitly calculated size using reflection
	private static Field REFLECTION_POPUP_FIELD = null;
	private static Method REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT = null;
	
	static {
		try {
			// Either lookup failing leaves the fields null, and updatePopupSize then returns
			// without resizing.
			REFLECTION_POPUP_FIELD = JPopupMenu.class.getDeclaredField("popup");
			REFLECTION_POPUP_FIELD.setAccessible(true);
			
			REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT = Popup.class.getDeclaredMethod("getComponent");
			REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT.setAccessible(true);
		}
		catch(Exception ignored) { /* resizing the popup is then skipped */ }
	}
	
	/**
	 * we need to give the ComboPopup a list but as itemlistener etc. stays attached to the JList and cleanup is called when the UI changes
	 * it's best to have a dummy component so we don't need to handle that 
	 */
	private JList dummyList = new JList();
	/** we need to keep track of this so we can update the tree model */
	private TreePopupCombobox treePopupCombobox;
	private JTree tree;
	private JScrollPane scrollPane;
	private AWTEventListener keyEventListener;

	public TreePopupMenu(final TreePopupCombobox treePopupCombobox) {
		super();

		this.treePopupCombobox = treePopupCombobox;
		// Keeps the tree in step when the combo's tree model or cell renderer property changes.
		this.treePopupCombobox.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				String propertyName = e.getPropertyName();
				TreePopupCombobox comboBox = (TreePopupCombobox) e.getSource();

				if (propertyName.equals("treeModel"))
					tree.setModel(comboBox.getTreeModel());

				if (propertyName.equals("cellRenderer"))
					tree.setCellRenderer(comboBox.getTreeCellRenderer());
			}
		});

		this.setOpaque(true);
		this.setForeground(UIManager.getColor("ComboBox.foreground"));
		this.setBackground(UIManager.getColor("ComboBox.background"));

		// This setting decides whether the popup is rendered by a JWindow or a lightweight
		// JComponent, which is the branch taken in updatePopupSize.
		this.setLightWeightPopupEnabled(treePopupCombobox.isLightWeightPopupEnabled());

		initComponents();
	}

	/**
	 * Builds the tree inside the popup. A {@link TreeExpansionListener} resizes the popup window whenever
	 * a node is expanded or collapsed so that the popup follows the preferred size of the tree.
	 */
	protected void initComponents() {
		this.setLayout(new GridBagLayout());

		if (OSTools.isMac()) {
			// for mac we set the JPopupMenu border to the same border that is used as the default border for a new plain JPopupMenu
			this.setBorder((new JPopupMenu()).getBorder());
		} else {
			// for other platforms a plain black line border
			this.setBorder(BorderFactory.createLineBorder(Color.black));
		}

		tree = new JTree(treePopupCombobox.getTreeModel());
		tree.setRootVisible(treePopupCombobox.isShowRootNode());
		tree.setShowsRootHandles(true);

		scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(null);
		// Null sizes let the scroll pane follow the tree's preferred size. hide() clears them
		// again.
		scrollPane.setMinimumSize(null);
		scrollPane.setPreferredSize(null);
		scrollPane.setMaximumSize(null);

		tree.addTreeExpansionListener(new TreeExpansionListener() {
			// to keep things simple we always call the same method
			public void treeExpanded(TreeExpansionEvent tee) {
				updatePopupSize();
			}

			public void treeCollapsed(TreeExpansionEvent tee) {
				updatePopupSize();
			}
		});

		this.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		tree.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent me) {
				Point p = me.getPoint();
				TreePath pathForLocation = tree.getPathForLocation(p.x, p.y);

				// A release outside any row leaves the selection unchanged and the popup open.
				if (pathForLocation != null) {
					Object newValue = pathForLocation.getLastPathComponent();
					treePopupCombobox.setSelectedItem(newValue);
					hide();
				}
			}
		});

		// Listens to key events application-wide and acts only on those whose source sits inside
		// this popup. Enter with a selected row commits and consumes the event; Enter without a
		// selection is passed on.
		keyEventListener = new AWTEventListener() {

			public void eventDispatched(AWTEvent event) {
				Object source = event.getSource();

				if (!isInPopup((Component) (source)))
					return;

				if (event instanceof KeyEvent) {
					KeyEvent keyEvent = (KeyEvent) event;

					if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
						TreePath selectionPath = tree.getSelectionPath();

						if (selectionPath != null) {
							Object newValue = selectionPath.getLastPathComponent();
							treePopupCombobox.setSelectedItem(newValue);
							hide();
							keyEvent.consume();
						}
						return;
					}
				}
			}

			boolean isInPopup(Component src) {
				Component comp = src;

				// The walk stops at the first Window, so components in other windows never count
				// as being in a popup.
				while (comp != null && !(comp instanceof Window)) {
					if (comp == TreePopupMenu.this)
						return true;
					comp = comp.getParent();
				}
				return false;
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(keyEventListener, AWTEvent.KEY_EVENT_MASK);
	}

	/**
	 * Sets the component that renders the popup (a heavyweight window or a lightweight component)
	 * to the preferred size of the tree plus the border insets.
	 */
	private void updatePopupSize() {
		// access to popup field available?
		if ((REFLECTION_POPUP_FIELD == null) || (REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT == null))
			return;
		
		// the tree knows how big it should be
		Dimension preferredSizeTree = tree.getPreferredSize();
        // The popup is never narrower than the combo box itself.
        preferredSizeTree.width = Math.max(preferredSizeTree.width, treePopupCombobox.getWidth());
		
		// need to take the border insets into consideration for the following setSize() calls
        Insets popupInsets = this.getInsets();
		// Example: a 150x200 tree, a 180-wide combo and 1px border insets give 182x202.
		Dimension newPopupSize = new Dimension(preferredSizeTree.width + popupInsets.left + popupInsets.right, preferredSizeTree.height + popupInsets.top + popupInsets.bottom);

		try {
			Popup popupInstance = (Popup) REFLECTION_POPUP_FIELD.get(this);
			if (popupInstance != null) {
				Object popupRenderingComponent = REFLECTION_POPUP_FIELD_METHOD_GET_COMPONENT.invoke(popupInstance);

				// A heavyweight popup is a JWindow. Any other type that is not a JComponent fails
				// the cast and is printed by the catch below.
				if (popupRenderingComponent instanceof JWindow) {
					JWindow windowOfPopup = (JWindow) popupRenderingComponent;
					Insets windowInsets = windowOfPopup.getInsets();
					Dimension resultingPopupDimensions = new Dimension(newPopupSize.width + windowInsets.left + windowInsets.right, newPopupSize.height + windowInsets.top + windowInsets.bottom);
					windowOfPopup.setSize(resultingPopupDimensions);
					windowOfPopup.validate();
				} else {
					JComponent component = (JComponent) popupRenderingComponent;
					Insets windowInsets = component.getInsets();
					Dimension resultingPopupDimensions = new Dimension(newPopupSize.width + windowInsets.left + windowInsets.right, newPopupSize.height + windowInsets.top + windowInsets.bottom);
					component.setSize(resultingPopupDimensions);
					component.validate();
				}
			}
        }
		catch (Exception e) {
            e.printStackTrace();
        }
	}

	protected void selectCurrentValueInTree() {
		Object selectedObj = treePopupCombobox.getSelectedItem();

		// Only DefaultMutableTreeNode values can be turned into a tree path. Any other value
		// leaves the tree selection unchanged.
		if (selectedObj instanceof DefaultMutableTreeNode)
			tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) selectedObj).getPath()));
	}

	protected void toggleVisibility() {
		if (isVisible())
			hide();
		else
			show();
	}

	public JTree getTree() {
		return tree;
	}

	public void show() {
		// Order matters here. Selection and the will-become-visible event come before showing. The
		// resize must follow show(), because the popup field is filled only then. Focus goes to
		// the tree last so it receives Enter.
		selectCurrentValueInTree();
		treePopupCombobox.firePopupMenuWillBecomeVisible();
		this.show(treePopupCombobox, 0, treePopupCombobox.getHeight());
		// once the popup is shown resize it to fit the tree
		updatePopupSize();
		this.firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_VISIBLE, Boolean.FALSE, Boolean.TRUE);
		tree.requestFocusInWindow();
	}

	public void hide() {
		treePopupCombobox.firePopupMenuWillBecomeInvisible();
		this.setVisible(false);
		this.firePropertyChange(PROPERTY_CHANGE_EVENT_KEY_VISIBLE, Boolean.TRUE, Boolean.FALSE);
		// Clearing the path after hiding leaves no menu selection active.
		MenuSelectionManager.defaultManager().clearSelectedPath();

		// reset size
    	scrollPane.setMinimumSize(null);
    	scrollPane.setPreferredSize(null);
    	scrollPane.setMaximumSize(null);
	}

	public JList getList() {
		// Returns the placeholder list, never the tree, so list listeners added by the UI do not
		// affect the tree.
		return dummyList;
	}

	public MouseListener getMouseListener() {
		return new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				// Only an enabled combo reacts, and only to the left button. An editable combo's
				// editor takes focus first unless it refuses focus requests.
				if (!SwingUtilities.isLeftMouseButton(e) || !treePopupCombobox.isEnabled())
					return;

				if (treePopupCombobox.isEditable()) {

					Component comp = treePopupCombobox.getEditor().getEditorComponent();
					if (!(comp instanceof JComponent) || ((JComponent) comp).isRequestFocusEnabled())
						comp.requestFocus();

				}
				toggleVisibility();
			}
		};
	}

	public MouseMotionListener getMouseMotionListener() {
		// Adding a null listener to a Component does nothing, so the UI installs no motion
		// handling.
		return null;
	}

	public KeyListener getKeyListener() {
		// Same as above: no key listener is installed on the combo.
		return null;
	}

	/**
	 * in basic ui they call this like "remove all listeners from list"
	 */
	public void uninstallingUI() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(keyEventListener);
	}
}
