/*
 * Stand-in for the natives of ItemCollection in the client's runtime (see standin.NativesAgent):
 * the records table (or the categories table) of a catalog of the model.
 */
package com.norridex.cumulus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.norridex.cumulus.events.CatalogingEventObject;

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

	/** new records, not yet saved, with the window in front when each was made */
	static final java.util.Map<Model.Record, Model.Window> g_unsaved = new java.util.IdentityHashMap<Model.Record, Model.Window>();

	/** a new record that joins the catalog when it is saved (ItemNatives.save1) */
	public static Item createItem2(ItemCollection self, String permissionTemplate) {
		return created(of(self));
	}

	static synchronized Item created(Model.Catalog c) {
		Model.Record r = Model.unsavedRecord(c);
		g_unsaved.put(r, Model.front);
		return ItemNatives.wrap(r);
	}

	public static void close1(ItemCollection self) {
	}

	public static void updateWantedFields1(ItemCollection self, GUID[] fields) {
	}

	/**
	 * Updates records from their asset files as the runtime's cataloging does: the asset's name,
	 * folder, size and dates are read again (only the fields to update, when given) for each
	 * record whose file changed, or for each one when always is set. The run's steps go to the
	 * collection's cataloging listeners; the IDs of the updated records are returned.
	 */
	public static int[] updateItems1(ItemCollection self, GUID processID, int[] itemIDs, String assetHandlingSet, String permissionTemplate,
			boolean always, boolean includingSubAssets, boolean removeDeletedSubAssetItems, GUID[] fieldsToUpdate) {
		List<GUID> wanted = fieldsToUpdate != null ? Arrays.asList(fieldsToUpdate) : null;
		List<Integer> updated = new ArrayList<Integer>();
		fireCataloging(self, processID, CatalogingEventObject.Type.STARTED, 0);
		for (int itemID : itemIDs) {
			Model.Record r = of(self).find(itemID);
			File file = r != null && r.fields.get(Model.ASSET) != null ? new File((String) r.fields.get(Model.ASSET)) : null;
			if (file == null || !file.isFile()) {
				fireCataloging(self, processID, CatalogingEventObject.Type.ASSET_FAILED, itemID);
				continue;
			}
			Date modified = new Date(file.lastModified());
			if (!always && Long.valueOf(file.length()).equals(r.fields.get(Model.SIZE)) && modified.equals(r.fields.get(Model.MODIFIED))) {
				fireCataloging(self, processID, CatalogingEventObject.Type.ASSET_IGNORED, itemID);
				continue;
			}
			Object[] read = {Model.ASSET_NAME, file.getName(), Model.FOLDER, file.getParentFile().getName(), Model.SIZE, Long.valueOf(file.length()),
					Model.CREATED, modified, Model.MODIFIED, modified};
			for (int i = 0; i < read.length; i += 2) {
				if (wanted == null || wanted.contains(read[i])) {
					r.fields.put((GUID) read[i], read[i + 1]);
				}
			}
			updated.add(Integer.valueOf(itemID));
			fireCataloging(self, processID, CatalogingEventObject.Type.ASSET_UPDATED, itemID);
		}
		fireCataloging(self, processID, CatalogingEventObject.Type.FINISHED, 0);
		int[] ids = new int[updated.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = updated.get(i).intValue();
		}
		return ids;
	}

	/** a step of a cataloging run, to the listeners of the collection's handle */
	private static void fireCataloging(ItemCollection self, GUID processID, CatalogingEventObject.Type type, int itemID) {
		try {
			Field handle = ItemCollection.class.getDeclaredField("m_native");
			handle.setAccessible(true);
			Handles.call(ItemCollection.class, "fireCatalogingEvent", handle.get(self), processID, Integer.valueOf(type.ordinal()), Integer.valueOf(itemID), Boolean.FALSE);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void finalizeNative1(ItemCollection self) {
	}
}
