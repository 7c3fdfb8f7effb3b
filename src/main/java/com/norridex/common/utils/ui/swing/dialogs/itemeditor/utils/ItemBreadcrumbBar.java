/*
 * Shows the chain of items that leads to the edited item as clickable breadcrumbs, and clicking a
 * crumb opens that item through ItemEditor.setItem. setItem rebuilds the crumbs from
 * ItemEditor.getItemHierarchy and hides the bar for items that are not in a nested table.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.widgets.breadcrumbbar.BreadcrumbBar;
import com.norridex.common.utils.ui.swing.widgets.breadcrumbbar.BreadcrumbItem;
import com.norridex.common.utils.ui.swing.widgets.breadcrumbbar.BreadcrumbListener;
import com.norridex.cumulus.Item;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ItemBreadcrumbBar extends BreadcrumbBar {
    private ItemEditor itemEditor;

    public ItemBreadcrumbBar(final ItemEditor itemEditor) {
        this.itemEditor = itemEditor;
        // Starts hidden, because a null item takes the else branch in setItem.
        setItem(null);
        addBreadcrumbListener(new BreadcrumbListener() {
            public void itemClicked(final BreadcrumbItem breadcrumbItem) {
                // Casts the crumb back to BreadcrumbItemImpl to recover the Item it wraps.
                itemEditor.setItem(((BreadcrumbItemImpl) breadcrumbItem).getItem());
            }
        });
    }

    public void setItem(final Item item) {
        // The bar appears only when the table name contains '/', such as "Orders/Lines"; a null
        // item or a flat table name hides it.
        if ((item != null) && (item.getItemCollection().getTableName().indexOf('/') >= 0)) {
            setVisible(true);
            List<Item> hierarchy = new LinkedList<Item>();
            // getItemHierarchy fills the passed list, and the crumbs keep that list's order.
            itemEditor.getItemHierarchy(item, hierarchy);
            List<BreadcrumbItem> items = new ArrayList<BreadcrumbItem>();
            for (Item hierarchyItem : hierarchy) {
                items.add(new BreadcrumbItemImpl(hierarchyItem));
            }
            setItems(items);
        } else {
            setVisible(false);
        }
    }

    /**
     * Wraps an Item as a crumb, using its display string as the label.
     */
    private static class BreadcrumbItemImpl implements BreadcrumbItem {
        private final Item item;

        public BreadcrumbItemImpl(final Item item) {
            this.item = item;
        }

        public String getLabel() {
            return item.getDisplayString();
        }

        public Item getItem() {
            return item;
        }
    }
}
