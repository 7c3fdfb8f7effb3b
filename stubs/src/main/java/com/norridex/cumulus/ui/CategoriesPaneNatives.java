/*
 * Stand-in for the natives of CategoriesPane in the client's runtime (see standin.NativesAgent):
 * the categories pane of a window of the host shows its catalog's whole category tree in one tab.
 */
package com.norridex.cumulus.ui;

import java.util.ArrayList;
import java.util.List;

import com.norridex.cumulus.MultiCategoryItemCollection;

import standin.Handles;
import standin.Model;

public class CategoriesPaneNatives {
	/** the name of the pane's one tab */
	public static final String TAB = "All Categories";

	static CategoriesPane wrap(Model.Window w) {
		return Handles.wrap(CategoriesPane.class, w, CollectionWindow.PANE_ID_CATEGORIES);
	}

	private static Model.Window of(CategoriesPane self) {
		return (Model.Window) Handles.of(self);
	}

	public static String[] getAllMasterCategoryTabs1(CategoriesPane self) {
		return new String[] {TAB};
	}

	public static String getSelectedMasterCategoryTab1(CategoriesPane self) {
		return TAB;
	}

	public static MultiCategoryItemCollection getMultiCategoryItemCollection1(CategoriesPane self, String tab) {
		Model.Collection c = new Model.Collection(of(self).catalog);
		c.records.clear();
		c.records.addAll(of(self).catalog.categories);
		return Handles.wrap(MultiCategoryItemCollection.class, c, com.norridex.cumulus.Cumulus.TABLE_NAME_CATEGORIES);
	}

	public static int getSelectedCategoryCount1(CategoriesPane self, String tab) {
		return of(self).categorySelection.size();
	}

	public static int[] getSelection1(CategoriesPane self, String tab, int start, int count) {
		List<Model.Record> selection = new ArrayList<Model.Record>(of(self).categorySelection);
		selection = selection.subList(Math.min(start, selection.size()), Math.min(start + count, selection.size()));
		return com.norridex.cumulus.MultiItemCollectionNatives.ids(selection);
	}

	public static void setSelection1(CategoriesPane self, String tab, int[] ids) {
		Model.Window w = of(self);
		w.categorySelection.clear();
		for (int i = 0; i + 1 < ids.length; i += 2) {
			Model.Category category = ids[i] == w.catalog.id ? Model.category(w.catalog, ids[i + 1]) : null;
			if (category != null) {
				w.categorySelection.add(category);
			}
		}
	}
}
