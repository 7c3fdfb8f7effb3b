/*
 * Stand-in for the natives of Field (the older record API) in the client's runtime (see
 * standin.NativesAgent): one field of a record of the model.
 */
package com.norridex.cumulus;

import standin.Handles;
import standin.Model;

public class FieldNatives {
	private static Model.Record record(Field self) {
		return (Model.Record) ((Object[]) Handles.of(self))[0];
	}

	private static GUID uid(Field self) {
		return (GUID) ((Object[]) Handles.of(self))[1];
	}

	public static boolean getHasValue(Field self) {
		return record(self).fields.get(uid(self)) != null;
	}

	public static Object getValue(Field self) {
		return record(self).fields.get(uid(self));
	}

	public static void setValue(Field self, Object value) {
		record(self).fields.put(uid(self), value);
	}

	public static void clearValue(Field self) {
		record(self).fields.remove(uid(self));
	}

	public static void finalizeNative(Field self) {
	}
}
