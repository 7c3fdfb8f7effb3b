/*
 * Stand-in for the natives of CategoryItemCollection in the client's runtime (see
 * standin.NativesAgent): the categories table of a catalog of the model, under the catalog's root.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.ItemNotFoundException;

import standin.Model;

public class CategoryItemCollectionNatives {
	public static CategoryItem getCategoryItemByID1(CategoryItemCollection self, int categoryID) {
		Model.Record c = Model.category(CatalogNatives.of(self.getCatalog()), categoryID);
		if (c == null) {
			throw new ItemNotFoundException("no category " + categoryID);
		}
		return (CategoryItem) ItemNatives.wrap(c);
	}

	public static CategoryItem getCategoryTreeCatalogRootCategory1(CategoryItemCollection self) {
		return getCategoryItemByID1(self, 0);
	}
}
