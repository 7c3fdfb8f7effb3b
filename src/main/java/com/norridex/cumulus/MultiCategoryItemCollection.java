package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.ItemNotFoundException;

/**
 * A {@link MultiItemCollection} of the category table ("Categories") of several catalogs.
 * Native code creates it for that table (see {@link Server#newMultiCategoryItemCollection}).
 */
public class MultiCategoryItemCollection extends MultiItemCollection
{
	private MultiCategoryItemCollection(long ptr, String tableName)
	{
		super(ptr, tableName);
	}

	public CategoryItem getCategoryItemByID(ItemIdentifier itemIdentifier) throws ItemNotFoundException, CumulusException
	{
		// The table decides the subtype, so every item of this collection is a CategoryItem.
		return (CategoryItem) getItemByID(itemIdentifier);
	}

	public CategoryItem getCategoryItemByID(int catalogID, int categoryID) throws ItemNotFoundException, CumulusException
	{
		return (CategoryItem) getItemByID(catalogID, categoryID);
	}

	public CategoryItemCollection getCategoryItemCollection(int catalogID)
	{
		return (CategoryItemCollection) getItemCollection(catalogID);
	}
}
