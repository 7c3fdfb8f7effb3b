/*
 * Stand-in for the natives of CategoriesFieldValue in the client's runtime (see
 * standin.NativesAgent): a value of a record's categories field, the IDs of its catalog's
 * categories (standin.Model.CategoryIDs).
 */
package com.norridex.cumulus.fieldvalue;

import java.util.ArrayList;
import java.util.List;

import standin.Handles;
import standin.Model;

/**
 * In this stub each change acts on the model's ID set directly; the display string gives each
 * category's root-to-leaf path joined by ':', one a line, so B under A shows as "A:B".
 */
public class CategoriesFieldValueNatives {
	public static CategoriesFieldValue wrap(Model.CategoryIDs ids) {
		return Handles.wrap(CategoriesFieldValue.class, ids);
	}

	public static Model.CategoryIDs of(CategoriesFieldValue self) {
		return (Model.CategoryIDs) Handles.of(self);
	}

	public static boolean hasValue1(CategoriesFieldValue self) {
		return !of(self).isEmpty();
	}

	public static void clearValue1(CategoriesFieldValue self) {
		of(self).clear();
	}

	/** the categories' tree paths, one a line */
	public static String getDisplayString1(CategoriesFieldValue self) {
		Model.CategoryIDs ids = of(self);
		StringBuffer b = new StringBuffer();
		for (Integer id : ids) {
			List<String> path = new ArrayList<String>();
			for (Model.Record c = ids.catalog.findCategory(id.intValue()); c != null; c = ids.catalog.parent(c)) {
				path.add(0, c.toString());
			}
			b.append(b.length() > 0 ? "\n" : "");
			for (int i = 0; i < path.size(); i++) {
				b.append(i > 0 ? ":" : "").append(path.get(i));
			}
		}
		return b.toString();
	}

	public static int[] getIDs1(CategoriesFieldValue self) {
		int[] ids = new int[of(self).size()];
		int i = 0;
		for (Integer id : of(self)) {
			ids[i++] = id.intValue();
		}
		return ids;
	}

	public static void setIDs1(CategoriesFieldValue self, int[] ids) {
		of(self).clear();
		addIDs1(self, ids);
	}

	public static void addIDs1(CategoriesFieldValue self, int[] ids) {
		for (int id : ids) {
			of(self).add(Integer.valueOf(id));
		}
	}

	public static void addID1(CategoriesFieldValue self, int id) {
		of(self).add(Integer.valueOf(id));
	}

	public static void removeID1(CategoriesFieldValue self, int id) {
		of(self).remove(Integer.valueOf(id));
	}

	public static void removeIDs1(CategoriesFieldValue self, int[] ids) {
		for (int id : ids) {
			of(self).remove(Integer.valueOf(id));
		}
	}

	public static void finalizeNative1(CategoriesFieldValue self) {
	}
}
