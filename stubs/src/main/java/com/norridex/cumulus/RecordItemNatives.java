/*
 * Stand-in for the natives of RecordItem in the client's runtime (see standin.NativesAgent): a
 * record of the model, in the records table of its catalog.
 */
package com.norridex.cumulus;

public class RecordItemNatives {
	public static RecordItemCollection getRecordItemCollection1(RecordItem self) {
		return (RecordItemCollection) ItemCollectionNatives.wrap(ItemNatives.of(self).catalog);
	}
}
