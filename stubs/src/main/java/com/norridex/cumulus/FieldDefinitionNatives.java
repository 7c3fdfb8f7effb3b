/*
 * Stand-in for the natives of FieldDefinition in the client's runtime (see standin.NativesAgent):
 * the definitions of the model's fields belong to the host's one session; the values of a
 * string enum field are those of its layout's catalog.
 */
package com.norridex.cumulus;

import java.util.Set;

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

	/** the catalog of the definition's layout, or null */
	public static Model.Catalog catalog(FieldDefinition self) {
		Layout layout = (Layout) Handles.of(self);
		return layout != null ? CatalogNatives.of(layout.getCatalog()) : null;
	}

	public static int[] getStringEnumIDs1(FieldDefinition self, int languageID) {
		Set<Integer> values = StringEnumFieldValueNatives.values(catalog(self), self.getFieldUID()).keySet();
		int[] ids = new int[values.size()];
		int i = 0;
		for (Integer id : values) {
			ids[i++] = id.intValue();
		}
		return ids;
	}

	public static String getStringEnumName1(FieldDefinition self, int enumID, int languageID) {
		return StringEnumFieldValueNatives.name(catalog(self), self.getFieldUID(), enumID);
	}

	public static void finalizeNative1(FieldDefinition self) {
	}
}
