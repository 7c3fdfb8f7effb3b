/*
 * Stand-in for the natives of StringEnumFieldValue in the client's runtime (see
 * standin.NativesAgent): a value of a string enum field of standin.Model (STRING_ENUMS names the
 * values; a record keeps the chosen enum ID as an Integer).
 */
package com.norridex.cumulus.fieldvalue;

import java.util.ArrayList;
import java.util.List;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;

import standin.Handles;
import standin.Model;

public class StringEnumFieldValueNatives {
	/** the field and the IDs chosen (at most one unless the field holds several) */
	public static class Value {
		public final GUID field;
		public final List<Integer> ids = new ArrayList<Integer>();

		public Value(GUID field) {
			this.field = field;
		}
	}

	public static String name(GUID field, int enumID) {
		String[] values = Model.STRING_ENUMS.get(field);
		if (values == null || enumID < 1 || enumID > values.length) {
			throw new InvalidArgumentException("no string enum value " + enumID + " in field " + field);
		}
		return values[enumID - 1];
	}

	public static StringEnumFieldValue wrap(Value value) {
		return Handles.wrap(StringEnumFieldValue.class, value);
	}

	static Value of(StringEnumFieldValue self) {
		return (Value) Handles.of(self);
	}

	public static void initNative1(StringEnumFieldValue self, FieldDefinition field) {
		Handles.bind(self, new Value(field.getFieldUID()));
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
			s.append(s.length() > 0 ? ", " : "").append(name(of(self).field, id.intValue()));
		}
		return s.toString();
	}

	public static String getDisplayString2(StringEnumFieldValue self, int languageID) {
		return getDisplayString1(self);
	}

	public static void setFromDisplayString1(StringEnumFieldValue self, String value) {
		String[] values = Model.STRING_ENUMS.get(of(self).field);
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i].equals(value)) {
				setID1(self, i + 1);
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
		name(of(self).field, enumID);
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
			name(of(self).field, id);
			of(self).ids.add(Integer.valueOf(id));
		}
	}

	public static void finalizeNative1(StringEnumFieldValue self) {
	}
}
