/*
 * Stand-in for the natives of ItemCollection in the client's runtime (see standin.NativesAgent):
 * the records table (or the categories table) of a catalog of the model.
 */
package com.norridex.cumulus;

import java.util.List;

import standin.Handles;
import standin.Model;

public class ItemCollectionNatives {
	public static ItemCollection wrap(Model.Catalog c) {
		return c != null ? Handles.wrap(RecordItemCollection.class, c, CatalogNatives.wrap(c), "AssetRecords") : null;
	}

	/** the categories table of the catalog */
	public static ItemCollection wrapCategories(Model.Catalog c) {
		return c != null ? Handles.wrap(AllCategoriesItemCollection.class, c, CatalogNatives.wrap(c), "Categories") : null;
	}

	static Model.Catalog of(ItemCollection self) {
		return (Model.Catalog) Handles.of(self);
	}

	static boolean isCategories(ItemCollection self) {
		return "Categories".equals(self.getTableName());
	}

	static List<Model.Record> items(ItemCollection self) {
		return of(self).table(isCategories(self));
	}

	public static Layout getLayout1(ItemCollection self) {
		return isCategories(self) ? LayoutNatives.wrapCategories(of(self)) : LayoutNatives.wrap(of(self));
	}

	public static int getItemCount1(ItemCollection self) {
		return items(self).size();
	}

	public static int[] getItemIDs1(ItemCollection self, int start, int count) {
		List<Model.Record> records = items(self);
		records = records.subList(Math.min(start, records.size()), Math.min(start + count, records.size()));
		int[] ids = new int[records.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = records.get(i).id;
		}
		return ids;
	}

	public static int getItemPosition1(ItemCollection self, int itemID) {
		Model.Catalog c = of(self);
		return items(self).indexOf(isCategories(self) ? c.findCategory(itemID) : c.find(itemID));
	}

	public static Item getItemByID1(ItemCollection self, int itemID) {
		return ItemNatives.wrap(isCategories(self) ? of(self).findCategory(itemID) : of(self).find(itemID));
	}

	public static Item createItem2(ItemCollection self, String permissionTemplate) {
		return ItemNatives.wrap(of(self).newRecord());
	}

	public static void close1(ItemCollection self) {
	}

	public static void updateWantedFields1(ItemCollection self, GUID[] fields) {
	}

	public static void finalizeNative1(ItemCollection self) {
	}
}
