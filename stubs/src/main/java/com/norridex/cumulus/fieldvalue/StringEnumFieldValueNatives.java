/*
 * Stand-in for the natives of StringEnumFieldValue in the client's runtime (see
 * standin.NativesAgent): a value of a string enum field of a catalog of standin.Model (the
 * catalog names the values by enum ID; a record keeps the chosen enum ID as an Integer).
 */
package com.norridex.cumulus.fieldvalue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldDefinitionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

import standin.Handles;
import standin.Model;

public class StringEnumFieldValueNatives {
	/** the catalog, the field and the IDs chosen (at most one unless the field holds several) */
	public static class Value {
		public final Model.Catalog catalog;
		public final GUID field;
		public final List<Integer> ids = new ArrayList<Integer>();

		public Value(Model.Catalog catalog, GUID field) {
			this.catalog = catalog;
			this.field = field;
		}
	}

	/** the values of the catalog's string enum field by enum ID; none without a catalog */
	public static Map<Integer, String> values(Model.Catalog catalog, GUID field) {
		Map<Integer, String> values = catalog != null ? catalog.enums.get(field) : null;
		return values != null ? values : new HashMap<Integer, String>();
	}

	public static String name(Model.Catalog catalog, GUID field, int enumID) {
		String name = values(catalog, field).get(Integer.valueOf(enumID));
		if (name == null) {
			throw new InvalidArgumentException("no string enum value " + enumID + " in field " + field);
		}
		return name;
	}

	public static StringEnumFieldValue wrap(Value value) {
		return Handles.wrap(StringEnumFieldValue.class, value);
	}

	static Value of(StringEnumFieldValue self) {
		return (Value) Handles.of(self);
	}

	public static void initNative1(StringEnumFieldValue self, FieldDefinition field) {
		Handles.bind(self, new Value(FieldDefinitionNatives.catalog(field), field.getFieldUID()));
	}

	public static boolean hasValue1(StringEnumFieldValue self) {
		return !of(self).ids.isEmpty();
	}

	public static void clearValue1(StringEnumFieldValue self) {
		of(self).ids.clear();
	}

	public static String getDisplayString1(StringEnumFieldValue self) {
		StringBuilder s = new StringBuilder();
		for (Integer id : of(self).ids) {
			s.append(s.length() > 0 ? ", " : "").append(name(of(self).catalog, of(self).field, id.intValue()));
		}
		return s.toString();
	}

	public static String getDisplayString2(StringEnumFieldValue self, int languageID) {
		return getDisplayString1(self);
	}

	public static void setFromDisplayString1(StringEnumFieldValue self, String value) {
		for (Map.Entry<Integer, String> entry : values(of(self).catalog, of(self).field).entrySet()) {
			if (entry.getValue().equals(value)) {
				setID1(self, entry.getKey().intValue());
				return;
			}
		}
		throw new InvalidArgumentException("no string enum value " + value + " in field " + of(self).field);
	}

	public static void setFromDisplayString2(StringEnumFieldValue self, int languageID, String value) {
		setFromDisplayString1(self, value);
	}

	public static boolean supportsMultipleValues1(StringEnumFieldValue self) {
		return false;
	}

	public static int getID1(StringEnumFieldValue self) {
		List<Integer> ids = of(self).ids;
		return ids.isEmpty() ? -1 : ids.get(0).intValue();
	}

	public static void setID1(StringEnumFieldValue self, int enumID) {
		name(of(self).catalog, of(self).field, enumID);
		of(self).ids.clear();
		of(self).ids.add(Integer.valueOf(enumID));
	}

	public static int[] getIDs1(StringEnumFieldValue self) {
		List<Integer> ids = of(self).ids;
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i).intValue();
		}
		return result;
	}

	public static void setIDs1(StringEnumFieldValue self, int[] ids) {
		of(self).ids.clear();
		for (int id : ids) {
			name(of(self).catalog, of(self).field, id);
			of(self).ids.add(Integer.valueOf(id));
		}
	}

	public static void finalizeNative1(StringEnumFieldValue self) {
	}
}
