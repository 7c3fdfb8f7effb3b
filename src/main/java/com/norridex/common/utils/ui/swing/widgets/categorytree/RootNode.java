/*
 * Invisible root of the category tree holding one CategoryItemNode per catalog, each built from
 * the catalog's category item with ID 0. Preselected IDs are looked up per catalog, and restoring
 * a selection turns each wanted category ID into a path of ancestor IDs that the catalog node then
 * walks down. The JTree given to setTree is used for expansion, so it must be set before
 * selections are applied with expansion.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.ItemIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class RootNode extends IconNode
{
   	private TreeDataProvider treeDataProvider;
	private JTree tree;

	RootNode(boolean supportTristateForAnySelectedChildren, TreeDataProvider treeDataProvider, String masterCategory, Map<Integer, Set<Integer>> categories)
	{
    	this.treeDataProvider = treeDataProvider;
    	List<Integer> catalogIDs = treeDataProvider.getCatalogIDs();
		for (Integer catalogID : catalogIDs)
		{
			// A catalog missing from the map gets an empty set, so nothing below it starts
			// selected.
			Set<Integer> idSet = categories.get(catalogID);
			if (idSet == null)
			{
				idSet = new HashSet<Integer>();
			}
			// Catalog nodes get no parent of their own, and start Selected when ID 0 is among the
			// catalog's preselected IDs.
			add(new CategoryItemNode(null, treeDataProvider.getCategoryItemByID(catalogID, 0), masterCategory, supportTristateForAnySelectedChildren, idSet.contains(0) ?  TristateCheckBox.State.Selected : TristateCheckBox.State.Unselected, idSet));
		}
	}

	void setTree(JTree tree)
	{
		this.tree = tree;
	}

	/**
	 * Same depth-first collection as in CategoryItemNode, starting with the catalog nodes
	 * themselves.
	 */
	public List<ItemIdentifier> getSelectedCategories()
	{
    	List<ItemIdentifier> result = new ArrayList<ItemIdentifier>();
    	int count = getChildCount();
    	for (int i = 0; i < count; i++)
    	{
    		CategoryItemNode childItemNode = (CategoryItemNode) getChildAt(i);
    		if (childItemNode.getState() == TristateCheckBox.State.Selected)
    		{
    			result.add(childItemNode.getItemIdentifier());
    		}
			result.addAll(childItemNode.getSelectedCategories());
    	}
		return result;	    	
	}

    public void setSelectedExpandedCategories(Map<Integer, Set<Integer>> categoryIDMap, boolean expandCategories, boolean selectCategories)
    {
    	if (categoryIDMap != null)
    	{
    		Map<Integer, Set<Integer>> categoriesToShow = new HashMap<Integer, Set<Integer>>(categoryIDMap);
    		
        	int count = getChildCount();
        	for (int i = 0; i < count; i++)
        	{
        		CategoryItemNode childItemNode = (CategoryItemNode) getChildAt(i);
        		int catalogID = childItemNode.getTreeItem().getCatalogID();
        		Set<Integer> categoriesOfCatalogToShow = categoriesToShow.get(catalogID);
    			// Each catalog row is expanded when asked, whether or not it has categories to
    			// show.
    			if (expandCategories)
    			{
    				tree.expandPath(new TreePath(childItemNode.getPath()));
    			}
        		if (categoriesOfCatalogToShow != null)
        		{
					for (Integer integer : categoriesOfCatalogToShow)
					{
						TreeItem categoryItem = treeDataProvider.getCategoryItemByID(catalogID, integer);
						// IDs the provider cannot resolve are skipped.
						if (categoryItem != null)
						{
							// path of IDs from the category up to the catalog root, excluding the root ID 0
							ArrayList<Integer> idPath = new ArrayList<Integer>();
							idPath.add(integer);
							categoryItem = categoryItem.getParentCategoryItem();
							// For category 42 under 7 under 3 under the catalog root, the path
							// becomes [42, 7, 3].
							while (categoryItem != null)
							{
								int foundID = categoryItem.getID();
								if (foundID != 0)
								{
									idPath.add(foundID);
								}
								categoryItem = categoryItem.getParentCategoryItem();
							}
		    				// The catalog turns Tristate only when it was Unselected, so an
		    				// already Selected catalog stays Selected.
		    				if (selectCategories && childItemNode.getState() == TristateCheckBox.State.Unselected)
		    				{
		    					childItemNode.setState(TristateCheckBox.State.Tristate);
		    				}
							childItemNode.setSelectedExpandedCategories(tree, idPath, expandCategories, selectCategories);
						}
					}
        		}
        	}
    	}
    	else
    	{
        	// Without a map, every catalog is expanded if asked and its nodes expand their
        	// disabled descendants.
        	int count = getChildCount();
        	for (int i = 0; i < count; i++)
        	{
        		CategoryItemNode childItemNode = (CategoryItemNode) getChildAt(i);
    			if (expandCategories)
    			{
    				tree.expandPath(new TreePath(childItemNode.getPath()));
    			}
    			childItemNode.setSelectedExpandedCategories(tree, null, expandCategories, selectCategories);
        	}
    	}
    }

    /**
     * Only Selected catalog nodes are reset before their subtrees are cleared.
     */
    public void clearSelectedCategories()
    {
    	int count = getChildCount();
    	for (int i = 0; i < count; i++)
    	{
    		CategoryItemNode childItemNode = (CategoryItemNode) getChildAt(i);
    		if (childItemNode.getState() == TristateCheckBox.State.Selected)
    		{
    			childItemNode.setState(TristateCheckBox.State.Unselected);
    		}
			childItemNode.clearSelectedCategories();
    	}
    }
    
	public JTree getTree()
	{
		return tree;
	}

}
