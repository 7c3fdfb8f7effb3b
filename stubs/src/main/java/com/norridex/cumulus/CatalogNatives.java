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

	public static void finalizeNative1(Catalog self) {
	}
}
