/*
 * Stand-in for the natives of RecordItemCollection in the client's runtime (see
 * standin.NativesAgent): the records table of a catalog of the model.
 */
package com.norridex.cumulus;

public class RecordItemCollectionNatives {
	/** a new record that is not in the catalog until it is saved */
	public static Item createItem1(RecordItemCollection self) {
		return ItemCollectionNatives.created(CatalogNatives.of(self.getCatalog()));
	}
}
