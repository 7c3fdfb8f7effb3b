/*
 * Stand-in for the natives of Item in the client's runtime (see standin.NativesAgent): the
 * field values of a record of the model.
 */
package com.norridex.cumulus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import com.norridex.cumulus.exceptions.FieldNotFoundException;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValueNatives;
import com.norridex.cumulus.prefs.AssetHandlingSet;

import standin.Handles;
import standin.Model;

public class ItemNatives {
	public static Item wrap(Model.Record r) {
		if (r != null && r.category) {
			return Handles.wrap(CategoryItem.class, r, Integer.valueOf(r.catalog.id), Integer.valueOf(r.id));
		}
		return r != null ? Handles.wrap(RecordItem.class, r, Integer.valueOf(r.catalog.id), Integer.valueOf(r.id)) : null;
	}

	static Model.Record of(Item self) {
		return (Model.Record) Handles.of(self);
	}

	private static Object value(Item self, GUID field) {
		Object value = of(self).fields.get(field);
		if (value == null) {
			throw new FieldNotFoundException("no value in field " + field);
		}
		return value;
	}

	public static ItemCollection getItemCollection1(Item self) {
		Model.Record r = of(self);
		return r.category ? ItemCollectionNatives.wrapCategories(r.catalog) : ItemCollectionNatives.wrap(r.catalog);
	}

	public static CumulusSession getCumulusSession1(Item self) {
		return CumulusSessionNatives.session();
	}

	public static int getID1(Item self) {
		return of(self).id;
	}

	/** the model's catalogs have no usage history field, so there is nothing to log into */
	public static void logUsage1(Item self, int usage, String additionalInformation) {
	}

	/** the model keeps every change at once */
	public static void save1(Item self) {
	}

	public static void deleteItem1(Item self, boolean deleteAsset, boolean deleteContainedItems) {
		Model.Record r = of(self);
		r.catalog.records.remove(r);
		for (Model.Window w : Model.windows) {
			w.records.remove(r);
			w.selection.remove(r);
		}
	}

	public static boolean hasValue1(Item self, GUID field) {
		return of(self).fields.get(field) != null;
	}

	public static void clearValue1(Item self, GUID field) {
		of(self).fields.remove(field);
	}

	public static boolean getBooleanValue1(Item self, GUID field) {
		return ((Boolean) value(self, field)).booleanValue();
	}

	public static Date getDateValue1(Item self, GUID field) {
		return (Date) value(self, field);
	}

	public static int getIntValue1(Item self, GUID field) {
		return ((Number) value(self, field)).intValue();
	}

	public static long getLongValue1(Item self, GUID field) {
		return ((Number) value(self, field)).longValue();
	}

	public static double getDoubleValue1(Item self, GUID field) {
		return ((Number) value(self, field)).doubleValue();
	}

	public static String getStringValue1(Item self, GUID field) {
		return value(self, field).toString();
	}

	/** a string enum field keeps the ID of its value */
	public static StringEnumFieldValue getStringEnumValue1(Item self, GUID field) {
		StringEnumFieldValueNatives.Value value = new StringEnumFieldValueNatives.Value(field);
		if (of(self).fields.get(field) != null) {
			value.ids.add((Integer) of(self).fields.get(field));
		}
		return StringEnumFieldValueNatives.wrap(value);
	}

	public static void setStringEnumValue1(Item self, GUID field, StringEnumFieldValue value) {
		int id = value.getID();
		if (id < 0) {
			of(self).fields.remove(field);
		} else {
			of(self).fields.put(field, Integer.valueOf(id));
		}
	}

	public static void setBooleanValue1(Item self, GUID field, boolean value) {
		of(self).fields.put(field, Boolean.valueOf(value));
	}

	public static void setDateValue1(Item self, GUID field, Date value) {
		of(self).fields.put(field, value);
	}

	public static void setIntValue1(Item self, GUID field, int value) {
		of(self).fields.put(field, Integer.valueOf(value));
	}

	public static void setLongValue1(Item self, GUID field, long value) {
		of(self).fields.put(field, Long.valueOf(value));
	}

	public static void setDoubleValue1(Item self, GUID field, double value) {
		of(self).fields.put(field, Double.valueOf(value));
	}

	public static void setStringValue1(Item self, GUID field, String value) {
		of(self).fields.put(field, value);
	}

	public static com.norridex.cumulus.fieldvalue.AssetReference getAssetReferenceValue1(Item self, GUID field) {
		value(self, field);
		return com.norridex.cumulus.fieldvalue.AssetReferenceNatives.wrap(of(self));
	}

	/**
	 * Writes the record's values of the fields (all its fields when none are given) into the
	 * metadata file beside its asset (the asset's path + ".xml"), as an asset handling set that
	 * writes metadata to assets asks; a set that never writes leaves the asset alone. The
	 * stand-in has no format modules, so nothing is embedded into the asset itself: the file
	 * holds the values by field name as a properties list (XML).
	 */
	public static void updateAsset1(Item self, String assetHandlingSet, GUID[] fieldsToUpdate) {
		Model.Record r = of(self);
		AssetHandlingSet set = CumulusSessionNatives.session().getPreferences().getAssetHandlingSet(assetHandlingSet);
		if (set == null || set.getWriteMDToAssets() == 0 || r.fields.get(Model.ASSET) == null) {
			return;
		}
		Properties values = new Properties();
		for (GUID field : fieldsToUpdate != null ? Arrays.asList(fieldsToUpdate) : r.fields.keySet()) {
			Map<Integer, String> names = r.catalog.fieldNames.get(field);
			if (names != null && r.fields.get(field) != null) {
				values.setProperty(names.get(Integer.valueOf(0)), String.valueOf(r.fields.get(field)));
			}
		}
		try {
			OutputStream out = new FileOutputStream(r.fields.get(Model.ASSET) + ".xml");
			try {
				values.storeToXML(out, null, "UTF-8");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void finalizeNative1(Item self) {
	}
}
