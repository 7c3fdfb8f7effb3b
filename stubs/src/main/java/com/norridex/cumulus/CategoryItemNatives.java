/*
 * Stand-in for the natives of CategoryItem in the client's runtime (see standin.NativesAgent): a
 * category of a catalog of the model; its field values are those of Item.
 */
package com.norridex.cumulus;

import java.util.ArrayList;
import java.util.List;

import standin.Handles;
import standin.Model;

public class CategoryItemNatives {
	static CategoryItem wrap(Model.Category c) {
		return Handles.wrap(CategoryItem.class, c, Integer.valueOf(c.catalog.id), Integer.valueOf(c.id));
	}

	private static Model.Category of(CategoryItem self) {
		return (Model.Category) Handles.of(self);
	}

	public static CategoryItemCollection getCategoryItemCollection1(CategoryItem self) {
		return CategoryItemCollectionNatives.wrap(of(self).catalog);
	}

	public static int getType1(CategoryItem self) {
		return of(self).type;
	}

	public static CategoryItem getParentCategoryItem1(CategoryItem self) {
		Model.Category c = of(self);
		return c.parent >= 0 ? wrap(Model.category(c.catalog, c.parent)) : null;
	}

	public static int getLevel1(CategoryItem self) {
		return getCategoryTreePathIDs1(self).length - 1;
	}

	/** the IDs from the catalog's root to this category */
	public static int[] getCategoryTreePathIDs1(CategoryItem self) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Model.Category c = of(self); c != null; c = c.parent >= 0 ? Model.category(c.catalog, c.parent) : null) {
			ids.add(0, Integer.valueOf(c.id));
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i).intValue();
		}
		return result;
	}

	/** the names below the catalog's root, separated by ':' (a ':' in a name doubled) */
	public static String getCategoryTreePath1(CategoryItem self) {
		Model.Category c = of(self);
		StringBuffer path = new StringBuffer();
		int[] ids = getCategoryTreePathIDs1(self);
		for (int i = 1; i < ids.length; i++) {
			path.append(i > 1 ? ":" : "").append(Model.category(c.catalog, ids[i]).toString().replace(":", "::"));
		}
		return path.toString();
	}

	public static CategoryItem createCategoryItem1(CategoryItem self, String name) {
		Model.Category c = of(self);
		return wrap(Model.newCategory(c.catalog, c.id, name, 0));
	}

	/** the path's categories below this one, made where missing; the last one */
	public static CategoryItem createCategoryItems1(CategoryItem self, String path) {
		Model.Category c = of(self);
		for (String name : path.split("(?<!:):(?!:)")) {
			c = Model.newCategory(c.catalog, c.id, name.replace("::", ":"), 0);
		}
		return wrap(c);
	}
}
