/*
 * Stand-in for the natives of RecordItem in the client's runtime (see standin.NativesAgent): a
 * record belongs to its catalog's record collection.
 */
package com.norridex.cumulus;

import standin.Handles;
import standin.Model;

public class RecordItemNatives {
	public static RecordItemCollection getRecordItemCollection1(RecordItem self) {
		return (RecordItemCollection) ItemCollectionNatives.wrap(((Model.Record) Handles.of(self)).catalog);
	}
}
