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
	 * The catalog's settings: those last saved, else its name, location, record and category
	 * fields as the model has them. Saving writes them back into the model.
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
			settings.putPackage(JPack.buildKey("ReFL"), fieldList(c, c.fieldNames, c.fieldTypes));
			settings.putPackage(JPack.buildKey("CaFL"), fieldList(c, c.categoryFieldNames, c.categoryFieldTypes));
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

	/** the fields of a table as the model has them: names, types, flags and the values of its string enum fields */
	private static JPack fieldList(Model.Catalog c, Map<GUID, Map<Integer, String>> fieldNames, Map<GUID, int[]> fieldTypes) {
		JPack fields = JPack.newListPack();
		for (Map.Entry<GUID, int[]> field : fieldTypes.entrySet()) {
			JPack f = JPack.newRecordPack();
			f.putGUID(JPack.buildKey("GUID"), field.getKey());
			JPack name = JPack.newRecordPack();
			for (Map.Entry<Integer, String> n : fieldNames.get(field.getKey()).entrySet()) {
				name.putString(n.getKey().intValue(), n.getValue());
			}
			f.putPackage(JPack.buildKey("FNam"), name);
			f.putInt(JPack.buildKey("FTyp"), field.getValue()[0]);
			f.putInt(JPack.buildKey("VInt"), field.getValue()[1]);
			f.putInt(JPack.buildKey("Indx"), LayoutNatives.indexKind(field.getValue()[0]));
			// users may edit the field's values (flag 1) and its name (optional flag 1)
			f.putInt(JPack.buildKey("Flgs"), field.getValue()[2]);
			f.putInt(JPack.buildKey("OpFl"), 1);
			if (c.enums.containsKey(field.getKey())) {
				JPack values = JPack.newRecordPack();
				for (Map.Entry<Integer, String> value : c.enums.get(field.getKey()).entrySet()) {
					JPack v = JPack.newRecordPack();
					v.putString(0, value.getValue());
					values.putPackage(value.getKey().intValue(), v);
				}
				f.putPackage(JPack.buildKey("SEVl"), values);
			}
			fields.putPackageAt(f);
		}
		return fields;
	}

	/** A field's pack in the catalog's settings as last saved, or null. */
	static JPack savedField(Model.Catalog c, boolean categories, GUID uid) {
		if (c == null || c.settings == null) {
			return null;
		}
		JPack fields = new JPack(c.settings).getPackage(JPack.buildKey(categories ? "CaFL" : "ReFL"));
		for (int i = 0; i < fields.countItems(); i++) {
			if (uid.equals(fields.getPackageAt(i).getGUID(JPack.buildKey("GUID")))) {
				return fields.getPackageAt(i);
			}
		}
		return null;
	}

	/**
	 * The runtime's catalog takes the record and category fields of saved settings: a new field is
	 * added to its layout, names, types, flags and enum values follow the settings, a field they
	 * leave out is deleted.
	 */
	static void applyRecordFields(Model.Catalog c, JPack settings) {
		applyFields(c, settings.getPackage(JPack.buildKey("ReFL")), c.fieldNames, c.fieldTypes);
		applyFields(c, settings.getPackage(JPack.buildKey("CaFL")), c.categoryFieldNames, c.categoryFieldTypes);
	}

	/** the fields of one table, and the values of its string enum fields that are not deleted */
	private static void applyFields(Model.Catalog c, JPack fields, Map<GUID, Map<Integer, String>> fieldNames, Map<GUID, int[]> fieldTypes) {
		try {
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
				types.put(uid, new int[] {f.getInt(JPack.buildKey("FTyp")), f.hasItem(JPack.buildKey("VInt")) ? f.getInt(JPack.buildKey("VInt")) : 0, flags});
				c.enums.remove(uid);
				if (f.hasItem(JPack.buildKey("SEVl"))) {
					JPack values = f.getPackage(JPack.buildKey("SEVl"));
					Map<Integer, String> enums = new java.util.TreeMap<Integer, String>();
					for (int j = 0; j < values.countItems(); j++) {
						JPack v = values.getPackage(values.getIndKey(j));
						if (!v.hasItem(JPack.buildKey("DELT"))) {
							enums.put(Integer.valueOf(values.getIndKey(j)), v.getString(0));
						}
					}
					c.enums.put(uid, enums);
				}
			}
			fieldNames.clear();
			fieldNames.putAll(names);
			fieldTypes.clear();
			fieldTypes.putAll(types);
		} catch (JPack.NoSuchElementException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void finalizeNative1(Catalog self) {
	}
}
