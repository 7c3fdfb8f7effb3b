/*
 * Stand-in for the natives of RecordItem in the client's runtime (see standin.NativesAgent): a
 * record belongs to its catalog's record collection.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValueNatives;

import standin.Handles;
import standin.Model;

public class RecordItemNatives {
	public static RecordItemCollection getRecordItemCollection1(RecordItem self) {
		return (RecordItemCollection) ItemCollectionNatives.wrap(((Model.Record) Handles.of(self)).catalog);
	}

	/** a copy of the record's category IDs: the value changes the record only when set back */
	public static CategoriesFieldValue getCategoriesValue1(RecordItem self) {
		Model.Record r = (Model.Record) Handles.of(self);
		Model.CategoryIDs ids = (Model.CategoryIDs) r.fields.get(Model.CATEGORIES);
		return CategoriesFieldValueNatives.wrap(new Model.CategoryIDs(r.catalog, ids != null ? ids : java.util.Collections.<Integer>emptySet()));
	}

	public static void setCategoriesValue1(RecordItem self, CategoriesFieldValue value) {
		Model.Record r = (Model.Record) Handles.of(self);
		r.fields.put(Model.CATEGORIES, new Model.CategoryIDs(r.catalog, CategoriesFieldValueNatives.of(value)));
	}
}
