package com.norridex.cumulus;

import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  This class represents a collection of category items.
 *  Category item collections can be created only by Catalog objects.
 */
public class CategoryItemCollection extends ItemCollection
{
  /**
   *  Constructs a new instance of a category item collection from
   *  the given C++ collection pointer in the context of the given
   *  catalog and a table name.
   *  This should never be called from Java code!
   *  Category item collections are created by Catalog objects.
   */
  CategoryItemCollection(int CumulusObjectPtr, Catalog paCatalog, String poTableName)
  {
    super(CumulusObjectPtr, paCatalog, poTableName);
  }
  
  /**
   * The cast holds only while super.clone() returns an object of this runtime class.
   */
  public CategoryItemCollection clone()
  {
    return (CategoryItemCollection)super.clone();
  }

  /**
   *  Returns the CategoryItem object with the
   *  given itemID.<p>
   *
   *  @param pnItemID the ID of the requested category item object
   *  @return the CategoryItem with the given itemID
   *  @throws ItemNotFoundException if there is no category item
   *          with the given ID in this collection
   *  @throws CumulusException if another error occurred during the
   *          operation
   */
  public Item getItemByID(int pnItemID)
  throws ItemNotFoundException, CumulusException
  {
    // This makes the same native lookup as getCategoryItemByID, and only the declared return type
    // differs, so the two must stay in step.
    return getCategoryItemByID1(pnItemID);
  }
  
  /**
   *  Returns the CategoryItem object with the
   *  given itemID.<p>
   *
   *  @param pnItemID the ID of the requested category item object
   *  @return the CategoryItem with the given itemID
   *  @throws ItemNotFoundException if there is no category item
   *          with the given ID in this collection
   *  @throws CumulusException if another error occurred during the
   *          operation
   */
  public CategoryItem getCategoryItemByID(int pnItemID)
  throws ItemNotFoundException, CumulusException
  {
    return getCategoryItemByID1(pnItemID);
  }
  
  native CategoryItem getCategoryItemByID1(int pnItemID);
  
  /**
  *Retrieves the root category of the category tree.
  */
  public CategoryItem getCategoryTreeCatalogRootCategory()
  {
    return getCategoryTreeCatalogRootCategory1();
  }
  
  private native CategoryItem getCategoryTreeCatalogRootCategory1();
  
  /**
  *Returns the number of records assigned to the categories identified by the given IDs in this collection.
  */
  public Map<Integer,Integer> getNumberOfAssignedRecords(Set<Integer> poCategoryItemIDs, EnumSet<FindFlag> findFlags)
  {
    // Null flags fall back to the user's category search settings. An empty set is still passed
    // through FindFlag.getAll rather than taking this default.
    int nFindFlags = (findFlags != null) ? FindFlag.getAll(findFlags) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
    // The native result is flat, with category ID and assigned count alternating, so {12, 3, 40,
    // 0} becomes {12=3, 40=0}.
    int[] laResult = getNumberOfAssignedRecords1(CollectionUtilities.toIntArray(poCategoryItemIDs), nFindFlags);
    Map<Integer,Integer> loRet = new HashMap<Integer, Integer>();  
    // Stepping by two while i+1 < length drops a trailing unpaired value instead of reading past
    // the end. An empty result yields an empty map.
    for (int i = 0; i+1 < laResult.length; i+=2) {
      int nCategoryID = laResult[i];
      int nAssignedCount = laResult[i+1];
      // If an ID appears twice, the later count replaces the earlier one.
      loRet.put(nCategoryID, nAssignedCount);     
    }
    return loRet;
  }


   private native int[] getNumberOfAssignedRecords1(int[] panCategoryIDs, int pnFindFlags);
  
  /**
  *Returns the total number of items in the category tree, all categories expanded
  */
  public int countTotalCategoryTreeItems()
  {
    return countTotalCategoryTreeItems1();
  }
  
  private native int countTotalCategoryTreeItems1();
  
  /**
  *Returns the current number of items in the category tree based on the expanded categories
  */  
  public int countCategoryTreeItems(Set<Integer> panExpandedCategoryIDs)
  {
    return countCategoryTreeItems1(CollectionUtilities.toIntArray(panExpandedCategoryIDs));
  }
  
  private native int countCategoryTreeItems1(int[] panExpandedCategoryIDs);
  
  /**
  *Determines if the category tree contains a category item with the given ID. This can be used to check
  *whether or not a category is visible or not as the category tree depends on the expanded categories. 
  */    
  public boolean hasCategoryTreeItem(int pnItemID)
  {
    return hasCategoryTreeItem1(pnItemID);
  }
  private native boolean hasCategoryTreeItem1(int pnItemID);
  
  /**
  *Returns a segment from the category tree as IDs. This can be used to determine whether the category tree has been changed. 
  *The segment start is identified by pnStartIndex in category tree item base. The number of IDs returned is specified by pnCount.
  *The category tree depends on the given expanded categories.
  */
  public List<Integer> getCategoryTreeItemIDs(int pnStartIndex, int pnCount, Set<Integer> panExpandedCategoryIDs, boolean pbExcludeDisabledCategories)
  {
    return CollectionUtilities.toList(getCategoryTreeItemIDs1(pnStartIndex, pnCount, CollectionUtilities.toIntArray(panExpandedCategoryIDs), pbExcludeDisabledCategories));
  }

  private native int[] getCategoryTreeItemIDs1(int pnStartIndex, int pnCount, int[] panExpandedCategoryIDs, boolean pbExcludeDisabledCategories);

  /**
  *Provides a read-only access to a category item in the category tree based on the current category tree. 
  *The item is identified by pnIndex in category tree item base.
  */
  public CategoryItem getCategoryTreeItemByIndex(int pnIndex, Set<Integer> panExpandedCategoryIDs)
  throws InvalidArgumentException
  {

    // pnIndex counts positions in the tree as shaped by panExpandedCategoryIDs, so the same index
    // can name another item once that set changes.
    return getCategoryTreeItemByIndex1(pnIndex, CollectionUtilities.toIntArray(panExpandedCategoryIDs));
  }
  private native CategoryItem getCategoryTreeItemByIndex1(int pnIndex, int[] panExpandedCategoryIDs);
  
  /**
  *Returns the category tree position of an item if present in the category tree. 
  *The current category tree depends on the current expanded categories.
  *@throws InvalidArgumentException when the item cannot be found in the current category tree
  */
  public int getCategoryTreeItemIndex(int pnItemID, Set<Integer> panExpandedCategoryIDs) 
  throws InvalidArgumentException
  {
    return getCategoryTreeItemIndex1(pnItemID, CollectionUtilities.toIntArray(panExpandedCategoryIDs));
  }
  
  private native int getCategoryTreeItemIndex1(int pnItemID, int[] panExpandedCategoryIDs);
  
  /**
  *Sorts category IDs according to their appearance in this catalog's category tree.
  */
  public List<Integer> sortCategoryIDsAccordingToCategoryTree(Set<Integer> categoryIDs)
  {
    // The input is a set, so its order carries no meaning and it holds no duplicates. The order of
    // the returned list comes from the category tree.
    return CollectionUtilities.toList(sortCategoryIDsAccordingToCategoryTree1(CollectionUtilities.toIntArray(categoryIDs)));
  }

  private native int[] sortCategoryIDsAccordingToCategoryTree1(int[] categoryIDs);

  /**
  *Returns the IDs of all categories with a matching name.
  */
  public Set<Integer> findCategoryIDs(String poSearchText)
  {
    // An ID reported more than once appears only once in the returned set.
    return CollectionUtilities.toSet(findCategoryIDs1(poSearchText));
  }
  
  private native int[] findCategoryIDs1(String poSearchText);
  
  /**
  * Returns the ID of the category with the given category tree path.
  */
  public int getCategoryTreeItemIDByPath(String pcCategoryTreePath)
   throws InvalidArgumentException
  {
    // No category item is passed, so the path is resolved without an item context. The overload
    // below passes one.
    return getCategoryTreeItemIDByPath1(null, pcCategoryTreePath);
  }  
  
  private native int getCategoryTreeItemIDByPath1(CategoryItem catItem, String pcCategoryTreePath);
  

  /**
  * Returns the ID of the category with the given category tree path,
  * resolved in the context of the given category item.
  */
  public int getCategoryTreeItemIDByPath(CategoryItem pCatItem, String pcCategoryTreePath)
   throws InvalidArgumentException
  {
    return getCategoryTreeItemIDByPath1(pCatItem, pcCategoryTreePath);
  }

  /**
   * Joins the names with ':' in list order. A ':' inside a name is doubled so it is not read as a
   * separator, e.g. ["A:B", "C"] gives "A::B:C". An empty list gives an empty string.
   */
  public static String getCategoryTreePath(List<String> categoryPath)
  {
    //need to escape : in categories
    StringBuilder paths = new StringBuilder();
    for (String category : categoryPath) {
      if (paths.length() > 0) paths.append(':');
      // A null entry in the list throws NullPointerException here.
      paths.append(category.replace(":", "::"));
    }
    return paths.toString();
  }
}
