/*
 * Read-only view of a category tree node: parent, first child and next sibling links, id, catalog
 * id, label and disabled state.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

public interface TreeItem
{
	public TreeItem getFirstChildCategoryItem();
	public TreeItem getNextSiblingCategoryItem();
	public TreeItem getParentCategoryItem();
	public int getID();
	public int getCatalogID();
	public String toString();
	public boolean isDisabled();
}
