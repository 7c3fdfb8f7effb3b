/*
 * Stand-in for the natives of ui.RecordCollection in the client's runtime (see
 * standin.NativesAgent): the records of a collection of the model, or of a window's selection.
 */
package com.norridex.cumulus.ui;

import standin.Handles;
import standin.Model;

public class RecordCollectionNatives {
	static RecordCollection wrap(Model.Collection c) {
		return c != null ? Handles.wrap(RecordCollection.class, c) : null;
	}

	private static Model.Collection of(RecordCollection self) {
		return (Model.Collection) Handles.of(self);
	}

	public static int countRecords(RecordCollection self) {
		return of(self).records.size();
	}

	/** the records selected in the window that shows the collection, in their order */
	public static RecordCollection getSelectedRecords(RecordCollection self) {
		for (Model.Window w : Model.windows) {
			if (w.collection == of(self)) {
				Model.Collection selection = new Model.Collection(w.catalog);
				selection.records.clear();
				for (Model.Record r : w.records) {
					if (w.selection.contains(r)) {
						selection.records.add(r);
					}
				}
				return wrap(selection);
			}
		}
		return null;
	}

	public static void finalizeNative(RecordCollection self) {
	}
}
