/*
 * Keeps one ItemManager per item in a TreeMap keyed by ItemWrapper. getItemManager creates a
 * manager on first request, while findItemManager only looks one up. hasChanges and save cover
 * every manager; save then rebuilds the map, because saving can change the IDs the keys are sorted
 * by.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import com.norridex.cumulus.Item;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ItemManagerManager {
    /**
     * Shorter table names sort first, then names are compared alphabetically, then IDs; for
     * example "Orders" comes before "Orders/Lines", and save runs in this order. The created flag
     * is not compared.
     */
    private Map<ItemWrapper, ItemManager> managers = new TreeMap<ItemWrapper, ItemManager>(new Comparator<ItemWrapper>() {
        public int compare(ItemWrapper o1, ItemWrapper o2) {
            String s1 = o1.getTableName();
            String s2 = o2.getTableName();

            int result = s1.length() - s2.length();
            if (result == 0) result = s1.compareTo(s2);
            if (result == 0) {
                long id1 = o1.getID();
                long id2 = o2.getID();
                if (id1 < id2) result = -1;
                else if (id1 > id2) result = 1;
            }

            return result;
        }
    });

    /**
     * parentItem is used only when a new manager is created.
     */
    public ItemManager getItemManager(Item item, Item parentItem) {
        ItemWrapper itemWrapper = new ItemWrapper(item);

        ItemManager itemManager = managers.get(itemWrapper);

        if (itemManager == null) {
            itemManager = new ItemManager(item, parentItem);
            managers.put(itemWrapper, itemManager);
        }

        return itemManager;
    }

    public ItemManager findItemManager(Item item) {
        return managers.get(new ItemWrapper(item));
    }

    public void clear() {
        managers.clear();
    }

    public boolean hasChanges() {
        for (ItemManager itemManager : managers.values()) {
            if (itemManager.hasChanges()) return true;
        }

        return false;
    }

    public void save() {
        System.out.println("--------------------------------------------------------");

        for (Map.Entry<ItemWrapper, ItemManager> entry : managers.entrySet()) {
            entry.getValue().save();
            // Re-validates the key so its ID matches the just-saved item.
            entry.getKey().validate();
        }

        // Keys may have new IDs now, so put them back in order.
        Map<ItemWrapper, ItemManager> saved = new LinkedHashMap<ItemWrapper, ItemManager>(managers);
        managers.clear();
        managers.putAll(saved);
    }
}
