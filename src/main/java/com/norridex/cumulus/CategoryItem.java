package com.norridex.cumulus;

import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class represents a special kind of {@link Item}, that is used for category management.
 * It contains all relevant functionality that is related mainly to categories in Cumulus.
 */
public class CategoryItem extends Item
{
	/**
	 * Cached by getCategoryItemCollection. It is volatile so the double-checked lock there hands a
	 * fully published collection to threads that never enter the synchronized block.
	 */
	private volatile CategoryItemCollection categoryItemCollection = null;

	/**
	 * Create a new {@link CategoryItem}.
	 * @param ptr Non-null pointer to native C++ placeholder
	 * @param catalogID The ID of the catalog this item lives in
	 * @param itemID The ID of the item in the collection
	 */
	CategoryItem(long ptr, int catalogID, int itemID)
	{
		super(ptr, catalogID, itemID);
	}

	@Override
	public ItemCollection getItemCollection()
	{
		// Returns the same cached collection as getCategoryItemCollection, so both accessors share
		// one lookup.
		return getCategoryItemCollection();
	}

	/**
	 * This function returns the item collection that contains this {@link CategoryItem}.
	 * The collection is looked up on the first call and cached for subsequent calls.
	 * @return The item collection containing this category item
	 */
	public CategoryItemCollection getCategoryItemCollection()
	{
		// The unlocked first check keeps the cached path free of locking. The second check inside
		// the lock stops two threads that both saw null from both running the native lookup. A
		// null result is not cached, so the lookup runs again on the next call.
		if (categoryItemCollection == null)
		{
			synchronized (this)
			{
				if (categoryItemCollection == null)
				{
					categoryItemCollection = getCategoryItemCollection1();
				}
			}
		}
		return categoryItemCollection;
	}

	private native CategoryItemCollection getCategoryItemCollection1();

	@Override
	public void deleteItem() throws PermissionDeniedException, CumulusException
	{
		deleteItem1();
	}

	private native void deleteItem1();

	/**
	 * Returns whether this category has any subcategories.
	 * @return true if this category has any subcategories
	 */
	public boolean getHasSubCategories()
	{
		// Uses the same native query as hasSubCategories(); the two methods always give the same
		// answer.
		return hasSubCategories1();
	}

	/**
	 * Returns whether this category has any subcategories.
	 * @return true if this category has any subcategories
	 */
	public boolean hasSubCategories()
	{
		return hasSubCategories1();
	}

	private native boolean hasSubCategories1();

	/**
	 * Returns the assigned subcategory IDs of this category.
	 * @return A list of category IDs
	 */
	public List<Integer> getSubCategoryIDs()
	{
		return CollectionUtilities.toList(getSubCategoryIDs1());
	}

	private native int[] getSubCategoryIDs1();

	/**
	 * Returns the original category, the specified instance of this related category links to.
	 * If this category item is no a related category <code>null</code> is returned.
	 * @return the corresponding original category or <code>null</code>
	 */
	public CategoryItem getOriginalCategory() throws CumulusException
	{
		return getOriginalCategory1();
	}

	private native CategoryItem getOriginalCategory1();

	/**
	 * Returns all associated related categories of this category.
	 * @return A list all IDs of all related categories
	 */
	public List<Integer> getRelatedCategoryIDs()
	{
		return CollectionUtilities.toList(getRelatedCategoryIDs1());
	}

	private native int[] getRelatedCategoryIDs1();

	/**
	 * Returns parent category item.
	 * @return the parent category item or <code>null</code> if this category item has no parent, e.g. root category.
	 */
	public CategoryItem getParentCategoryItem()
	{
		return getParentCategoryItem1();
	}

	/**
	 * Returns parent category item.
	 * @return the parent category item or <code>null</code> if this category item has no parent, e.g. root category.
	 */
	private native CategoryItem getParentCategoryItem1();

	/**
	 * Returns the sibling item next to this category item.
	 * @return the sibling category item or <code>null</code> if this category item is the last sibling.
	 */
	public CategoryItem getNextSiblingCategoryItem()
	{
		return getNextSiblingCategoryItem1();
	}

	/**
	 * Returns the sibling item next to this category item.
	 * @return the sibling category item or <code>null</code> if this category item is the last sibling.
	 */
	private native CategoryItem getNextSiblingCategoryItem1();

	/**
	 * Returns first child category item.
	 * @return the first child category item or <code>null</code> if this category item has no children.
	 */
	public CategoryItem getFirstChildCategoryItem()
	{
		return getFirstChildCategoryItem1();
	}

	/**
	 * Returns first child category item.
	 * @return the first child category item or <code>null</code> if this category item has no children.
	 */
	private native CategoryItem getFirstChildCategoryItem1();

	/**
	 * Returns whether this category can be a child under <code>potentialParentCategoryItem</code>.
	 * @param potentialParentCategoryItem the potential parent
	 * @return true if this category can be a child of <code>potentialParentCategoryItem</code>
	 */
	public boolean canBeChildOf(CategoryItem potentialParentCategoryItem)
	{
		return canBeChildOf1(potentialParentCategoryItem);
	}

	/**
	 * Returns whether this category can be a child under <code>potentialParentCategoryItem</code>.
	 * @param potentialParentCategoryItem the potential parent
	 * @return true if this category can be a child of <code>potentialParentCategoryItem</code>
	 */
	private native boolean canBeChildOf1(CategoryItem potentialParentCategoryItem);

	/**
	 * Returns the type of this category.
	 * @return the {@link CategoryType} of this category
	 */
	public CategoryType getType()
	{
		return CategoryType.findType(getType1());
	}

	private native int getType1();

	/**
	 * Returns whether this category is disabled.
	 * @return true if this category is disabled
	 */
	public boolean isDisabled()
	{
		return isDisabled1();
	}

	private native boolean isDisabled1();

	/**
	 * The level within the hierarchy.
	 * @return The level of within the hierarchy.
	 */
	public int getLevel()
	{
		return getLevel1();
	}

	private native int getLevel1();

	/**
	 * Returns the user-visible complete category tree path of this category item with each element in it separated by ':'.
	 *
	 * Note that the returned path may contain category paths themselves containing ':'.
	 * They are escaped using '::'.
	 * @return the user-visible complete category tree path
	 */
	public String getCategoryTreePath()
	{
		return getCategoryTreePath1();
	}

	private native String getCategoryTreePath1();

	/**
	 * Returns the user-visible complete category tree path of this category item with each element in it separated by ':'.
	 * The path element names use the language version specified by the <code>locale</code> parameter.
	 *
	 * Note that the returned path may contain category paths themselves containing ':'.
	 * They are escaped using '::'.
	 *
	 * @param locale the (typically user-specified) locale for the element names in the path.
	 * @return the user-visible complete category tree path
	 */
	public String getCategoryTreePath(Locale locale)
	{
		// Unlike getCategoryTreePath(), the path is rebuilt here from the IDs so each element can
		// use the requested language. Every ID is resolved through the catalog's all-categories
		// collection, one lookup per path element.
		List<Integer> categoryTreePathIDs = getCategoryTreePathIDs();
		AllCategoriesItemCollection allCategoriesItemCollection = getCategoryItemCollection().getCatalog().getAllCategoriesItemCollection();
		StringBuilder treePath = new StringBuilder();
		for (int pathID : categoryTreePathIDs)
		{
			// The separator is written before every element but the first; an empty ID list yields
			// an empty string.
			if (treePath.length() > 0)
				treePath.append(":");
			// Each ':' inside a name is doubled so it cannot be read as a separator, e.g. the
			// names "A:B" and "C" give "A::B:C". replaceAll takes a regular expression, but ':'
			// has no special meaning there.
			treePath.append(allCategoriesItemCollection.getCategoryItemByID(pathID).getDisplayString(locale).replaceAll(":", "::"));
		}
		return treePath.toString();
	}

	/**
	 * Retrieves the list of category IDs making up the category tree path of this category.
	 * @return A list of category IDs
	 */
	public List<Integer> getCategoryTreePathIDs()
	{
		return CollectionUtilities.toList(getCategoryTreePathIDs1());
	}

	/**
	 * Retrieves the list of category IDs making up the category tree path of this category.
	 * @return An array of category IDs
	 */
	private native int[] getCategoryTreePathIDs1();

	/**
	 * Returns the number of records this category is assigned to.
	 *
	 * The user's category search settings are used.
	 * @return The number of records associated with this category.
	 */
	public int getNumberOfAssignedRecords()
	{
		// A null flag set makes the collection use the user's category search settings.
		return getNumberOfAssignedRecords(null);
	}

	/**
	 * Returns the number of records this category is assigned to with extra options.
	 *
	 * Read the remarks on {@link #getNumberOfAssignedRecords()} for a detailed explanation.
	 * @param flags A collection of find flags from an advanced search or just null
	 * @return The number of records associated with this category.
	 */
	public int getNumberOfAssignedRecords(EnumSet<FindFlag> flags)
	{
		// Counts through the collection's batch method with a one-element set. The returned map
		// must hold an entry for this ID; a missing entry would unbox null and throw a
		// NullPointerException.
		Set<Integer> idSet = new HashSet<Integer>();
		int myID = getID();
		idSet.add(myID);
		return getCategoryItemCollection().getNumberOfAssignedRecords(idSet, flags).get(myID);
	}

	@Override
	public String toString()
	{
		// Uses the base representation when the category has no name value.
		return hasValue(GUID.UID_CAT_NAME)? getStringValue(GUID.UID_CAT_NAME) : super.toString();
	}

	@Override
	public String getDisplayString()
	{
		// The null locale is replaced by the default locale in getDisplayString(Locale).
		return getDisplayString(null);
	}

	@Override
	public String getDisplayString(Locale locale)
	{
		String result = null;
		// Builds the GUID of the name field for the locale's Cumulus language; a null locale uses
		// Locale.getDefault().
		GUID mappedUID = GUID.UID_CAT_NAME.createLanguageFieldGUID(LanguageManager.getCumulusLanguageId(locale != null? locale : Locale.getDefault()));
		if (hasValue(mappedUID))
			result = getStringValue(mappedUID);
		// Fallback order is the language-specific name, then the plain category name, then the
		// base toString(). An empty language-specific value counts as missing and falls through as
		// well.
		if (Str.isEmpty(result))
			result = hasValue(GUID.UID_CAT_NAME)? getStringValue(GUID.UID_CAT_NAME) : super.toString();
		return result;
	}

	@Override
	public String getDisplayString(int languageID)
	{
		String result = null;
		// Same fallback chain as getDisplayString(Locale), but the Cumulus language ID is given
		// directly.
		GUID mappedUID = GUID.UID_CAT_NAME.createLanguageFieldGUID(languageID);
		if (hasValue(mappedUID))
			result = getStringValue(mappedUID);
		if (Str.isEmpty(result))
			result = hasValue(GUID.UID_CAT_NAME)? getStringValue(GUID.UID_CAT_NAME) : super.toString();
		return result;
	}

	/**
	 * Creates a new child category item of the current category with the specified <code>categoryName</code>.
	 * @param categoryName a non-empty String containing a category name
	 * @throws PermissionDeniedException Throws if you do not have permission
	 * @throws CumulusException Throws if something strange happens with Cumulus
	 */
	public CategoryItem createCategoryItem(String categoryName) throws PermissionDeniedException, CumulusException
	{
		return createCategoryItem1(categoryName);
	}

	/**
	 * Creates a new child category item of the current category with the specified <code>categoryName</code>.
	 * @param categoryName a non-empty String containing a category name
	 */
	private native CategoryItem createCategoryItem1(String categoryName);

	/**
	 * Creates new child category items of the current category according to the specified <code>categoryTreePath</code>.
	 * @param categoryTreePath a String containing path elements separated by ':'. Escape ':'  with "::"
	 * @throws PermissionDeniedException Throws if you do not have permission
	 * @throws CumulusException Throws if something strange happens with Cumulus
	 */
	public CategoryItem createCategoryItems(String categoryTreePath) throws PermissionDeniedException, CumulusException
	{
		return createCategoryItems1(categoryTreePath);
	}

	/**
	 * Creates new child category items of the current category according to the specified <code>categoryTreePath</code>.
	 * @param categoryTreePath a String containing path elements separated by ':'. Escape ':'  with "::"
	 */
	private native CategoryItem createCategoryItems1(String categoryTreePath);

	/**
	 * Creates a new related category with the specified name, that links to <code>originalCategory</code>.
	 * @param originalCategory the original category linked by the new related category
	 * @param name a non-empty String containing the category name
	 */
	public CategoryItem createRelatedCategoryItem(CategoryItem originalCategory, String name) throws PermissionDeniedException, CumulusException
	{
		return createRelatedCategoryItem1(originalCategory, name);
	}

	/**
	 * Creates a new related category with the specified name, that links to <code>originalCategory</code>.
	 * @param originalCategory the original category linked by the new related category
	 * @param name a non-empty String containing the category name
	 */
	private native CategoryItem createRelatedCategoryItem1(CategoryItem originalCategory, String name);

	/**
	 * Creates a new category of type {@link CategoryType#DIRECTORY}, that is pointing to a directory of a volume.
	 * @param volumeId the ID of the volume
	 * @param dirID the ID of the directory
	 * @param name the name of the directory category
	 * @return the new directory category
	 */
	public CategoryItem createDirectoryCategoryItem(int volumeId, int dirID, String name) throws PermissionDeniedException, CumulusException
	{
		return createDirectoryCategoryItem1(volumeId, dirID, name);
	}

	/**
	 * Creates a new category of type {@link CategoryType#DIRECTORY}, that is pointing to a directory of a volume.
	 * @param volumeId the ID of the volume
	 * @param dirID the ID of the directory
	 * @param name the name of the directory category
	 * @return the new directory category
	 */
	private native CategoryItem createDirectoryCategoryItem1(int volumeId, int dirID, String name);

	/**
	 * Creates a new category of type {@link CategoryType#DIRECTORY}, that is directly pointing to a directory path.
	 * @param directoryPath path to the directory
	 * @param name the name of the directory category
	 * @return the new directory category
	 */
	public CategoryItem createPathDirectoryCategoryItem(String directoryPath, String name) throws PermissionDeniedException, CumulusException
	{
		return createPathDirectoryCategoryItem1(directoryPath, name);
	}

	/**
	 * Creates a new category of type {@link CategoryType#DIRECTORY}, that is directly pointing to a directory path.
	 * @param directoryPath path to the directory
	 * @param name the name of the directory category
	 * @return the new directory category
	 */
	private native CategoryItem createPathDirectoryCategoryItem1(String directoryPath, String name);

	/**
	 * Creates a new URL directory category, that is directly pointing to a <code>URL</code>.
	 * @param name the name of the URL category
	 * @return the new URL category
	 */
	public CategoryItem createURLDirectoryCategoryItem(String URL, String name) throws PermissionDeniedException, CumulusException
	{
		return createURLDirectoryCategoryItem1(URL, name);
	}

	/**
	 * Creates a new URL directory category, that is directly pointing to a <code>URL</code>.
	 * @param name the name of the URL category
	 * @return the new URL category
	 */
	private native CategoryItem createURLDirectoryCategoryItem1(String URL, String name);
}
