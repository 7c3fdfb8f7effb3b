/*
 * Stand-in for the natives of Layout in the client's runtime (see standin.NativesAgent): the
 * fields of the model's records (or of its categories).
 */
package com.norridex.cumulus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.norridex.cumulus.utils.JPack;

import standin.Handles;
import standin.Model;

public class LayoutNatives {
	public static Layout wrap(Model.Catalog c) {
		return Handles.wrap(Layout.class, c, CatalogNatives.wrap(c), "AssetRecords");
	}

	/** the layout of the categories table (its own handle: over the catalog's category list) */
	public static Layout wrapCategories(Model.Catalog c) {
		return Handles.wrap(Layout.class, c.categories, CatalogNatives.wrap(c), "Categories");
	}

	private static boolean isCategories(Layout self) {
		return self != null && "Categories".equals(self.getTableName());
	}

	private static Map<GUID, int[]> types(Layout self) {
		return isCategories(self) ? Model.CATEGORY_FIELD_TYPES : self != null ? ((Model.Catalog) Handles.of(self)).fieldTypes : Model.FIELD_TYPES;
	}

	/** a field's names by language ID, as the runtime keeps them */
	private static JPack names(Layout self, GUID field) {
		JPack names = JPack.newRecordPack();
		if (isCategories(self)) {
			names.putString(0, Model.CATEGORY_FIELD_NAMES.get(field));
		} else if (self == null) {
			names.putString(0, Model.FIELD_NAMES.get(field));
		} else {
			for (Map.Entry<Integer, String> name : ((Model.Catalog) Handles.of(self)).fieldNames.get(field).entrySet()) {
				names.putString(name.getKey().intValue(), name.getValue());
			}
		}
		return names;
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

	/** a field's short ID is its place among the model's fields, from 1 */
	public static GUID findFieldUID1(Layout self, int shortID) {
		List<GUID> fields = new ArrayList<GUID>(types(self).keySet());
		return shortID > 0 && shortID <= fields.size() ? fields.get(shortID - 1) : null;
	}

	/** A field definition as the runtime hands it over: its core data in a pack, its handle naming its layout. */
	public static FieldDefinition getFieldDefinition1(Layout self, GUID field) {
		boolean categories = isCategories(self);
		int[] type = types(self).get(field);
		if (type == null) {
			return null;
		}
		try {
			JPack core = JPack.newRecordPack(), names = names(self, field);
			core.putGUID(key("FIELD_PROP_KEY_GLOB_FIELD_ID"), field);
			core.putInt(key("FIELD_PROP_KEY_FIELD_ID"), new ArrayList<GUID>(types(self).keySet()).indexOf(field) + 1);
			core.putInt(key("FIELD_PROP_KEY_FIELD_TYPE"), type[0]);
			// sorted by every field but a binary one, strings also by content
			core.putInt(key("FIELD_PROP_KEY_INDEX_TYPE_FLAGS"), type[0] == 5 ? 0 : type[0] == 0 ? 3 : 1);
			core.putString(key("FIELD_PROP_KEY_FIELD_TABLE_NAME"), categories ? "Categories" : "AssetRecords");
			core.putPackage(key("FIELD_PROP_KEY_FIELD_NAMES"), names);
			core.putPackage(key("FIELD_PROP_KEY_ADDITIONAL_PROPS"), additionalProperties(type));
			Constructor<FieldDefinition> c = FieldDefinition.class.getDeclaredConstructor(long.class, JPack.class);
			c.setAccessible(true);
			FieldDefinition definition = c.newInstance(Long.valueOf(0), core);
			if (self != null) {
				Handles.bind(definition, self);
			}
			return definition;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the value interpretation and the flags (bit 1: users may edit the field) */
	private static JPack additionalProperties(int[] type) {
		JPack additional = JPack.newRecordPack();
		additional.putInt(JPack.buildKey("fVlI"), type[1]);
		additional.putInt(1715891303, type.length > 2 ? type[2] : 0);
		return additional;
	}

	private static int key(String name) throws Exception {
		Field f = FieldDefinition.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	public static void finalizeNative1(Layout self) {
	}
}
