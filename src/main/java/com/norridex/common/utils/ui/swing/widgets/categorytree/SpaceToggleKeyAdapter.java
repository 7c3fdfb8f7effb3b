/*
 * Key handler that toggles the check state of every selected category row when a whitespace
 * character is typed. Selected paths are sorted deepest first; the first node advances through
 * nextState and the rest copy its result. Each changed node is reported to the tree model, and
 * panel listeners are notified once.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class SpaceToggleKeyAdapter extends KeyAdapter
{
	private final JTree tree;
	private CategoryTreePanel categoryTreePanel;

    public SpaceToggleKeyAdapter(CategoryTreePanel categoryTreePanel, JTree tree)
    {
    	this.categoryTreePanel = categoryTreePanel;
    	this.tree = tree;
    }
    
    @Override
    public void keyTyped(KeyEvent e)
    {
    	// Any whitespace character counts, not only the space bar.
    	if (Character.isWhitespace(e.getKeyChar()))
    	{
    		TreePath[] treePaths = tree.getSelectionPaths();
    		if (treePaths != null)
    		{
    			// deepest paths first, so the first toggled node decides the state for all others
    			SortedSet<TreePath> sortedPaths = new TreeSet<TreePath>(new Comparator<TreePath>(){

					Collator coll = Collator.getInstance();
    				
        			// Deeper paths sort first and equal depths are ordered by locale collation of
        			// their text; paths that are equal, or whose text collates equal, compare as 0
        			// and only one is kept.
        			public int compare(TreePath o1, TreePath o2)
        			{
        				int count1 = o1.getPathCount();
        				int count2 = o2.getPathCount();
        				if (count1 > count2)
        				{
        					return -1;
        				}
        				else if (count1 < count2)
        				{
        					return 1;
        				}
        				if (o1.equals(o2))
						{
							return 0;
						}
        				return coll.compare(o1.toString(), o2.toString());
        			}

        		});
    			sortedPaths.addAll(Arrays.asList(treePaths));
    			
    			TristateCheckBox.State stateToSet = null;
    			for (TreePath treePath : sortedPaths)
    			{
    				if (treePath != null)
    				{
    					Object pathComp = treePath.getLastPathComponent();
    					if (pathComp instanceof CategoryItemNode)
    					{
    						CategoryItemNode iconNode = (CategoryItemNode) pathComp;
    						if (stateToSet == null)
							{
    							iconNode.nextState();
								stateToSet = iconNode.getState();
							}
    						else
						    {
								iconNode.setState(stateToSet);
						    }
							// nodeChanged makes the tree repaint the row with its new state.
							DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
							treeModel.nodeChanged(iconNode);
    					}
    				}
    			}
				tree.revalidate();
				tree.repaint();
                // Fired once, after all selected rows are updated.
                categoryTreePanel.fireStateChanged();
    		}
    	}
    }
}
