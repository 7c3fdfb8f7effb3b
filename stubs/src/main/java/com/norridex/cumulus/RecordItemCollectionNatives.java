/*
 * Stand-in for the natives of RecordItemCollection in the client's runtime (see
 * standin.NativesAgent): the records table of a catalog of the model.
 */
package com.norridex.cumulus;

import standin.Model;

public class RecordItemCollectionNatives {
	/** a new record that is not in the catalog */
	public static Item createItem1(RecordItemCollection self) {
		return ItemNatives.wrap(Model.unsavedRecord(CatalogNatives.of(self.getCatalog())));
	}
}
