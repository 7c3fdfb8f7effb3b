/*
 * Stand-in for the natives of Catalog in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.utils.JPack;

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
			for (Map.Entry<GUID, String> field : Model.FIELD_NAMES.entrySet()) {
				JPack f = JPack.newRecordPack();
				f.putGUID(JPack.buildKey("GUID"), field.getKey());
				JPack name = JPack.newRecordPack();
				name.putString(0, field.getValue());
				f.putPackage(JPack.buildKey("FNam"), name);
				f.putInt(JPack.buildKey("FTyp"), Model.FIELD_TYPES.get(field.getKey())[0]);
				f.putInt(JPack.buildKey("VInt"), Model.FIELD_TYPES.get(field.getKey())[1]);
				f.putInt(JPack.buildKey("Indx"), 1);
				fields.putPackageAt(f);
			}
			settings.putPackage(JPack.buildKey("ReFL"), fields);
			settings.putPackage(JPack.buildKey("CaFL"), JPack.newListPack());
		}
		return new CatalogSettingsRoot(settings, new Saver() {
			public void save(String path, JPack core) {
				c.settings = core.getData();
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

	public static void finalizeNative1(Catalog self) {
	}
}
