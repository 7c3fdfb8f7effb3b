/*
 * Stand-in for the natives of Catalog in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus;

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
		return "AssetRecords".equals(table);
	}

	public static Layout getLayout1(Catalog self, String table) {
		return LayoutNatives.wrap(of(self));
	}

	public static ItemCollection newItemCollection1(Catalog self, String table, boolean empty) {
		if (Cumulus.TABLE_NAME_CATEGORIES.equals(table)) {
			return CategoryItemCollectionNatives.wrap(of(self));
		}
		return ItemCollectionNatives.wrap(of(self));
	}

	public static AllCategoriesItemCollection getAllCategoriesItemCollection1(Catalog self) {
		Model.Catalog c = of(self);
		return Handles.wrap(AllCategoriesItemCollection.class, c.categories, CatalogNatives.wrap(c), Cumulus.TABLE_NAME_CATEGORIES);
	}

	public static void finalizeNative1(Catalog self) {
	}
}
