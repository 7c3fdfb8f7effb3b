/*
 * Gives an Item an identity for use in maps and sets, made from its collection's table name plus
 * an ID. The ID is the item's own ID, or, when that is -1, a native handle read by reflection, and
 * a flag records which case applies. validate recomputes the ID and flag. Because equals and
 * hashCode depend on them, a wrapper should be re-validated and re-keyed after its item is saved.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import com.norridex.cumulus.Item;

import java.lang.reflect.Field;

public class ItemWrapper {
    private Item item;
    private String tableName;
    private Long id;
    private boolean isCreatedItem = false;

    ItemWrapper(Item item) {
        this.item = item;
        // The table name is read once here and never refreshed.
        this.tableName = item.getItemCollection().getTableName();
        validate();
    }

    public void validate() {
        int itemID = item.getID();
        // An ID of -1 marks an unsaved item.
        if (itemID == -1) {
            id = getCreatedID(Item.class, item);
            isCreatedItem = true;
        } else {
            id = (long) itemID;
            isCreatedItem = false;
        }
    }

    public Item getItem() {
        return item;
    }

    public Long getID() {
        return id;
    }

    public boolean isCreatedItem() {
        return isCreatedItem;
    }

    public String getTableName() {
        return tableName;
    }

    // Unsaved items have no ID yet, so the native handle serves as their identity
    private static Long getCreatedID(Class clazz, Object itemOrCollection) {
        try {
            Field field = clazz.getDeclaredField("m_native");
            field.setAccessible(true);
            return (Long) field.get(itemOrCollection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ItemWrapper that = (ItemWrapper) o;

        // Two wrappers are equal only when the created flag, the ID and the table name all match,
        // the same three values hashCode combines.
        if (isCreatedItem != that.isCreatedItem) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (!tableName.equals(that.tableName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = tableName.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (isCreatedItem ? 1 : 0);

        return result;
    }
}
