/*
 * Stand-in for the natives of Layout in the client's runtime (see standin.NativesAgent): the
 * fields of the model's records.
 */
package com.norridex.cumulus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.norridex.cumulus.utils.JPack;

import standin.Handles;
import standin.Model;

public class LayoutNatives {
	public static Layout wrap(Model.Catalog c) {
		return Handles.wrap(Layout.class, c, CatalogNatives.wrap(c), "AssetRecords");
	}

	public static boolean hasFieldDefinition1(Layout self, GUID field) {
		return Model.FIELD_TYPES.containsKey(field);
	}

	public static GUID[] getFieldUIDs1(Layout self, boolean includeHidden) {
		return Model.FIELD_TYPES.keySet().toArray(new GUID[0]);
	}

	public static GUID[] getFieldUIDsWithValidators1(Layout self) {
		return new GUID[0];
	}

	/** a field's short ID is its place among the model's fields, from 1 */
	public static GUID findFieldUID1(Layout self, int shortID) {
		List<GUID> fields = new ArrayList<GUID>(Model.FIELD_TYPES.keySet());
		return shortID > 0 && shortID <= fields.size() ? fields.get(shortID - 1) : null;
	}

	/** A field definition as the runtime hands it over: its core data in a pack. */
	public static FieldDefinition getFieldDefinition1(Layout self, GUID field) {
		int[] type = Model.FIELD_TYPES.get(field);
		if (type == null) {
			return null;
		}
		try {
			JPack core = JPack.newRecordPack(), names = JPack.newRecordPack();
			names.putString(0, Model.FIELD_NAMES.get(field));
			core.putGUID(key("FIELD_PROP_KEY_GLOB_FIELD_ID"), field);
			core.putInt(key("FIELD_PROP_KEY_FIELD_ID"), new ArrayList<GUID>(Model.FIELD_TYPES.keySet()).indexOf(field) + 1);
			core.putInt(key("FIELD_PROP_KEY_FIELD_TYPE"), type[0]);
			core.putString(key("FIELD_PROP_KEY_FIELD_TABLE_NAME"), "AssetRecords");
			core.putPackage(key("FIELD_PROP_KEY_FIELD_NAMES"), names);
			Constructor<FieldDefinition> c = FieldDefinition.class.getDeclaredConstructor(long.class, JPack.class);
			c.setAccessible(true);
			return c.newInstance(Long.valueOf(0), core);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int key(String name) throws Exception {
		Field f = FieldDefinition.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	public static void finalizeNative1(Layout self) {
	}
}
