/*
 * Stand-in for the natives of Record (the older record API) in the client's runtime (see
 * standin.NativesAgent): a record of the model.
 */
package com.norridex.cumulus;

import standin.Handles;
import standin.Model;

public class RecordNatives {
	public static Record wrap(Model.Record r) {
		return r != null ? Handles.wrap(Record.class, r, Integer.valueOf(r.id)) : null;
	}

	static Model.Record of(Object self) {
		return (Model.Record) Handles.of(self);
	}

	public static CumulusSession getCumulusSession(Record self) {
		return CumulusSessionNatives.session();
	}

	public static CatalogCollection getCatalogCollection(Record self) {
		return Handles.wrap(CatalogCollection.class, of(self).catalog);
	}

	public static AssetReference getAssetReference(Record self) {
		return of(self).fields.get(Model.ASSET) != null ? Handles.wrap(AssetReference.class, of(self)) : null;
	}

	public static Fields getFields1(Record self) {
		return Handles.wrap(Fields.class, of(self));
	}

	/** the model keeps every change at once */
	public static void save(Record self) {
	}

	public static void finalizeNative(Record self) {
	}
}
