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

	private static Model.Catalog catalog(Layout self) {
		return self != null ? CatalogNatives.of(self.getCatalog()) : null;
	}

	/** the catalog's record (or category) fields as its settings were last saved */
	private static Map<GUID, int[]> types(Layout self) {
		Model.Catalog c = catalog(self);
		return c == null ? Model.FIELD_TYPES : isCategories(self) ? c.categoryFieldTypes : c.fieldTypes;
	}

	/** a field's names by language ID, as the runtime keeps them */
	private static JPack names(Layout self, GUID field) {
		JPack names = JPack.newRecordPack();
		Model.Catalog c = catalog(self);
		if (c == null) {
			names.putString(0, Model.FIELD_NAMES.get(field));
		} else {
			for (Map.Entry<Integer, String> name : (isCategories(self) ? c.categoryFieldNames : c.fieldNames).get(field).entrySet()) {
				names.putString(name.getKey().intValue(), name.getValue());
			}
		}
		return names;
	}

	/** the validators enabled for the field in the catalog's settings, as a field definition lists them */
	private static JPack validators(Layout self, GUID field) {
		JPack validators = JPack.newListPack(), saved = CatalogNatives.savedField(catalog(self), isCategories(self), field);
		JPack list = saved != null && saved.hasItem(JPack.buildKey("Vali")) ? saved.getPackage(JPack.buildKey("Vali")) : JPack.newListPack();
		for (int i = 0; i < list.countItems(); i++) {
			JPack v = list.getPackageAt(i);
			if (v.hasItem(JPack.buildKey("Enab")) && v.getInt(JPack.buildKey("Enab")) > 0) {
				JPack entry = JPack.newRecordPack();
				entry.putGUID(JPack.buildKey("GUID"), v.getGUID(JPack.buildKey("VUID")));
				entry.putInt(JPack.buildKey("Enbl"), 1);
				if (v.hasItem(JPack.buildKey("Conf"))) {
					entry.putPackage(JPack.buildKey("VlCn"), v.getPackage(JPack.buildKey("Conf")));
				}
				validators.putPackageAt(entry);
			}
		}
		return validators;
	}

	/** sorted by every field but a binary one, strings also by content */
	static int indexKind(int type) {
		return type == Cumulus.FieldTypeBinary ? Cumulus.IndexKindNotIndexed : type == Cumulus.FieldTypeString ? Cumulus.IndexKindSortContentIndexed : Cumulus.IndexKindSortIndexed;
	}

	public static boolean hasFieldDefinition1(Layout self, GUID field) {
		return types(self).containsKey(field);
	}

	public static GUID[] getFieldUIDs1(Layout self, boolean includeHidden) {
		return types(self).keySet().toArray(new GUID[0]);
	}

	/** the fields that are mandatory (flag 512) or have a validator */
	public static GUID[] getFieldUIDsWithValidators1(Layout self) {
		List<GUID> fields = new ArrayList<GUID>();
		for (Map.Entry<GUID, int[]> field : types(self).entrySet()) {
			if ((field.getValue()[2] & 512) != 0 || validators(self, field.getKey()).countItems() > 0) {
				fields.add(field.getKey());
			}
		}
		return fields.toArray(new GUID[0]);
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
			JPack saved = CatalogNatives.savedField(catalog(self), categories, field);
			core.putInt(key("FIELD_PROP_KEY_INDEX_TYPE_FLAGS"), saved != null && saved.hasItem(JPack.buildKey("Indx")) ? saved.getInt(JPack.buildKey("Indx")) : indexKind(type[0]));
			core.putString(key("FIELD_PROP_KEY_FIELD_TABLE_NAME"), categories ? "Categories" : "AssetRecords");
			core.putPackage(key("FIELD_PROP_KEY_FIELD_NAMES"), names);
			JPack additional = additionalProperties(type);
			additional.putPackage(JPack.buildKey("VlCn"), validators(self, field));
			if (saved != null && saved.hasItem(JPack.buildKey("IniV"))) {
				additional.putString(1716082284, saved.getString(JPack.buildKey("IniV")));
			}
			core.putPackage(key("FIELD_PROP_KEY_ADDITIONAL_PROPS"), additional);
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

	/** the value interpretation and the flags (1: users may edit the field, 512: mandatory) */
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
