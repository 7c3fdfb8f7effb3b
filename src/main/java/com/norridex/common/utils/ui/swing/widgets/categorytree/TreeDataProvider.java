package com.norridex.common.utils.ui.swing.widgets.categorytree;

import java.util.List;

/**
 * Supplies catalogs and category items to the tree. RootNode asks for category ID 0 as each
 * catalog's top item. The panel rebuilds its whole tree after each find or findAll.
 */
public interface TreeDataProvider
{
    /**
     * Gets the catalog IDs for each node on the first level:
     * More than one catalog can be represented within the tree, each catalog occupying the first level of the tree
     * @return The catalog IDs
     */
	public abstract List<Integer> getCatalogIDs();
	
	/**
     * Gets the category item represented by catalog ID /category ID provided.
     * @param catalogID catalog ID
     * @param categoryID category ID
     * @return category item represented by catalog ID /category ID provided
     */
	public abstract TreeItem getCategoryItemByID(int catalogID, int categoryID);

	/**
	 * Restricts the current tree to items matching the finder string
	 * @param finder the search text
	 */
	public abstract void find(String finder);

	/**
	 * Shows all items in the tree
	 */
	void findAll();
	
	/**
	 * Tells if this tree supports search operations
	 * @return true if this tree supports search operations
	 */
	boolean supportSearching();
}
