/*
 * Stand-in for the natives of FieldDefinition in the client's runtime (see standin.NativesAgent):
 * the definitions of the model's fields belong to the host's one session; the values of a
 * string enum field are those of standin.Model.STRING_ENUMS.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.StringEnumFieldValueNatives;

import standin.Handles;
import standin.Model;

public class FieldDefinitionNatives {
	public static CumulusSession getCumulusSession1(FieldDefinition self) {
		return CumulusSessionNatives.session();
	}

	public static Layout getLayout1(FieldDefinition self) {
		return (Layout) Handles.of(self);
	}

	public static int[] getStringEnumIDs1(FieldDefinition self, int languageID) {
		String[] values = Model.STRING_ENUMS.get(self.getFieldUID());
		int[] ids = new int[values != null ? values.length : 0];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i + 1;
		}
		return ids;
	}

	public static String getStringEnumName1(FieldDefinition self, int enumID, int languageID) {
		return StringEnumFieldValueNatives.name(self.getFieldUID(), enumID);
	}

	public static void finalizeNative1(FieldDefinition self) {
	}
}
