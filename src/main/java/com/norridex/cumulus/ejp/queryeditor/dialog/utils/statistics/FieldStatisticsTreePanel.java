/*
 * Builds a Swing panel with a checkbox tree of the distinct values of one field, named by a
 * reference of the form table/field-UID, and reports the values the user ticks. The constructor
 * finds the first catalog whose layout defines the field and creates the root with an optional
 * node for earlier picks. It then starts a background thread that fetches the statistics and adds
 * one node per value on the event thread. Mouse clicks and typed whitespace cycle the selected
 * node's state and notify change listeners, and getSelectedValues walks the root for the ticked
 * values.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.FieldDefinitionData;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes.FieldStatisticsIconNode;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes.PreviousSelectedIconNode;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes.RootIconNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
* This panel wraps a JTree that shows the field statistics of a field,
* selectable with TristateCheckboxes.
* 
*/
public class FieldStatisticsTreePanel<T extends FieldData> extends JPanel {
	private JScrollPane treeScrollPane;
	private JTree tree;
	/**
	 * Stays null when no catalog defines the field; then no tree or scroll pane is built and
	 * getSelectedValues returns an empty list.
	 */
	private RootIconNode<T> rootIconNode;
	
	/**
	 * Creates a new instance of FieldStatisticsTreePanel showing the field
	 * statistics of the referenced field, with the given old values as
	 * previously selected entries.
	 * 
	 * @param multiItemCollection
	 * @param fieldReference
	 * @param oldValues
	 * @param statisticsOnCollectionOnly
	 */
	public FieldStatisticsTreePanel(MultiItemCollection multiItemCollection, String fieldReference, List<T> oldValues, boolean statisticsOnCollectionOnly) {
		setLayout(new GridBagLayout());
		
		// Catalogs are scanned in list order, and the break below stops at the first whose layout
		// has the field, so later catalogs are never consulted for it.
		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
		rootIconNode = null;
		for(Integer catalogID : catalogIDs) {
			ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
			try {
				Catalog catalog = itemCollection.getCatalog();
				// Splits at the last slash, e.g. "Assets/xyz" gives table "Assets" and UID string
				// "xyz"; fieldReference must contain a slash, since otherwise substring(0, -1)
				// throws.
				int tableSeparator = fieldReference.lastIndexOf('/');
				String tableName = fieldReference.substring(0,  tableSeparator);
				String fieldUIDString = fieldReference.substring(tableSeparator + 1);
				if(!catalog.hasTable(tableName))
					continue;
				Layout layout = catalog.getLayout(tableName);
				final GUID fieldUID = new GUID(fieldUIDString);
				if(layout.hasFieldDefinition(fieldUID)) {
					final MultiItemCollection finalQueryCollection;
					// The given collection is reused when it already queries this table or the
					// session is local. Otherwise a new collection on that table is built from
					// every catalog, and a catalog that fails to open is printed and left out.
					if(tableName.equals(multiItemCollection.getTableName()) || !multiItemCollection.getCumulusSession().isRemoteSession())
						finalQueryCollection = multiItemCollection;
					else {
						finalQueryCollection = multiItemCollection.getServer().newMultiItemCollection(tableName);
						for(Integer catalogIDInternal : catalogIDs) {
							try {
								finalQueryCollection.addItemCollection(multiItemCollection.getServer().openCatalog(catalogIDInternal).newItemCollection(tableName, true));
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
	
					PreviousSelectedIconNode<T> previousSelectedIconNode = null;
					List<FieldStatisticsIconNode<T>> nodes = new ArrayList<FieldStatisticsIconNode<T>>();
					// The previous-picks node is added first, so it is the root's child 0 and the
					// fetched values follow it.
					if(oldValues != null && !oldValues.isEmpty()) {
						previousSelectedIconNode = new PreviousSelectedIconNode<T>(oldValues);
					}
					
					if(previousSelectedIconNode != null) {
						nodes.add(previousSelectedIconNode);
					}
					
					// The root starts with at most that one child; the fetched values are appended
					// later, possibly after the tree is already showing.
					rootIconNode = new RootIconNode<T>(nodes);

					// field statistics are fetched in a separate thread
					new Thread(new Runnable() {
						public void run() {
							FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
							final List<T> itemFieldStatistics = (List<T>) (List) finalQueryCollection.getItemFieldStatistics(new FieldDefinitionData(fieldDefinition, statisticsOnCollectionOnly));
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Each value becomes a top-level unselected node with no
									// parent node; its constructor queries that value's sub-values
									// right away on the event thread.
									for(T fieldData : itemFieldStatistics)
										rootIconNode.addFieldStatisticsIconNode(new FieldStatisticsIconNode<T>(null, finalQueryCollection, fieldData, TristateCheckBox.State.Unselected));
									// tree is null if this runs before the constructor has built
									// it; the new nodes are then already in place when the JTree
									// first reads the model.
									if(tree != null) {
										((DefaultTreeModel)tree.getModel()).reload();
										SwingUtilities.updateComponentTreeUI(tree);
									}
								}
							});
						}}).start();
					// Only one catalog is used for the statistics, even when several define the
					// field.
					break;
				}
			} catch(CumulusException e) {
				e.printStackTrace();
			}
		}
		// Without a root the panel stays empty, and tree and treeScrollPane stay null, which
		// setEnabled checks for.
		if(rootIconNode != null) {
			tree = new JTree(new DefaultTreeModel(rootIconNode));
			tree.setCellRenderer(new FieldStatisticsTreeCellRenderer());
			tree.addMouseListener(new FieldStatisticsMouseListener());
			tree.addKeyListener(new SpaceToggleKeyAdapter(tree));
			// With the root hidden, the previous-picks node and the value nodes appear as
			// top-level rows with expand handles.
			tree.setRootVisible(false);
			tree.setShowsRootHandles(true);
			treeScrollPane = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Small minimum and preferred sizes let the GridBag weights, not the tree's row count,
			// decide how much room the scroll pane gets.
			treeScrollPane.setMinimumSize(new Dimension(20, 20));
			treeScrollPane.setPreferredSize(new Dimension(20, 20));
			add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		}
	}
	
	/**
	 * Collects the data of every node the root reports as selected, in the order
	 * getSelectedChildren yields them.
	 */
	public List<T> getSelectedValues() {
		List<T> result = new ArrayList<T>();
		if(rootIconNode != null) {
			List<? extends FieldStatisticsIconNode<T>> fieldStatisticsIconNodes = rootIconNode.getSelectedChildren();
			for(FieldStatisticsIconNode<T> fieldStatisticsIconNode : fieldStatisticsIconNodes)
				result.add(fieldStatisticsIconNode.getFieldData());
		}
		return result;
	}
	
	/**
	 * Adds a <code>ChangeListener</code> to the <code>FieldStatisticsTreePanel</code>
	 */
	public void addChangeListener(ChangeListener changeListener) {
			listenerList.add(ChangeListener.class, changeListener);
	}

	/**
	 * Removes a <code>ChangeListener</code> from the <code>FieldStatisticsTreePanel</code>
	 */
	public void removeChangeListener(ChangeListener changeListener) {
			listenerList.remove(ChangeListener.class, changeListener);
	}
	
	/**
	 * Created on the first fire and reused for all later notifications, with this panel as its
	 * source.
	 */
	transient protected ChangeEvent changeEvent;

	/**
	 * Triggers a <code>ChangeEvent</code> for all <code>ChangeListener</code>s of the <code>FieldStatisticsTreePanel</code>
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		// listenerList stores class/listener pairs, so stepping back by two from the end visits
		// each pair in reverse order of registration.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
	}

	/**
	 * Disable or enable the <code>FieldStatisticsTreePanel</code> and all its children
	 * 
	 * @param enabled
	 * 
	 */
	public void setEnabled(boolean enabled) {
		// Switches the tree, both scroll bars and the view along with the panel, and swaps the
		// background between the disabled combo-box colour and the list background so the disabled
		// state shows.
		super.setEnabled(enabled);
		if(tree == null)
			return;
		tree.setEnabled(enabled);
		treeScrollPane.getHorizontalScrollBar().setEnabled(enabled);
		treeScrollPane.getVerticalScrollBar().setEnabled(enabled);
		treeScrollPane.getViewport().getView().setEnabled(enabled);	
		if (!enabled) {
			Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
			tree.setBackground(disabledBGColor);
			treeScrollPane.getViewport().setBackground(disabledBGColor);
		}
		else {
			Color enabledBGColor = UIManager.getColor("List.background");
			tree.setBackground(enabledBGColor);
			treeScrollPane.getViewport().setBackground(enabledBGColor);
		}
	}


	/**
	 * mouseClicked follows the press that selects a row, so the selection path names the clicked
	 * row; the bounds check ignores clicks that land outside that row, such as empty space below
	 * the last row.
	 */
	@SuppressWarnings("rawtypes")
	private class FieldStatisticsMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			Component component = e.getComponent();
			if(component != null && component instanceof JTree) {
				JTree tree = (JTree)component;
				TreePath path = tree.getSelectionPath();
				if(path != null) {
					Rectangle bounds = tree.getRowBounds(tree.getRowForPath(path));
					Object pathComp = path.getLastPathComponent();
					if(bounds.contains(e.getPoint())
							&& pathComp instanceof FieldStatisticsIconNode) {
						FieldStatisticsIconNode iconNode = (FieldStatisticsIconNode)pathComp;
						// nextState also updates created children and ancestors, so nodeChanged,
						// revalidate and repaint redraw the rows before listeners are told.
						iconNode.nextState();
						((DefaultTreeModel)tree.getModel()).nodeChanged(iconNode);
						tree.revalidate();
						tree.repaint();
						fireStateChanged();
					}
				}
			}
		}
	}
	
    /**
     * Draws node rows as checkboxes showing the node's text and state; any other value, such as
     * the hidden root, shows as an empty unselected box.
     */
    private class FieldStatisticsTreeCellRenderer extends TristateCheckBox.TristateTreeCellRenderer {
		@SuppressWarnings("rawtypes")
        protected void updateTristate(TristateCheckBox tristateCheckBox, Object value) {
            if (value instanceof FieldStatisticsIconNode) {
            	FieldStatisticsIconNode setIconNode = (FieldStatisticsIconNode)value;
                tristateCheckBox.setText(value.toString());
                tristateCheckBox.setState(setIconNode.getState());
            }
            else {
                tristateCheckBox.setText("");
                tristateCheckBox.setState(TristateCheckBox.State.Unselected);
            }
        }
    }

    /**
     * Any typed whitespace character, such as space or Enter, toggles the selected node just as a
     * mouse click does.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private class SpaceToggleKeyAdapter extends KeyAdapter {

    	private final JTree tree;

        public SpaceToggleKeyAdapter(JTree tree) {
        	this.tree = tree;
        }

        public void keyTyped(KeyEvent e) {
			if(Character.isWhitespace(e.getKeyChar())) {
				TreePath path = tree.getSelectionPath();
				if(path != null) {
					Object pathComp = path.getLastPathComponent();
					if(pathComp instanceof FieldStatisticsIconNode) {
						FieldStatisticsIconNode iconNode = (FieldStatisticsIconNode)pathComp;
						iconNode.nextState();
						((DefaultTreeModel)tree.getModel()).nodeChanged(iconNode);
						tree.revalidate();
						tree.repaint();
						fireStateChanged();
					}
				}
			}
        }
    }
}
