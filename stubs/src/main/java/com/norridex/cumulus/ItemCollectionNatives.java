/*
 * Stand-in for the natives of ItemCollection in the client's runtime (see standin.NativesAgent):
 * the records table of a catalog of the model.
 */
package com.norridex.cumulus;

import java.util.List;

import standin.Handles;
import standin.Model;

public class ItemCollectionNatives {
	public static ItemCollection wrap(Model.Catalog c) {
		return c != null ? Handles.wrap(RecordItemCollection.class, c, CatalogNatives.wrap(c), "AssetRecords") : null;
	}

	static Model.Catalog of(ItemCollection self) {
		return (Model.Catalog) Handles.of(self);
	}

	public static Layout getLayout1(ItemCollection self) {
		if (self instanceof CategoryItemCollection) {
			return LayoutNatives.wrapCategories(CatalogNatives.of(self.getCatalog()));
		}
		return LayoutNatives.wrap(of(self));
	}

	public static int getItemCount1(ItemCollection self) {
		return of(self).records.size();
	}

	public static int[] getItemIDs1(ItemCollection self, int start, int count) {
		List<Model.Record> records = of(self).records;
		records = records.subList(Math.min(start, records.size()), Math.min(start + count, records.size()));
		int[] ids = new int[records.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = records.get(i).id;
		}
		return ids;
	}

	public static int getItemPosition1(ItemCollection self, int itemID) {
		Model.Catalog c = of(self);
		return c.records.indexOf(c.find(itemID));
	}

	public static Item getItemByID1(ItemCollection self, int itemID) {
		return ItemNatives.wrap(of(self).find(itemID));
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
