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
	private static Model.Record of(CategoryItem self) {
		return (Model.Record) Handles.of(self);
	}

	private static int parentID(Model.Record c) {
		return ((Integer) c.fields.get(Model.CATEGORY_PARENT)).intValue();
	}

	public static CategoryItemCollection getCategoryItemCollection1(CategoryItem self) {
		return (CategoryItemCollection) ItemCollectionNatives.wrapCategories(of(self).catalog);
	}

	/** a directory's own type, else master below the catalog's root, else normal */
	public static int getType1(CategoryItem self) {
		Model.Record c = of(self);
		Integer type = (Integer) c.fields.get(Model.CATEGORY_TYPE);
		return type != null ? type.intValue() : parentID(c) == 0 ? Model.MASTER : 0;
	}

	public static CategoryItem getParentCategoryItem1(CategoryItem self) {
		Model.Record c = of(self);
		return parentID(c) >= 0 ? (CategoryItem) ItemNatives.wrap(Model.category(c.catalog, parentID(c))) : null;
	}

	public static int getLevel1(CategoryItem self) {
		return getCategoryTreePathIDs1(self).length - 1;
	}

	/** the IDs from the catalog's root to this category */
	public static int[] getCategoryTreePathIDs1(CategoryItem self) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Model.Record c = of(self); c != null; c = parentID(c) >= 0 ? Model.category(c.catalog, parentID(c)) : null) {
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
		Model.Record c = of(self);
		StringBuffer path = new StringBuffer();
		int[] ids = getCategoryTreePathIDs1(self);
		for (int i = 1; i < ids.length; i++) {
			path.append(i > 1 ? ":" : "").append(Model.category(c.catalog, ids[i]).toString().replace(":", "::"));
		}
		return path.toString();
	}

	public static CategoryItem createCategoryItem1(CategoryItem self, String name) {
		Model.Record c = of(self);
		return (CategoryItem) ItemNatives.wrap(Model.childCategory(c.catalog, c.id, name));
	}

	/** the path's categories below this one, made where missing; the last one */
	public static CategoryItem createCategoryItems1(CategoryItem self, String path) {
		Model.Record c = of(self);
		for (String name : path.split("(?<!:):(?!:)")) {
			c = Model.childCategory(c.catalog, c.id, name.replace("::", ":"));
		}
		return (CategoryItem) ItemNatives.wrap(c);
	}

	/** the IDs of the categories whose parent this one is, in the catalog's order */
	public static int[] getSubCategoryIDs1(CategoryItem self) {
		Model.Record c = of(self);
		List<Integer> ids = new ArrayList<Integer>();
		for (Model.Record child : c.catalog.categories) {
			if (parentID(child) == c.id) {
				ids.add(Integer.valueOf(child.id));
			}
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i).intValue();
		}
		return result;
	}
}
