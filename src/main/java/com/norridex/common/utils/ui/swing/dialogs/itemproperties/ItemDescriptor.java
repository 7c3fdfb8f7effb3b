/*
 * Bundles an item with the item manager it belongs to and a shared flag. The panels of the
 * properties dialog read the item from it, and the shared flag is the only field that can change
 * after construction, through setShared.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemproperties;

import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;

public class ItemDescriptor {
	
	private boolean shared;
	private Item item;
	private ItemManager itemManager;
	
	public ItemDescriptor(ItemManager itemManager, Item item,
			boolean shared) {
		this.itemManager = itemManager;
		this.item = item;
		this.shared = shared;
	}

	public Item getItem() {
		return item;
	}

	public ItemManager getItemManager() {
		return itemManager;
	}

	public boolean isShared() {
		return shared;
	}
	
	public void setShared(boolean shared) {
		this.shared = shared;
	}

}
