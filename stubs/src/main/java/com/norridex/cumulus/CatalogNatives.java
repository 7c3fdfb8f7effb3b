/*
 * Stand-in for the natives of Catalog in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.utils.JPack;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Handles;
import standin.Model;

public class CatalogNatives {
	public static Catalog wrap(Model.Catalog c) {
		return Handles.wrap(Catalog.class, c);
	}

	static Model.Catalog of(Catalog self) {
		return (Model.Catalog) Handles.of(self);
	}

	public static int getID1(Catalog self) {
		return of(self).id;
	}

	public static String getName1(Catalog self) {
		return of(self).name;
	}

	public static CumulusSession getCumulusSession1(Catalog self) {
		return CumulusSessionNatives.session();
	}

	public static boolean getIsRemoteCatalog1(Catalog self) {
		return false;
	}

	public static boolean getIsReadOnly1(Catalog self) {
		return false;
	}

	public static boolean hasTable1(Catalog self, String table) {
		return "AssetRecords".equals(table) || "Categories".equals(table);
	}

	public static Layout getLayout1(Catalog self, String table) {
		return "Categories".equals(table) ? LayoutNatives.wrapCategories(of(self)) : LayoutNatives.wrap(of(self));
	}

	public static ItemCollection newItemCollection1(Catalog self, String table, boolean empty) {
		return "Categories".equals(table) ? ItemCollectionNatives.wrapCategories(of(self)) : ItemCollectionNatives.wrap(of(self));
	}

	public static AllCategoriesItemCollection getAllCategoriesItemCollection1(Catalog self) {
		return (AllCategoriesItemCollection) ItemCollectionNatives.wrapCategories(of(self));
	}

	/**
	 * The catalog's settings: those last saved, else its name, location and record fields as the
	 * model has them. Saving writes them back into the model.
	 */
	public static CatalogSettingsRoot getProperties1(Catalog self) {
		final Model.Catalog c = of(self);
		JPack settings;
		if (c.settings != null) {
			settings = new JPack(c.settings);
		} else {
			settings = JPack.newRecordPack();
			settings.putInt(JPack.buildKey("CUID"), c.id);
			settings.putString(JPack.buildKey("CNam"), c.name);
			settings.putString(JPack.buildKey("CLoc"), c.folder != null ? c.folder.getPath() : "");
			JPack fields = JPack.newListPack();
			for (Map.Entry<GUID, int[]> field : c.fieldTypes.entrySet()) {
				JPack f = JPack.newRecordPack();
				f.putGUID(JPack.buildKey("GUID"), field.getKey());
				JPack name = JPack.newRecordPack();
				for (Map.Entry<Integer, String> n : c.fieldNames.get(field.getKey()).entrySet()) {
					name.putString(n.getKey().intValue(), n.getValue());
				}
				f.putPackage(JPack.buildKey("FNam"), name);
				f.putInt(JPack.buildKey("FTyp"), field.getValue()[0]);
				f.putInt(JPack.buildKey("VInt"), field.getValue()[1]);
				f.putInt(JPack.buildKey("Indx"), 1);
				// users may edit the field's values (flag 1) and its name (optional flag 1)
				f.putInt(JPack.buildKey("Flgs"), field.getValue()[2]);
				f.putInt(JPack.buildKey("OpFl"), 1);
				fields.putPackageAt(f);
			}
			settings.putPackage(JPack.buildKey("ReFL"), fields);
			settings.putPackage(JPack.buildKey("CaFL"), JPack.newListPack());
		}
		return new CatalogSettingsRoot(settings, new Saver() {
			public void save(String path, JPack core) {
				c.settings = core.getData();
				applyRecordFields(c, core);
			}

			public void addChangeListener(Saver.ChangeListener listener) {
			}

			public void removeChangeListener(Saver.ChangeListener listener) {
			}

			public void firePreChange(BaseManager baseManager) {
			}

			public void firePostChange(BaseManager baseManager) {
			}
		});
	}

	/**
	 * The runtime's catalog takes the record fields of saved settings: a new field is added to
	 * its layout, names and types follow the settings, a field they leave out is deleted.
	 */
	static void applyRecordFields(Model.Catalog c, JPack settings) {
		try {
			JPack fields = settings.getPackage(JPack.buildKey("ReFL"));
			Map<GUID, Map<Integer, String>> names = new LinkedHashMap<GUID, Map<Integer, String>>();
			Map<GUID, int[]> types = new LinkedHashMap<GUID, int[]>();
			for (int i = 0; i < fields.countItems(); i++) {
				JPack f = fields.getPackageAt(i), n = f.getPackage(JPack.buildKey("FNam"));
				GUID uid = f.getGUID(JPack.buildKey("GUID"));
				Map<Integer, String> byLanguage = new LinkedHashMap<Integer, String>();
				for (int j = 0; j < n.countItems(); j++) {
					byLanguage.put(Integer.valueOf(n.getIndKey(j)), n.getString(n.getIndKey(j)));
				}
				names.put(uid, byLanguage);
				int flags = f.hasItem(JPack.buildKey("Flgs")) ? f.getInt(JPack.buildKey("Flgs")) : 0;
				types.put(uid, new int[] {f.getInt(JPack.buildKey("FTyp")), f.hasItem(JPack.buildKey("VInt")) ? f.getInt(JPack.buildKey("VInt")) : 0, flags & 1});
			}
			c.fieldNames.clear();
			c.fieldNames.putAll(names);
			c.fieldTypes.clear();
			c.fieldTypes.putAll(types);
		} catch (JPack.NoSuchElementException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void finalizeNative1(Catalog self) {
	}
}
