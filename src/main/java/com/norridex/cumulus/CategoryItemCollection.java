package com.norridex.cumulus;

import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class represents a special kind of {@link ItemCollection}, that is used for category management.
 * It contains all relevant functionality that is related mainly to the category tree.
 */
public class CategoryItemCollection extends ItemCollection
{
	/**
	 * Create a new {@link CategoryItemCollection}.
	 *
	 * @param ptr        Non-null pointer to native C++ placeholder
	 * @param catalog    The catalog this collection lives in
	 * @param tableName  The name of the table of this collection
	 */
	CategoryItemCollection(long ptr, Catalog catalog, String tableName)
	{
		super(ptr, catalog, tableName);
	}

	@Override
	public CategoryItemCollection clone()
	{
		return (CategoryItemCollection) super.clone();
	}

	@Override
	public Item getItemByID(int itemID) throws ItemNotFoundException, CumulusException
	{
		// Every ID is resolved through the category lookup, so callers of the general Item method
		// still receive a CategoryItem.
		return getCategoryItemByID1(itemID);
	}

	/**
	 * Retrieves the specified category using its ID.
	 *
	 * @param categoryID The ID of the category whose details you want to retrieve
	 * @return The category with the given ID
	 * @throws ItemNotFoundException If the category ID isn't found in the collection
	 * @throws CumulusException If the lookup fails
	 */
	public CategoryItem getCategoryItemByID(int categoryID) throws ItemNotFoundException, CumulusException
	{
		return getCategoryItemByID1(categoryID);
	}

	native CategoryItem getCategoryItemByID1(int categoryID);

	/**
	 * Returns the virtual category root, which you can use as the starting root for deep traversal of all categories.
	 * @return virtual category root
	 */
	public CategoryItem getCategoryTreeCatalogRootCategory()
	{
		return getCategoryTreeCatalogRootCategory1();
	}

	private native CategoryItem getCategoryTreeCatalogRootCategory1();

	/**
	 * Returns the number of records assigned to each of the given categories.
	 *
	 * @param selectedCategoryIDs the IDs of the categories to count the records for
	 * @param flags enum-set of {@code FindFlag} changing the behavior of this method, or null to use the user's category search settings
	 * @return map of category IDs to the number of found records
	 */
	public Map<Integer, Integer> getNumberOfAssignedRecords(Set<Integer> selectedCategoryIDs, EnumSet<FindFlag> flags)
	{
		// A null flag set maps to the user's category search settings. Otherwise FindFlag.getAll
		// combines all given flags into one int for the native call.
		int internalFlags = flags != null? FindFlag.getAll(flags) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
		int[] tempResult = getNumberOfAssignedRecords1(CollectionUtilities.toIntArray(selectedCategoryIDs), internalFlags);
		// Example: a native array [5, 12, 7, 0] yields {5=12, 7=0}. The loop bound skips a
		// trailing unpaired element, and a repeated ID keeps the count from its last pair.
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		// the native result holds alternating category IDs and record counts
		for(int i = 0; i + 1 < tempResult.length; i += 2)
		{
			int key = tempResult[i];
			int value = tempResult[i + 1];
			result.put(key, value);
		}
		return result;
	}

	private native int[] getNumberOfAssignedRecords1(int[] selectedCategoryIDs, int flags);

	/**
	 * Returns the number of category tree items the category tree contains including all child item.
	 * @return the number of category tree items in this catalog
	 */
	public int countTotalCategoryTreeItems()
	{
		return countTotalCategoryTreeItems1();
	}

	private native int countTotalCategoryTreeItems1();

	/**
	 * Returns the number of category tree items when the given categories are expanded.
	 *
	 * @param expandedCategoryIDs a set with category IDs that are to be expanded
	 * @return the number of category tree items based specified expanded items
	 */
	public int countCategoryTreeItems(Set<Integer> expandedCategoryIDs)
	{
		return countCategoryTreeItems1(CollectionUtilities.toIntArray(expandedCategoryIDs));
	}

	private native int countCategoryTreeItems1(int[] expandedCategoryIDs);

	/**
	 * Determines if the specified category is contained inside this category tree.
	 * @param categoryItemID the ID of the category
	 * @return true if it exists else false
	 */
	public boolean hasCategoryTreeItem(int categoryItemID)
	{
		return hasCategoryTreeItem1(categoryItemID);
	}

	private native boolean hasCategoryTreeItem1(int categoryItemID);

	/**
	 * Returns a list of category IDs defining the category tree.
	 *
	 * @param startIndex the 0-based index of the category tree item to start with
	 * @param count the maximum number of category tree item IDs to return
	 * @param expandedCategoryIDs a set with category IDs that are to be expanded
	 * @param exclude true if the result should exclude disabled categories
	 * @return A list of category IDs
	 */
	public List<Integer> getCategoryTreeItemIDs(int startIndex, int count, Set<Integer> expandedCategoryIDs, boolean exclude)
	{
		return CollectionUtilities.toList(getCategoryTreeItemIDs1(startIndex, count, CollectionUtilities.toIntArray(expandedCategoryIDs), exclude));
	}

	private native int[] getCategoryTreeItemIDs1(int startIndex, int count, int[] expandedCategoryIDs, boolean exclude);

	/**
	 * Returns {@link CategoryItem} of the category tree item at the specified index.
	 *
	 * @param index the 0-based index of the category tree item
	 * @param expandedCategoryIDs a set with category IDs that are to be expanded
	 * @return {@link CategoryItem} of the category tree item at the specified index.
	 * @throws InvalidArgumentException throws if the specified <code>index</code> is out of range.
	 */
	public CategoryItem getCategoryTreeItemByIndex(int index, Set<Integer> expandedCategoryIDs) throws InvalidArgumentException
	{
		return getCategoryTreeItemByIndex1(index, CollectionUtilities.toIntArray(expandedCategoryIDs));
	}

	private native CategoryItem getCategoryTreeItemByIndex1(int index, int[] expandedCategoryIDs);

	/**
	 * Returns the index of the category tree item specified by <code>categoryItemID</code>.
	 *
	 * @param categoryItemID the ID of the category
	 * @param expandedCategoryIDs a set with category IDs that are to be expanded
	 * @return the 0-based index of the category tree item specified with the specified <code>categoryItemID</code>
	 * @throws InvalidArgumentException throws if the specified category can't be found.
	 */
	public int getCategoryTreeItemIndex(int categoryItemID, Set<Integer> expandedCategoryIDs) throws InvalidArgumentException
	{
		return getCategoryTreeItemIndex1(categoryItemID, CollectionUtilities.toIntArray(expandedCategoryIDs));
	}

	private native int getCategoryTreeItemIndex1(int categoryItemID, int[] expandedCategoryIDs);

	/**
	 * Takes a set of category IDs and sorts them according to the display order within the category tree.
	 * @param categoryIDs the IDs of the categories you want sorted
	 * @return A list containing the category IDs in their sorted order
	 */
	public List<Integer> sortCategoryIDsAccordingToCategoryTree(Set<Integer> categoryIDs)
	{
		return CollectionUtilities.toList(sortCategoryIDsAccordingToCategoryTree1(CollectionUtilities.toIntArray(categoryIDs)));
	}

	private native int[] sortCategoryIDsAccordingToCategoryTree1(int[] categoryIDs);

	/**
	 * Returns all category IDs for the given category name.
	 * @param categoryName The name of the category you want the ID of
	 * @return a set with matching categories
	 */
	public Set<Integer> findCategoryIDs(String categoryName)
	{
		return CollectionUtilities.toSet(findCategoryIDs1(categoryName));
	}

	private native int[] findCategoryIDs1(String categoryName);

	/**
	 * Returns category tree item by its user-visible complete path.
	 *
	 * @param path this parameter takes a user-visible complete category tree path of tree item with each element in it separated by ':'.
	 * @return the categoryID of the category tree item specified by <code>path</code>
	 * @throws InvalidArgumentException throws if the specified <code>path</code> is invalid.
	 */
	public int getCategoryTreeItemIDByPath(String path) throws InvalidArgumentException
	{
		// A null parent makes the native lookup treat path as complete from the top of the tree.
		return getCategoryTreeItemIDByPath1(null, path);
	}

	/**
	 * Returns category tree item by its user-visible complete path.
	 *
	 * @param parentTreeItem if this parameter is non-null, then <code>path</code> is considered relative to it
	 * @param path this parameter takes a user-visible complete category tree path of tree item with each element in it separated by ':'.
	 * @return the categoryID of the category tree item specified by <code>path</code>
	 */
    private native int getCategoryTreeItemIDByPath1(CategoryItem parentTreeItem, String path);

	/**
	 * Returns category tree item by its user-visible complete path.
	 *
	 * @param relativeRoot if this parameter is non-null, then <code>path</code> is considered relative to <code>relativeRoot</code>
	 * @param path this parameter takes a user-visible complete category tree path of tree item with each element in it separated by ':'.
	 * @return the categoryID of the category tree item specified by <code>path</code>
	 * @throws InvalidArgumentException throws if the specified <code>path</code> is invalid.
	 */
	public int getCategoryTreeItemIDByPath(CategoryItem relativeRoot, String path) throws InvalidArgumentException
	{
		return getCategoryTreeItemIDByPath1(relativeRoot, path);
	}

	/**
	 * Joins the given category names to a category tree path separated by ':'.
	 * A ':' inside a name is escaped as '::'.
	 * @param categoryTreePath the category names from the top of the tree downwards
	 * @return the joined category tree path
	 */
	public static String getCategoryTreePath(List<String> categoryTreePath)
	{
		// Uses the same escaping as CategoryItem.getCategoryTreePath(Locale), e.g. ["A:B", "C"]
		// gives "A::B:C", and an empty list gives an empty string. replace works on the literal
		// text. Because the separator test looks at the builder length, leading empty names add no
		// separator, so ["", "B"] gives "B".
		StringBuilder builder = new StringBuilder();
		for (String category : categoryTreePath)
		{
			if (builder.length() > 0)
				builder.append(':');
			builder.append(category.replace(":", "::"));
		}
		return builder.toString();
	}

	@Override
	public Iterator<Item> iterator()
	{
		// The iterator walks the whole tree depth-first below the virtual root, so the root itself
		// is never returned. hasNext() does the advancing, one step per returned item, and next()
		// returns the item found by hasNext(), calling it first if needed.
		return new Iterator<Item>()
		{
			CategoryItem lastCategoryItem = getCategoryTreeCatalogRootCategory();
			Exception lastError = null;
			boolean advanced = false;

			@Override
			public boolean hasNext()
			{
				// Any exception from the traversal ends iteration. The cursor is cleared and the
				// error is kept in lastError, so hasNext() reports false from then on.
				if (!advanced)
				{
					try
					{
						lastCategoryItem = findNextItem(lastCategoryItem);
					}
					catch(Exception e)
					{
						lastCategoryItem = null;
						lastError = e;
					}
					advanced = true;
				}
				return lastError == null && lastCategoryItem != null;
			}

			@Override
			public Item next()
			{
				if (!hasNext())
				{
					throw new NoSuchElementException();
				}
				advanced = false;
				return lastCategoryItem;
			}

			// depth-first traversal: first child, then next sibling, then the next sibling of the nearest ancestor
			private CategoryItem findNextItem(CategoryItem lastCategoryItem)
			{
				// When no ancestor has a next sibling, the inner loop leaves lastCategoryItem null
				// and the do-while repeats with null. The resulting NullPointerException is how
				// the end of the tree reaches hasNext().
				do
				{
					if (lastCategoryItem == null)
					{
						throw new NullPointerException();
					}
					CategoryItem firstChildCategoryItem = lastCategoryItem.getFirstChildCategoryItem();
					if (firstChildCategoryItem != null)
					{
						return firstChildCategoryItem;
					}
					CategoryItem nextSiblingCategoryItem = lastCategoryItem.getNextSiblingCategoryItem();
					if (nextSiblingCategoryItem != null)
					{
						return nextSiblingCategoryItem;
					}
					// Climbs the ancestors until one has a next sibling; that sibling is the next
					// item in depth-first order. For example, after the last leaf under A, where B
					// is A's next sibling, the next item is B.
					CategoryItem lastParentCategoryItem = lastCategoryItem.getParentCategoryItem();
					lastCategoryItem = lastParentCategoryItem != null? lastParentCategoryItem.getNextSiblingCategoryItem() : null;

					while(lastCategoryItem == null && lastParentCategoryItem != null)
					{
						lastParentCategoryItem = lastParentCategoryItem.getParentCategoryItem();
						if (lastParentCategoryItem != null)
						{
							lastCategoryItem = lastParentCategoryItem.getNextSiblingCategoryItem();
						}
					}
				}
				while(lastCategoryItem == null);
				return lastCategoryItem;
			}

			@Override
			public void remove()
			{
				// Removes the item returned by the last next() call, by its ID, through the
				// collection.
				ArrayList<Integer> integers = new ArrayList<Integer>();
				integers.add(lastCategoryItem.getID());
				removeItemsByID(integers);
			}
		};
	}
}
