/*
 * Tree node for one category that builds its child nodes from a TreeItem only when a child-access
 * method is first called, and keeps a tristate check state per node. Initial child states come
 * from a shared set of preselected IDs, read as each child is built. Changes made through setState
 * are revalidated up the node's own parent chain, so a node with checked children can turn
 * tristate. Selection can be restored along an ID path, cleared, or collected over the children
 * built so far.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CategoryItemNode extends IconNode
{
    /**
     * Text of the direct child item whose children replace this node's own; children are created
     * with null here, so only this node filters.
     */
    private String masterCategory;
    private boolean supportTristateForAnySelectedChildren = false;
    /**
     * Kept apart from the tree parent set by add; it is null for the catalog nodes RootNode
     * creates, so upward revalidation stops at them.
     */
    private CategoryItemNode parent; 
    private TreeItem categoryItem;
    private TristateCheckBox.State state = TristateCheckBox.State.Unselected;
    /**
     * Preselected IDs of this catalog, shared by every node below and read only when a child is
     * built.
     */
    private Set<Integer> idSet;
    private boolean  inited = false;

    CategoryItemNode(CategoryItemNode parent, TreeItem categoryItem, String masterCategory, boolean supportTristateForAnySelectedChildren, TristateCheckBox.State state, Set<Integer> idSet)
    {
        this.masterCategory = masterCategory;
        this.supportTristateForAnySelectedChildren = supportTristateForAnySelectedChildren;
        this.parent = parent;
        this.categoryItem = categoryItem;
    	this.state = state;
    	this.idSet = idSet;
    }

    /**
     * The flag is set before adding because add calls getChildCount, which would otherwise
     * re-enter this method. With a master category, only the children of the matching direct child
     * are added, and none if no child matches.
     */
    private void initChildren()
    {
    	if (inited)
    	{
    		return;
    	}
    	inited = true;
    	if (!Str.isEmpty(masterCategory))
    	{
    		for (TreeItem childCategoryItem = categoryItem.getFirstChildCategoryItem(); childCategoryItem != null; childCategoryItem = childCategoryItem.getNextSiblingCategoryItem())
    		{
    			if (childCategoryItem.toString().equals(masterCategory))
    			{
    				addAllChildren(childCategoryItem);
    				return;
    			}
    		}
    	}
    	else
    	{
    		addAllChildren(categoryItem);
    	}
	}
    
    private void addAllChildren(TreeItem categoryItem)
    {
    	for (TreeItem childCategoryItem = categoryItem.getFirstChildCategoryItem(); childCategoryItem != null; childCategoryItem = childCategoryItem.getNextSiblingCategoryItem())
    	{
    		// A child starts Selected exactly when its ID is in the shared set, otherwise
    		// Unselected.
    		add(new CategoryItemNode(this, childCategoryItem, null, supportTristateForAnySelectedChildren, idSet.contains(childCategoryItem.getID()) ? TristateCheckBox.State.Selected : TristateCheckBox.State.Unselected, idSet));
    	}
	}

    /**
     * Walks idPath, ordered from the target category up to its topmost ancestor, consuming it from
     * the end, so the list is changed in place. For [42, 7, 3], child 3 becomes Tristate if
     * unselected and is expanded, then 7 likewise, and 42, reached when the list is empty, becomes
     * Selected without expansion. With a null path, each child whose TreeItem reports disabled is
     * expanded and visited recursively, and no states change.
     */
    public void setSelectedExpandedCategories(JTree tree, ArrayList<Integer> idPath, boolean expandCategories, boolean selectCategories)
    {
    	if (idPath != null)
    	{
	    	int nextID = idPath.remove(idPath.size() - 1);
	    	int count = getChildCount();
	    	for (int i = 0; i < count; i++)
	    	{
	    		CategoryItemNode childItemNode = (CategoryItemNode) getChildAt(i);
	    		if (childItemNode.getTreeItem().getID() == nextID)
	    		{
	    			boolean isFinalCategory = idPath.isEmpty();
	    			if (selectCategories)
	    			{
		    			TristateCheckBox.State wantedState = isFinalCategory ? TristateCheckBox.State.Selected : TristateCheckBox.State.Tristate;
		    			if (wantedState == TristateCheckBox.State.Selected)
		    			{
		    				childItemNode.setState(TristateCheckBox.State.Selected);
		    			}
						else if (childItemNode.getState() == TristateCheckBox.State.Unselected)
						{
							childItemNode.setState(TristateCheckBox.State.Tristate);
						}
	    			}
	    			if (!isFinalCategory)
	    			{
		    			if (expandCategories)
		    			{
		    				tree.expandPath(new TreePath(childItemNode.getPath()));
		    			}
		    			childItemNode.setSelectedExpandedCategories(tree, idPath, expandCategories, selectCategories);
	    			}
	    		}
	    	}
    	}
		else
		{
	    	int count = getChildCount();
	    	for (int i = 0; i < count; i++)
	    	{
	    		CategoryItemNode childItemNode = (CategoryItemNode) getChildAt(i);
	    		if (childItemNode.getTreeItem().isDisabled())
	    		{
	    			if (expandCategories)
	    			{
	    				tree.expandPath(new TreePath(childItemNode.getPath()));
	    			}
	    			childItemNode.setSelectedExpandedCategories(tree, idPath, expandCategories, selectCategories);
	    		}
	    	}
		}
    }

    /**
     * Resets Selected children to Unselected and recurses; nodes whose children were never built
     * are skipped, so clearing never forces them to be built.
     */
    public void clearSelectedCategories()
    {
    	if (inited)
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
    }

    /**
     * Collects Selected descendants depth-first, each node before its subtree, visiting only
     * children already built.
     */
    public List<ItemIdentifier> getSelectedCategories()
    {
    	List<ItemIdentifier> result = new ArrayList<ItemIdentifier>();
    	if (inited)
    	{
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
    	}
    	return result;	    	
    }

    public ItemIdentifier getItemIdentifier()
    {
        return new ItemIdentifier(categoryItem.getCatalogID(), categoryItem.getID());
    }

    /**
     * Each child-access override builds the children first, so JTree and the leaf traversal
     * helpers see the lazily created nodes.
     */
    @Override
    public TreeNode getChildAt(int index)
    {
    	initChildren();
	    return super.getChildAt(index);
    }

    @Override
    public int getChildCount()
    {
    	initChildren();
	    return super.getChildCount();
    }

    @Override
    public Enumeration children()
    {
    	initChildren();
	    return super.children();
    }

    @Override
    public int getLeafCount()
    {
    	initChildren();
	    return super.getLeafCount();
    }

    @Override
    public boolean isLeaf()
    {
    	initChildren();
        return super.isLeaf();
    }

    @Override
    public DefaultMutableTreeNode getFirstLeaf()
    {
    	initChildren();
	    return super.getFirstLeaf();
    }

    @Override
    public DefaultMutableTreeNode getLastLeaf()
    {
    	initChildren();
	    return super.getLastLeaf();
    }

    @Override
    public DefaultMutableTreeNode getNextLeaf()
    {
    	initChildren();
	    return super.getNextLeaf();
    }

    @Override
    public DefaultMutableTreeNode getPreviousLeaf()
    {
    	initChildren();
	    return super.getPreviousLeaf();
    }

    public TreeItem getTreeItem()
    {
        return categoryItem;
    }

    @Override
    public String toString()
    {
    	return categoryItem.toString();
    }

	public  TristateCheckBox.State getState()
	{
		return state;
	}
	
	/**
	 * The given state can be replaced at once by validateState; with tristate support, setting
	 * Unselected on a node with a Selected child leaves it Tristate.
	 */
	protected void setState(TristateCheckBox.State state)
	{
		this.state = state;
		validateState();
		if (parent != null)
		{
			parent.validateState();
		}
	}
	
	/**
	 * When the node is not Selected and tristate support is on, it becomes Tristate if any child
	 * is not Unselected and Unselected otherwise, then the parent is rechecked the same way;
	 * reading the children builds them if needed.
	 */
	private void validateState()
	{
		if (state != TristateCheckBox.State.Selected && supportTristateForAnySelectedChildren)
		{
			boolean foundNonUnselected = false;
			int count = getChildCount();
	    	for (int i = 0; i < count; i++)
	    	{
	    		CategoryItemNode childNode = (CategoryItemNode) getChildAt(i);
	    		TristateCheckBox.State childstate = childNode.getState();
	    		if (childstate != TristateCheckBox.State.Unselected)
	    		{
	    			foundNonUnselected = true;
	    		}
			}
	    	state = foundNonUnselected ? TristateCheckBox.State.Tristate : TristateCheckBox.State.Unselected;
			if (parent != null)
			{
				parent.validateState();
			}
		}
	}
	
	/**
	 * Unselected and Tristate both go to Selected; Selected drops to Tristate only with tristate
	 * support and a Selected descendant among built children, otherwise to Unselected.
	 */
	public void nextState() 
	{
		if (state == TristateCheckBox.State.Unselected)
		{
			setState(TristateCheckBox.State.Selected);
		}
		else if (state == TristateCheckBox.State.Selected)
		{
			if (supportTristateForAnySelectedChildren && !getSelectedCategories().isEmpty())
			{
				setState(TristateCheckBox.State.Tristate);
			}
			else
			{
				setState(TristateCheckBox.State.Unselected);
			}
		}
		else
		{
			setState(TristateCheckBox.State.Selected);
		}
	}
}
