package com.norridex.cumulus.ui;

import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Plain iteration walks the selected categories of the tab selected when iterator() is called.
 */
public class CategoriesPane extends Pane implements Iterable<CategoryItem> {

	/**
	 * Package protected constructor
	 * 
	 * @param iThis
	 * @param paneID
	 */
	CategoriesPane(int iThis, GUID paneID) {
		super(iThis, paneID);
	}
	
	/**
	 * Retrieves a set containing all of the master category tab names associated with this pane.
	 * 
	 * @return The master category names
	 */
	public Set<String> getAllMasterCategoryTabs() {
		// The native array is turned into a set, so repeated tab names appear once.
		return CollectionUtilities.toSet(getAllMasterCategoryTabs1());
	}
	private native String[] getAllMasterCategoryTabs1();

	/**
	 * Retrieve the name of the currently selected master category tab.
	 * 
	 * @return The name of the selected master category.
	 */
	public String getSelectedMasterCategoryTab() {
		return getSelectedMasterCategoryTab1();
	}
	private native String getSelectedMasterCategoryTab1();
	
	/**
	 * Sets the current selected master category tab.
	 * 
	 * @param masterCategory
	 */
	public void setSelectedMasterCategoryTab(String masterCategory) {
		setSelectedMasterCategoryTab1(masterCategory);
	}
	private native void setSelectedMasterCategoryTab1(String masterCategory);
	
	/**
	 * Retrieve a MultiCategoryItemCollection containing all of the categories associated
	 * with the given master category tab.
	 * 
	 * @param masterCategory The name of the master category for which to retrieve category item data.
	 * @return A MultiCategoryItemCollection containing category data.
	 */
	public MultiCategoryItemCollection getMultiCategoryItemCollection(String masterCategory) {
		return getMultiCategoryItemCollection1(masterCategory);
	}
	private native MultiCategoryItemCollection getMultiCategoryItemCollection1(String masterCategory);

	/**
	 * Retrieve the number of categories selected within a given master category
	 * 
	 * @param masterCategory The name of the master category
	 * @return Number of selected categories
	 */
	public int getSelectedCategoryCount(String masterCategory) {
		return getSelectedCategoryCount1(masterCategory);
	}
	private native int getSelectedCategoryCount1(String masterCategory);
	
	/**
	 * Retrieve the identifiers of the currently selected categories in the pane.
	 * To obtain the count of selected categories, use getSelectedCategoryCount().
	 * 
	 * @param masterCategory The name of the master category.
	 * @param startIdx The index within the list of selected categories of the first category to retrieve
	 * @param numIDs The number of categories to retrieve.
	 * @return A list of identifiers of the selected categories.
	 */
	public List<ItemIdentifier> getSelection(String masterCategory, int startIdx, int numIDs) {
		int[] ints = getSelection1(masterCategory, startIdx, numIDs);
		// The native result packs identifiers as (catalogID, itemID) pairs. A length of 6 gives 3
		// identifiers, so the length is expected to be even.
		List<ItemIdentifier> result = new ArrayList<ItemIdentifier>(ints.length / 2);

		for (int i = 0; i < ints.length; i+=2) {	
			ItemIdentifier identifier = new ItemIdentifier(ints[i], ints[i+1]);
			result.add(identifier);
		}

		return result;
	}
	private native int[] getSelection1(String masterCategory, int startIdx, int numIDs);

	/**
	 * Sets the currently selected categories in a given master category tab.
	 * 
	 * @param masterCategory The name of the master category in which to set the selection.
	 * @param selection The identifiers of the categories to select.
	 */
	public void setSelection(String masterCategory, Collection<ItemIdentifier> selection) {	
		// Flattened into the same pair layout the native side uses. Two identifiers give [cat1,
		// item1, cat2, item2].
		int[] ints = new int[selection.size() * 2];

		int index = 0;
		for (ItemIdentifier identifier : selection) {
			ints[index++] = identifier.getCatalogID();
			ints[index++] = identifier.getItemID();
		}

		setSelection1(masterCategory, ints);
	}
	private native void setSelection1(String masterCategory, int[] selection);

	/**
	 * Retrieve the identifiers of the expanded categories in the given master category.
	 * These are categories whose child categories are visible when browsing the master category tree.
	 * 
	 * @param masterCategory The name of the master category
	 * @return A set of identifiers of the expanded categories.
	 */
	public Set<ItemIdentifier> getExpandedCategories(String masterCategory) {
		int[] ints = getExpandedCategories1(masterCategory);
		// Same pair layout as getSelection, but collected into a set.
		Set<ItemIdentifier> result = new HashSet<ItemIdentifier>(ints.length / 2);
		
		for (int i = 0; i < ints.length; i+=2) {
			ItemIdentifier identifier = new ItemIdentifier(ints[i], ints[i + 1]);
			result.add(identifier);
		}
	
		return result;
	}
	private native int[] getExpandedCategories1(String masterCategory);

	/**
	 * Sets the expanded categories in the given master category
	 * 
	 * @param masterCategory	The name of the master category in which to set the expanded categories
	 * @param expandedCategories The identifiers of the expanded categories
	 */
	public void setExpandedCategories(String masterCategory, Collection<ItemIdentifier> expandedCategories) {
		// Pair layout: catalog ID at even index, item ID at the next odd index.
		int[] ints = new int[expandedCategories.size() * 2];
		
		int index = 0;
		for (ItemIdentifier identifier : expandedCategories) {
			ints[index++] = identifier.getCatalogID();
			ints[index++] = identifier.getItemID();
		}
		
		setExpandedCategories1(masterCategory, ints);
	}
	private native void setExpandedCategories1(String masterCategory, int[] expandedCategories);

	/**
	 * Expands all of the parent categories of the given series of categories and
	 * then shows them.  This has the effect of ensuring the categories are visible
	 * within the pane, but those particular categories may not be selected.
	 * 
	 * @param masterCategory The name of the master category which will be "opened"
	 * @param categoriesToShow The identifiers of the categories to show
	 */
	public void showCategories(String masterCategory, Collection<ItemIdentifier> categoriesToShow) {
		// Pair layout: catalog ID at even index, item ID at the next odd index.
		int[] ints = new int[categoriesToShow.size() * 2];
		
		int index = 0;
		for (ItemIdentifier identifier : categoriesToShow) {
			ints[index++] = identifier.getCatalogID();
			ints[index++] = identifier.getItemID();
		}
		
		showCategories1(masterCategory, ints);
	}
	private native void showCategories1(String masterCategory, int[] categoriesToShow);
	
	public Menu getContextMenu(String masterCategory, boolean selectionMenu) {
		return getContextMenu1(masterCategory, selectionMenu);
	}
	private native Menu getContextMenu1(String masterCategory, boolean selectionMenu);
	
	/**
	 * Iterates over the selected categories in the given master category tab
	 */
	public Iterator<CategoryItem> iterator(final String masterCategoryTab) {
		
		return new Iterator<CategoryItem>() {
			
			// The collection is fetched once, when the iterator is created. The selection count
			// and identifiers are queried again on every call, so selection changes during
			// iteration show up in hasNext and next.
			private MultiCategoryItemCollection multiCategoryItemCollection =
				getMultiCategoryItemCollection(masterCategoryTab);
				
			private int startIdx = 0;
			private ItemIdentifier lastItemIdentifier = null;
			
			@Override
			public boolean hasNext() {
				return startIdx < getSelectedCategoryCount(masterCategoryTab);
			}

			@Override
			public CategoryItem next() {
				// Fetches exactly one identifier, at index startIdx, and then advances.
				lastItemIdentifier =
					getSelection(masterCategoryTab, startIdx, 1).get(0);
				startIdx++;
				return multiCategoryItemCollection.getCategoryItemByID(lastItemIdentifier);
			}

			@Override
			public void remove() {
				// Iteration is read-only. The selection cannot be changed through the iterator.
				throw new UnsupportedOperationException();
			}
		};
	}

	
	/**
	 * Iterates over the selected categories in the currently selected master category tab
	 */
	public Iterator<CategoryItem> iterator() {
		
		return new Iterator<CategoryItem>() {
		
			// The tab is captured once, so switching tabs later does not redirect this iterator.
			private String categoryTab = getSelectedMasterCategoryTab();
			
			private MultiCategoryItemCollection multiCategoryItemCollection =
				getMultiCategoryItemCollection(categoryTab);
			
			private int startIdx = 0;
			private ItemIdentifier lastItemIdentifier = null;
			
			@Override
			public boolean hasNext() {
				return startIdx < getSelectedCategoryCount(categoryTab);
			}

			@Override
			public CategoryItem next() {
				lastItemIdentifier =
					getSelection(categoryTab, startIdx, 1).get(0);
				startIdx++;
				return multiCategoryItemCollection.getCategoryItemByID(lastItemIdentifier);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	
}
