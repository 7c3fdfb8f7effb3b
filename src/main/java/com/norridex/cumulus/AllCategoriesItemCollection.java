/*
 * Finds category item IDs across all categories by handing the query string and a flag bitmask to
 * native code, then turning the returned int array into a List.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.QueryParserException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.EnumSet;
import java.util.List;

public class AllCategoriesItemCollection extends CategoryItemCollection
{
	private AllCategoriesItemCollection(int ptr, Catalog catalog, String tableName) {
		super(ptr, catalog, tableName);
	}

	public List<Integer> getCategoryItemIDs(String items, EnumSet<FindFlag> flags) throws QueryParserException {
		int myFlags;
		// A null flag set falls back to SEARCH_CATEGORIES_USE_USER_SETTINGS alone; otherwise
		// FindFlag.getAll merges the set into one int mask.
		if (flags != null)
			myFlags = FindFlag.getAll(flags);
		else
			myFlags = FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID(); 
		int[] ids = getCategoryItemIDs1(items, myFlags);
		return CollectionUtilities.toList(ids);
	}
	private native int[] getCategoryItemIDs1(String items, int flags);
}
