/*
 * Stand-in for the natives of FieldDefinition in the client's runtime (see standin.NativesAgent):
 * the definitions of the model's fields belong to the host's one session.
 */
package com.norridex.cumulus;

import standin.Model;

public class FieldDefinitionNatives {
	public static CumulusSession getCumulusSession1(FieldDefinition self) {
		return CumulusSessionNatives.session();
	}

	public static Layout getLayout1(FieldDefinition self) {
		return Model.catalogs.isEmpty() ? null : LayoutNatives.wrap(Model.catalogs.get(0));
	}

	/** the model's fields are no enum fields */
	public static int[] getStringEnumIDs1(FieldDefinition self, int languageID) {
		return new int[0];
	}

	public static void finalizeNative1(FieldDefinition self) {
	}
}
