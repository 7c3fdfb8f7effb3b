/*
 * Swing panel showing a hidden-root JTree of catalogs and their categories with tristate check
 * boxes, optionally topped by a quick-search field. The RootNode built from the data provider
 * holds the selection state; the panel's public methods delegate to it and then refresh the tree
 * UI. Editing the search text refilters the provider and rebuilds the root while carrying the
 * previous selection over. Registered change listeners are notified through fireStateChanged,
 * which the whitespace key handler calls after each toggle.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.Str;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultTreeModel;

public class CategoryTreePanel extends JPanel
{
    private RootNode rootNode; 
    private boolean supportTristateForAnySelectedChildren;
    private TreeDataProvider treeDataProvider;
    /**
     * Passed to every RootNode built; each catalog node then shows the children of its direct
     * child with this text instead of its own.
     */
    private String masterCategory;

    /** The change event shared by all notifications of this panel, created on first use */
    protected transient ChangeEvent changeEvent;

    public CategoryTreePanel(boolean supportTristateForAnySelectedChildren, TreeDataProvider treeDataProvider, String masterCategory, Map<Integer, Set<Integer>> preselectedCategories)
    {
    	this.supportTristateForAnySelectedChildren = supportTristateForAnySelectedChildren;
    	this.treeDataProvider = treeDataProvider;
    	this.masterCategory = masterCategory;
        
    	initComponents(preselectedCategories);
    }            
    
    private void initComponents(Map<Integer, Set<Integer>> preselectedCategories)
    {
        setLayout(new GridBagLayout());
        int row = 0;
        
        // init tree with a list of catalogs
        rootNode = new RootNode(supportTristateForAnySelectedChildren, treeDataProvider, masterCategory, preselectedCategories);
    	
    	// tree
    	final JTree tree = new JTree(new DefaultTreeModel(rootNode));
    	// The root needs the tree to expand paths when selections are applied.
    	rootNode.setTree(tree);
    	tree.setCellRenderer(new CategoryTreeCellRenderer());
    	tree.addMouseListener(new CategoryTreeMouseListener(this));
    	tree.addKeyListener(new SpaceToggleKeyAdapter(this, tree));
        // The root is hidden, so each catalog node appears as a top-level row with its own handle.
        tree.setRootVisible(false);
    	tree.setShowsRootHandles(true);
        JScrollPane treeScrollPane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
    	// Small sizes keep the scroll pane from asking for the whole tree's size; the layout
    	// weights let it fill the panel instead.
    	treeScrollPane.setMinimumSize(new Dimension(20, 20));
    	treeScrollPane.setPreferredSize(new Dimension(20, 20));
    	// The search field appears only when the provider supports searching and the advanced
    	// field view preference is on.
    	if (treeDataProvider.supportSearching() && Configuration.getBooleanValue("PrefsUseAdvancedFieldView"))
    	{
    	    final JTextFieldExtended quicksearchField = new JTextFieldExtended();
    	    quicksearchField.setBackgroundText("Enter category name for quick search (prefix with * for contains search, prefix with ! for inverted search)");
    	    quicksearchField.getDocument().addDocumentListener(new DocumentListener()
            {
                // Empty text restores all items, other text restricts the provider. The old
                // selection must be read before rootNode is replaced, since the new root starts
                // with nothing preselected; it is then reapplied with expansion, disabled items
                // are expanded without selecting, and the tree UI is refreshed.
                public void insertUpdate(DocumentEvent e)
                {
                    String text = quicksearchField.getText();
                    if (Str.isEmpty(text))
                    {
                        treeDataProvider.findAll();
                    }
                    else
                    {
                        treeDataProvider.find(text);
                    }
                    Map<Integer, Set<Integer>> oldSelection = CollectionUtilities.toCatalogSpecificIDs(getSelectedCategories());
                    rootNode = new RootNode(supportTristateForAnySelectedChildren, treeDataProvider, masterCategory, new HashMap<Integer, Set<Integer>>());
                    tree.setModel(new DefaultTreeModel(rootNode));
                    rootNode.setTree(tree);
                    rootNode.setSelectedExpandedCategories(oldSelection, true, true);
                    rootNode.setSelectedExpandedCategories(null, true, false);
                    SwingUtilities.updateComponentTreeUI(tree);
                }
                public void removeUpdate(DocumentEvent e)
                {
                    // Deleting text refilters exactly as inserting does.
                    insertUpdate(e);
                }
                public void changedUpdate(DocumentEvent e)
                {
                    // not used
                }
            });
    	    // Row 0 with no vertical weight, so the tree row below takes all extra height.
    	    add(quicksearchField, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    	}
    	add(treeScrollPane,           new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void clearSelectedCategories()
    {
    	rootNode.clearSelectedCategories();
		SwingUtilities.updateComponentTreeUI(rootNode.getTree());
    }

    public void setSelectedExpandedCategories(Map<Integer, Set<Integer>> categoryIDMap, boolean expandCategories, boolean selectCategories)
    {
    	rootNode.setSelectedExpandedCategories(categoryIDMap, expandCategories, selectCategories);
		SwingUtilities.updateComponentTreeUI(rootNode.getTree());
    }

    public List<ItemIdentifier> getSelectedCategories()
    {
    	return rootNode.getSelectedCategories();
    }

	public RootNode getRootNode()
	{
		return rootNode;
	}
	
    public void addChangeListener(ChangeListener changeListener)
    {
        listenerList.add(ChangeListener.class, changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener)
    {
        listenerList.remove(ChangeListener.class, changeListener);
    }

    /**
     * Walks the listener list backwards in class and listener pairs, so the most recently added
     * listener is told first; the one shared event is created only when a change listener exists.
     */
    void fireStateChanged()
    {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                if (changeEvent == null)
                {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
