/*
 * Stand-in for the natives of CategoryItemCollection in the client's runtime (see
 * standin.NativesAgent): the categories table of a catalog of the model.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.ItemNotFoundException;

import standin.Handles;
import standin.Model;

public class CategoryItemCollectionNatives {
	static CategoryItemCollection wrap(Model.Catalog c) {
		return Handles.wrap(CategoryItemCollection.class, c.categories, CatalogNatives.wrap(c), Cumulus.TABLE_NAME_CATEGORIES);
	}

	public static CategoryItem getCategoryItemByID1(CategoryItemCollection self, int categoryID) {
		Model.Category c = Model.category(CatalogNatives.of(self.getCatalog()), categoryID);
		if (c == null) {
			throw new ItemNotFoundException("no category " + categoryID);
		}
		return CategoryItemNatives.wrap(c);
	}

	public static CategoryItem getCategoryTreeCatalogRootCategory1(CategoryItemCollection self) {
		return getCategoryItemByID1(self, 0);
	}
}
