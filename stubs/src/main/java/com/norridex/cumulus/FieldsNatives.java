/*
 * Stand-in for the natives of Fields and Field (the older record API) in the client's runtime
 * (see standin.NativesAgent): the field values of a record of the model.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.FieldNotFoundException;

import standin.Handles;
import standin.Model;

public class FieldsNatives {
	/** a field of the record's layout (its catalog's fields); its model object is the record and the field's UID */
	public static Field getFieldByID(Fields self, GUID fieldUID) {
		Model.Record r = (Model.Record) Handles.of(self);
		if (!(r.category ? r.catalog.categoryFieldTypes : r.catalog.fieldTypes).containsKey(fieldUID)) {
			throw new FieldNotFoundException("no field " + fieldUID);
		}
		return Handles.wrap(Field.class, new Object[] {Handles.of(self), fieldUID});
	}

	public static void finalizeNative(Fields self) {
	}
}
