/*
 * Stand-in for the natives of CategoriesPane in the client's runtime (see standin.NativesAgent):
 * the categories pane of a window of the model, one tab per master category.
 */
package com.norridex.cumulus.ui;

import java.util.ArrayList;
import java.util.List;

import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollectionNatives;

import standin.Handles;
import standin.Model;

public class CategoriesPaneNatives {
	private static Model.Window of(CategoriesPane self) {
		return (Model.Window) Handles.of(self);
	}

	public static String[] getAllMasterCategoryTabs1(CategoriesPane self) {
		return of(self).categoryTabs.keySet().toArray(new String[0]);
	}

	public static String getSelectedMasterCategoryTab1(CategoriesPane self) {
		return of(self).categoryTab;
	}

	public static void setSelectedMasterCategoryTab1(CategoriesPane self, String tab) {
		of(self).categoryTab = tab;
	}

	public static MultiCategoryItemCollection getMultiCategoryItemCollection1(CategoriesPane self, String tab) {
		Model.Collection c = of(self).categoryTabs.get(tab);
		return c != null ? (MultiCategoryItemCollection) MultiItemCollectionNatives.wrap(c) : null;
	}

	private static List<Model.Record> selection(CategoriesPane self, String tab) {
		List<Model.Record> selection = new ArrayList<Model.Record>();
		for (Model.Record c : of(self).categorySelection) {
			if (c.catalog.master(c).toString().equals(tab)) {
				selection.add(c);
			}
		}
		return selection;
	}

	public static int getSelectedCategoryCount1(CategoriesPane self, String tab) {
		return selection(self, tab).size();
	}

	public static int[] getSelection1(CategoriesPane self, String tab, int start, int count) {
		List<Model.Record> selection = selection(self, tab);
		return MultiItemCollectionNatives.ids(selection.subList(Math.min(start, selection.size()), Math.min(start + count, selection.size())));
	}

	public static void setSelection1(CategoriesPane self, String tab, int[] ids) {
		Model.Window window = of(self);
		window.categorySelection.removeAll(selection(self, tab));
		for (int i = 0; i + 1 < ids.length; i += 2) {
			Model.Catalog catalog = Model.catalog(ids[i]);
			Model.Record c = catalog != null ? catalog.findCategory(ids[i + 1]) : null;
			if (c != null) {
				window.categorySelection.add(c);
			}
		}
	}

	/** the stand-in host shows its category trees expanded */
	public static void expandAll1(CategoriesPane self, String tab) {
	}
}
