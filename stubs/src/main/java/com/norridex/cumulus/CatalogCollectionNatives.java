/*
 * Stand-in for the natives of CatalogCollection in the client's runtime (see
 * standin.NativesAgent): a catalog of the model.
 */
package com.norridex.cumulus;

import standin.Handles;
import standin.Model;

public class CatalogCollectionNatives {
	public static Catalog getCatalog1(CatalogCollection self) {
		return CatalogNatives.wrap((Model.Catalog) Handles.of(self));
	}

	public static void finalizeNative(CatalogCollection self) {
	}
}
