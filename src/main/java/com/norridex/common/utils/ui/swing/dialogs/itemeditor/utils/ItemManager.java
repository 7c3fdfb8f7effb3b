/*
 * Holds the unsaved sub-table edits for one item until save. For each table field UID it tracks
 * deleted existing rows, edited existing rows keyed by item ID, and created rows in creation
 * order, and it also keeps a cache of loaded rows. getRowCount and getTableItem show each
 * collection as if those edits were already applied: deleted rows are skipped and created rows
 * follow the existing ones. save writes the main item first, then deletions, then edited and
 * created rows, and afterwards refreshes the wrappers' IDs. getItemCollection loads each field's
 * collection on first use and is called by the public accessors before they read the edit maps.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.SortFieldDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ItemManager {
    /**
     * Wraps the item whose table fields are managed; whether it is a created item changes how rows
     * are counted.
     */
    private ItemWrapper itemWrapper;
    private ItemWrapper parentItemWrapper;

    /**
     * Set for edits to the main item's own fields, and cleared once save has written it.
     */
    private boolean itemHasChanged = false;

    /**
     * One collection per field, loaded once, so the created-row registration in getItemCollection
     * happens only on first access.
     */
    private Map<GUID, ItemCollection> itemCollections = new HashMap<GUID, ItemCollection>();
    /**
     * Existing rows marked for deletion; they are removed from the store only in save.
     */
    private Map<GUID, Set<ItemWrapper>> deletedExistingItems = new HashMap<GUID, Set<ItemWrapper>>();
    /**
     * Keyed by the int item ID, so editing the same row again replaces its earlier entry.
     */
    private Map<GUID, Map<Integer, ItemWrapper>> editedExistingItems = new HashMap<GUID, Map<Integer, ItemWrapper>>();
    /**
     * List order gives created rows their positions after the existing rows.
     */
    private Map<GUID, List<ItemWrapper>> editedCreatedItems = new HashMap<GUID, List<ItemWrapper>>();

    /**
     * Native IDs of created rows per field, used to stop the same created item from entering
     * editedCreatedItems twice.
     */
    private Map<GUID, Set<Long>> editedCreatedItemsRegistry = new HashMap<GUID, Set<Long>>();

    /**
     * In insertion order; once more than 100 field UIDs are cached, the oldest field's whole map
     * is dropped. The limit counts fields, and each inner map has no size limit.
     */
    private Map<GUID, Map<Integer, Item>> editedExistingItemsCache = new LinkedHashMap<GUID, Map<Integer, Item>>() {
        private static final int MAX_ENTRIES = 100;

        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public ItemManager(Item item, Item parentItem) {
        itemWrapper = new ItemWrapper(item);
        parentItemWrapper = (parentItem != null) ? new ItemWrapper(parentItem) : null;
    }

    public void setItemChanged() {
        itemHasChanged = true;
    }

    /**
     * Created items are registered once per native ID and appended in order. Existing items are
     * stored by ID, replacing any earlier entry, and their stale cached copy is evicted.
     */
    public void addEditedItem(GUID fieldUID, Item item) {
        ItemWrapper itemWrapper = new ItemWrapper(item);

        if (itemWrapper.isCreatedItem()) {
            Set<Long> editedCreatedItemsRegistry = this.editedCreatedItemsRegistry.get(fieldUID);

            if (editedCreatedItemsRegistry == null) {
                editedCreatedItemsRegistry = new HashSet<Long>();
                this.editedCreatedItemsRegistry.put(fieldUID, editedCreatedItemsRegistry);
            }

            // Adding a created item that is already registered changes nothing.
            if (!editedCreatedItemsRegistry.contains(itemWrapper.getID())) {
                List<ItemWrapper> editedItems = editedCreatedItems.get(fieldUID);

                if (editedItems == null) {
                    editedItems = new ArrayList<ItemWrapper>();
                    editedCreatedItems.put(fieldUID, editedItems);
                }

                editedCreatedItemsRegistry.add(itemWrapper.getID());
                editedItems.add(itemWrapper);
            }
        } else {
            Map<Integer, ItemWrapper> editedItems = editedExistingItems.get(fieldUID);

            if (editedItems == null) {
                editedItems = new HashMap<Integer, ItemWrapper>();
                editedExistingItems.put(fieldUID, editedItems);
            }

            Integer itemIDKey = item.getID();
            editedItems.put(itemIDKey, itemWrapper);

            Map<Integer, Item> existingItemsCache = editedExistingItemsCache.get(fieldUID);
            if (existingItemsCache != null) existingItemsCache.remove(itemIDKey);
        }
    }

    /**
     * The new row is registered as a created edit, so it appears after all existing rows.
     */
    public Item createItem(GUID fieldUID) {
        Item item = getItemCollection(fieldUID).createItem();
        addEditedItem(fieldUID, item);

        return item;
    }

    /**
     * A created row is deleted at once and dropped from tracking, while an existing row is only
     * marked and deleted in save. List.remove finds the stored wrapper through ItemWrapper.equals
     * (table name, ID and created flag).
     */
    public void deleteItem(GUID fieldUID, Item item) {
        ItemWrapper itemWrapper = new ItemWrapper(item);

        if (itemWrapper.isCreatedItem()) {
            item.deleteItem();

            List<ItemWrapper> itemWrappers = editedCreatedItems.get(fieldUID);
            if (itemWrappers != null) itemWrappers.remove(itemWrapper);

            Set<Long> createdItemsRegistry = editedCreatedItemsRegistry.get(fieldUID);
            if (createdItemsRegistry != null) createdItemsRegistry.remove(itemWrapper.getID());
        } else {
            Set<ItemWrapper> deletedItems = getDeletedExistingItems(fieldUID);
            deletedItems.add(itemWrapper);

            Integer itemIDKey = item.getID();

            Map<Integer, ItemWrapper> editedItems = editedExistingItems.get(fieldUID);
            if (editedItems != null) editedItems.remove(itemIDKey);

            Map<Integer, Item> editedItemsCache = editedExistingItemsCache.get(fieldUID);
            if (editedItemsCache != null) editedItemsCache.remove(itemIDKey);
        }
    }

    /**
     * Example: 10 rows in the collection, 2 deleted and 3 created give 11. For a created main
     * item, getItemCollection has already listed every collection row as created, so only that
     * count is returned.
     */
    public int getRowCount(GUID fieldUID) {
        ItemCollection itemCollection = getItemCollection(fieldUID);
        List<ItemWrapper> createdItems = editedCreatedItems.get(fieldUID);
        Set<ItemWrapper> deletedItems = deletedExistingItems.get(fieldUID);

        int numberOfCreatedItems = (createdItems != null) ? createdItems.size() : 0;

        if (itemWrapper.isCreatedItem()) return numberOfCreatedItems;

        int numberOfDeletedItems = (deletedItems != null) ? deletedItems.size() : 0;

        return itemCollection.getItemCount() - numberOfDeletedItems + numberOfCreatedItems;
    }

    /**
     * Maps a visible row to a collection position by stepping over deleted rows; rows past the
     * collection come from the created list.
     */
    public Item getTableItem(GUID fieldUID, int row) {
        Item result = null;

        ItemCollection itemCollection = getItemCollection(fieldUID);
        Set<ItemWrapper> deletedItems = getDeletedExistingItems(fieldUID);
        SortedSet<Integer> sortedPositions = new TreeSet<Integer>();

        for (ItemWrapper deletedItem : deletedItems) {
            sortedPositions.add(itemCollection.getItemPosition(deletedItem.getID().intValue()));
        }

        // Skip the positions of deleted items that lie at or before the requested row
        for (int sortedPosition : sortedPositions) {
            if (sortedPosition <= row) row++;
        }

        int itemCount = itemCollection.getItemCount();

        // Rows past the collection index the created list. Example: with 10 rows in the
        // collection, visible row 11 is created row 1.
        if ((row >= 0) && (row < itemCount)) {
            Integer itemID = itemCollection.getItemIDs(row, 1).get(0);

            // An edited instance comes first, then a cached one; otherwise the row is loaded and
            // cached.
            result = getEditedExistingItem(fieldUID, itemID);
            if (result == null) {
                result = getEditedExistingItemFromCache(fieldUID, itemID);
                if (result == null) {
                    result = itemCollection.getItemByID(itemID);
                    putEditedExistingItemToCache(fieldUID, result);
                }
            }
        } else {
            result = getEditedCreatedItem(fieldUID, row - itemCount);
        }

        return result;
    }

    /**
     * Resorting changes the collection positions that getTableItem maps visible rows onto.
     */
    public void setSubTableSorting(GUID fieldUID, List<SortFieldDescriptor> sortFieldDescriptors) {
        getItemCollection(fieldUID).setMultiSorting(sortFieldDescriptors);
    }


    /**
     * Emptied inner collections stay in the maps, so each one is checked for content instead of
     * counting map keys.
     */
    public boolean hasChanges() {
        if (itemHasChanged) return true;

        for (Set<ItemWrapper> itemWrappers : deletedExistingItems.values()) {
            if (!itemWrappers.isEmpty()) return true;
        }

        for (Map<Integer, ItemWrapper> itemWrappers : editedExistingItems.values()) {
            if (!itemWrappers.isEmpty()) return true;
        }

        for (List<ItemWrapper> itemWrappers : editedCreatedItems.values()) {
            if (!itemWrappers.isEmpty()) return true;
        }

        return false;
    }

    /**
     * Deletions run before edited and created rows are saved; each saved wrapper is re-validated
     * so its ID reflects the saved item.
     */
    public void save() {
        if (itemHasChanged) {
            itemWrapper.getItem().save();
            itemWrapper.validate();
            itemHasChanged = false;
        }

        for (Set<ItemWrapper> itemWrappers : deletedExistingItems.values()) {
            for (ItemWrapper itemWrapper : itemWrappers) {
                System.out.println("deleting " + itemWrapper.getItem().getDisplayString() + " -- " + itemWrapper.getTableName());
                itemWrapper.getItem().deleteItem();
            }
        }
        deletedExistingItems.clear();

        for (Map<Integer, ItemWrapper> itemWrappers : editedExistingItems.values()) {
            for (ItemWrapper itemWrapper : itemWrappers.values()) {
                System.out.println("saving existing " + itemWrapper.getItem().getDisplayString() + " -- " + itemWrapper.getTableName());
                itemWrapper.getItem().save();
                itemWrapper.validate();
            }
        }
        editedExistingItems.clear();

        for (List<ItemWrapper> itemWrappers : editedCreatedItems.values()) {
            for (ItemWrapper itemWrapper : itemWrappers) {
                System.out.println("saving created " + itemWrapper.getItem().getDisplayString() + " -- " + itemWrapper.getTableName());
                itemWrapper.getItem().save();
                itemWrapper.validate();
            }
        }
        editedCreatedItems.clear();

        // Refreshes the ID and created flag of the main item and its parent after everything is
        // saved.
        itemWrapper.validate();
        if (parentItemWrapper != null) parentItemWrapper.validate();
    }

    public ItemWrapper getParentItemWrapper() {
        return parentItemWrapper;
    }

    /**
     * Loads the field's collection from the main item on first request and caches it.
     */
    private ItemCollection getItemCollection(GUID fieldUID) {
        ItemCollection itemCollection = itemCollections.get(fieldUID);

        if (itemCollection == null) {
            itemCollection = itemWrapper.getItem().getTableValue(fieldUID);
            itemCollections.put(fieldUID, itemCollection);

            // Si cet item a été créé, il peut déjà contenir des copied items.
            // On les ajoute alors à l'index des copied items
            if (itemWrapper.isCreatedItem()) {
                // For a created main item, every row already in the collection is tracked as a
                // created edit.
                for (Item item : itemCollection) {
                    addEditedItem(fieldUID, item);
                }
            }
        }

        return itemCollection;
    }

    /**
     * Creates the set on demand, so callers can add to it directly.
     */
    private Set<ItemWrapper> getDeletedExistingItems(GUID fieldUID) {
        Set<ItemWrapper> deletedItems = deletedExistingItems.get(fieldUID);

        if (deletedItems == null) {
            deletedItems = new HashSet<ItemWrapper>();
            deletedExistingItems.put(fieldUID, deletedItems);
        }

        return deletedItems;
    }

    private Item getEditedExistingItem(GUID fieldUID, Integer itemID) {
        ItemWrapper itemWrapper = getEditedExistingItemWrapper(fieldUID, itemID);
        if (itemWrapper != null) return itemWrapper.getItem();

        return null;
    }

    private ItemWrapper getEditedExistingItemWrapper(GUID fieldUID, Integer itemID) {
        ItemWrapper result = null;

        Map<Integer, ItemWrapper> editedItems = editedExistingItems.get(fieldUID);
        if (editedItems != null) {
            result = editedItems.get(itemID);
        }

        return result;
    }

    private Item getEditedCreatedItem(GUID fieldUID, int index) {
        ItemWrapper itemWrapper = getEditedCreatedItemWrapper(fieldUID, index);
        if (itemWrapper != null) return itemWrapper.getItem();

        return null;
    }

    /**
     * Returns null only when the field has no created rows; an index past the end of the list
     * throws IndexOutOfBoundsException.
     */
    private ItemWrapper getEditedCreatedItemWrapper(GUID fieldUID, int index) {
        ItemWrapper result = null;

        List<ItemWrapper> editedItems = editedCreatedItems.get(fieldUID);
        if (editedItems != null) {
            result = editedItems.get(index);
        }

        return result;
    }

    private Item getEditedExistingItemFromCache(GUID fieldUID, Integer itemID) {
        Item result = null;

        Map<Integer, Item> editedItems = editedExistingItemsCache.get(fieldUID);
        if (editedItems != null) {
            result = editedItems.get(itemID);
        }

        return result;
    }

    /**
     * Entries are keyed by the item's own int ID, the same key that getEditedExistingItemFromCache
     * reads.
     */
    private void putEditedExistingItemToCache(GUID fieldUID, Item item) {
        Map<Integer, Item> editedItems = editedExistingItemsCache.get(fieldUID);

        if (editedItems == null) {
            editedItems = new HashMap<Integer, Item>();
            editedExistingItemsCache.put(fieldUID, editedItems);
        }

        editedItems.put(item.getID(), item);
    }
}
