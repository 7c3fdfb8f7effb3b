/*
 * Stand-in for the natives of Layout in the client's runtime (see standin.NativesAgent): the
 * fields of the model's records.
 */
package com.norridex.cumulus;

import java.lang.reflect.Field;

import com.norridex.cumulus.utils.JPack;

import standin.Handles;
import standin.Model;

public class LayoutNatives {
	public static Layout wrap(Model.Catalog c) {
		return Handles.wrap(Layout.class, c, CatalogNatives.wrap(c), "AssetRecords");
	}

	/** the layout of a catalog's categories table */
	public static Layout wrapCategories(Model.Catalog c) {
		return Handles.wrap(Layout.class, c.categories, CatalogNatives.wrap(c), Cumulus.TABLE_NAME_CATEGORIES);
	}

	private static java.util.Map<GUID, int[]> types(Layout self) {
		return Cumulus.TABLE_NAME_CATEGORIES.equals(self.getTableName()) ? Model.CATEGORY_FIELD_TYPES : Model.FIELD_TYPES;
	}

	public static boolean hasFieldDefinition1(Layout self, GUID field) {
		return types(self).containsKey(field);
	}

	public static GUID[] getFieldUIDs1(Layout self, boolean includeHidden) {
		return types(self).keySet().toArray(new GUID[0]);
	}

	public static GUID[] getFieldUIDsWithValidators1(Layout self) {
		return new GUID[0];
	}

	/** A field definition as the runtime hands it over: its core data in a pack. */
	public static FieldDefinition getFieldDefinition1(Layout self, GUID field) {
		int[] type = types(self).get(field);
		if (type == null) {
			return null;
		}
		try {
			JPack core = JPack.newRecordPack(), names = JPack.newRecordPack();
			names.putString(0, Model.FIELD_NAMES.get(field));
			core.putGUID(key("FIELD_PROP_KEY_GLOB_FIELD_ID"), field);
			core.putInt(key("FIELD_PROP_KEY_FIELD_ID"), Model.FIELD_TYPES.keySet().size());
			core.putInt(key("FIELD_PROP_KEY_FIELD_TYPE"), type[0]);
			core.putString(key("FIELD_PROP_KEY_FIELD_TABLE_NAME"), self.getTableName());
			core.putPackage(key("FIELD_PROP_KEY_FIELD_NAMES"), names);
			core.putPackage(key("FIELD_PROP_KEY_ADDITIONAL_PROPS"), additionalProperties(field, type));
			return Handles.wrap(FieldDefinition.class, new Object[] {self, field}, core);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int key(String name) throws Exception {
		Field f = FieldDefinition.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** the value interpretation, and the editable flag on the fields users fill */
	private static JPack additionalProperties(GUID field, int[] type) throws Exception {
		Class<?> c = Class.forName(FieldDefinition.class.getName() + "$AdditionalFieldProperties");
		JPack properties = JPack.newRecordPack();
		properties.putInt(key(c, "CTL_KEY_FIELD_VALUE_INTERPRETATION"), type[1]);
		properties.putInt(key(c, "CTL_KEY_FIELD_FLAGS"), Model.READ_ONLY_FIELDS.contains(field) ? 0 : key(c, "CTL_FIELD_FLAG_EDITABLE"));
		return properties;
	}

	private static int key(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	public static void finalizeNative1(Layout self) {
	}
}
