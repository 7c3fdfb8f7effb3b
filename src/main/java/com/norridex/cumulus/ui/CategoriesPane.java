/*
 * Java front end of a native categories pane: most public methods forward to a private native
 * method with the same name plus 1. Identifier collections cross the native boundary as flat int
 * arrays of catalog ID and item ID pairs. The setters pack these arrays, and getSelection and
 * getExpandedCategories unpack them. The two iterators walk the selected categories of one master
 * category tab, asking the native side for the count and for one selection entry per step. They
 * resolve each entry in that tab's MultiCategoryItemCollection.
 */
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

public class CategoriesPane extends Pane implements Iterable<CategoryItem> {

    CategoriesPane(long pHandle, GUID pTypeID) {
        super(pHandle, pTypeID);
    }

    /**
     * The native array becomes a Set, so a repeated tab name appears once.
     */
    public Set<String> getAllMasterCategoryTabs() {
        return CollectionUtilities.toSet(getAllMasterCategoryTabs1());
    }

    private native String[] getAllMasterCategoryTabs1();

    public String getSelectedMasterCategoryTab() {

        return getSelectedMasterCategoryTab1();
    }

    private native String getSelectedMasterCategoryTab1();

    public void setSelectedMasterCategoryTab(String pMasterCategory) {

        setSelectedMasterCategoryTab1(pMasterCategory);
    }

    private native void setSelectedMasterCategoryTab1(String pMasterCategory);


    public MultiCategoryItemCollection getMultiCategoryItemCollection(String pMasterCategory) {

        return getMultiCategoryItemCollection1(pMasterCategory);
    }

    private native MultiCategoryItemCollection getMultiCategoryItemCollection1(String pMasterCategory);

    public int getSelectedCategoryCount(String pMasterCategory) {

        return getSelectedCategoryCount1(pMasterCategory);
    }

    private native int getSelectedCategoryCount1(String pMasterCategory);


    /**
     * Unpacks the native result pairwise and expects an even length: [5, 12, 5, 40] yields
     * identifiers (5, 12) and (5, 40).
     */
    public List<ItemIdentifier> getSelection(String pMasterCategory, int pStartIndex, int pCount) {

        int[] ints = getSelection1(pMasterCategory, pStartIndex, pCount);
        List<ItemIdentifier> result = new ArrayList<ItemIdentifier>(ints.length / 2);

        for (int i = 0; i < ints.length; i += 2) {
            ItemIdentifier identifier = new ItemIdentifier(ints[i], ints[i + 1]);
            result.add(identifier);
        }

        return result;
    }

    private native int[] getSelection1(String pMasterCategory, int pStartIndex, int pCount);


    /**
     * Packs each identifier as catalog ID then item ID, in the collection's iteration order; three
     * identifiers give a six-int array, and an empty collection gives an empty one.
     */
    public void setSelection(String pMasterCategory, Collection<ItemIdentifier> pSelection) {

        int[] ints = new int[2 * pSelection.size()];
        int idx = 0;

        for (ItemIdentifier identifier : pSelection) {
            ints[idx++] = identifier.getCatalogID();
            ints[idx++] = identifier.getItemID();
        }

        setSelection1(pMasterCategory, ints);
    }

    private native void setSelection1(String pMasterCategory, int[] pSelection);


    /**
     * Uses the same pairwise unpacking as getSelection, but into a HashSet, so order is dropped
     * and equal identifiers collapse.
     */
    public Set<ItemIdentifier> getExpandedCategories(String pMasterCategory) {

        int[] ints = getExpandedCategories1(pMasterCategory);
        Set<ItemIdentifier> result = new HashSet<ItemIdentifier>(ints.length / 2);

        for (int i = 0; i < ints.length; i += 2) {
            ItemIdentifier identifier = new ItemIdentifier(ints[i], ints[i + 1]);
            result.add(identifier);
        }

        return result;
    }

    private native int[] getExpandedCategories1(String pMasterCategory);


    /**
     * Uses the same pair layout as setSelection.
     */
    public void setExpandedCategories(String pMasterCategory, Collection<ItemIdentifier> pExpandedCategories) {

        int[] ints = new int[2 * pExpandedCategories.size()];
        int idx = 0;

        for (ItemIdentifier identifier : pExpandedCategories) {
            ints[idx++] = identifier.getCatalogID();
            ints[idx++] = identifier.getItemID();
        }

        setExpandedCategories1(pMasterCategory, ints);
    }

    private native void setExpandedCategories1(String pMasterCategory, int[] pExpandedCategories);


    public void expandAll(String pMasterCategory) {

        expandAll1(pMasterCategory);
    }

    private native void expandAll1(String pMasterCategory);


    /**
     * Packs pCategoriesToShow in the same pair layout as setSelection.
     */
    public void showCategories(String pMasterCategory, Collection<ItemIdentifier> pCategoriesToShow) {

        int[] ints = new int[2 * pCategoriesToShow.size()];
        int idx = 0;

        for (ItemIdentifier identifier : pCategoriesToShow) {
            ints[idx++] = identifier.getCatalogID();
            ints[idx++] = identifier.getItemID();
        }

        showCategories1(pMasterCategory, ints);
    }

    private native void showCategories1(String pMasterCategory, int[] pCategoriesToShow);

    /**
     * Return pane's catalog context menu or selection context menu
     *
     * @param pMasterCategory       name of master category
     * @param pUseSelectionMenu     - flag whether to create selection context menu or catalog context menu
     *                              <code>true</code> to get selection context menu
     * @return context menu
     */
    public Menu getContextMenu(String pMasterCategory, boolean pUseSelectionMenu) {

        return getContextMenu1(pMasterCategory, pUseSelectionMenu);
    }

    private native Menu getContextMenu1(String pMasterCategory, boolean pUseSelectionMenu);


    /**
     * The selection count is re-read on every hasNext, and entries are fetched one at a time by
     * index, so a selection change during iteration shifts what is returned. next assumes hasNext
     * has just returned true.
     */
    public Iterator<CategoryItem> iterator(final String pMasterCategoryTab) {

        // iterates over the selected categories of the given master category tab
        return new Iterator<CategoryItem>() {

            // Fetched once when the iterator is created and reused for every lookup.
            private MultiCategoryItemCollection multiCategoryItemCollection =
                    getMultiCategoryItemCollection(pMasterCategoryTab);
            private int startIdx = 0;
            private ItemIdentifier lastItemIdentifier = null;

            public boolean hasNext() {

                return (startIdx < getSelectedCategoryCount(pMasterCategoryTab));
            }

            public CategoryItem next() {

                // Asks for one entry starting at startIdx; with startIdx 2 this is the third
                // selected category.
                lastItemIdentifier = getSelection(pMasterCategoryTab, startIdx, 1).get(0);
                startIdx++;
                return multiCategoryItemCollection.getCategoryItemByID(lastItemIdentifier);
            }

            public void remove() {

                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Behaves like iterator(String) for the master category tab that is selected when the iterator
     * is created.
     */
    @Override
    public Iterator<CategoryItem> iterator() {

        return new Iterator<CategoryItem>() {

            // Captured once, so switching tabs later does not redirect an iterator already in use.
            private String categoryTab = getSelectedMasterCategoryTab();
            private MultiCategoryItemCollection multiCategoryItemCollection =
                    getMultiCategoryItemCollection(categoryTab);
            private int startIdx = 0;
            private ItemIdentifier lastItemIdentifier = null;

            public boolean hasNext() {

                return (startIdx < getSelectedCategoryCount(categoryTab));
            }

            public CategoryItem next() {

                lastItemIdentifier = getSelection(categoryTab, startIdx, 1).get(0);
                startIdx++;
                return multiCategoryItemCollection.getCategoryItemByID(lastItemIdentifier);
            }

            public void remove() {

                throw new UnsupportedOperationException();
            }
        };
    }
}
