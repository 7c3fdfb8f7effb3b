/*
 * Stand-in for the natives of Item in the client's runtime (see standin.NativesAgent): the
 * field values of a record of the model.
 */
package com.norridex.cumulus;

import java.util.Date;

import com.norridex.cumulus.exceptions.FieldNotFoundException;

import standin.Handles;
import standin.Model;

public class ItemNatives {
	public static Item wrap(Model.Record r) {
		if (r instanceof Model.Category) {
			return CategoryItemNatives.wrap((Model.Category) r);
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
		return ItemCollectionNatives.wrap(of(self).catalog);
	}

	public static CumulusSession getCumulusSession1(Item self) {
		return CumulusSessionNatives.session();
	}

	public static int getID1(Item self) {
		return of(self).id;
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

	public static void setAssetReferenceValue1(Item self, GUID field, com.norridex.cumulus.fieldvalue.AssetReference value) {
		of(self).fields.put(field, ((Model.Record) Handles.of(value)).fields.get(Model.ASSET));
	}

	/** the record's asset fields read anew from the file its reference names */
	public static void updateAssetReference1(Item self, String assetHandlingSet) {
		Model.Record r = of(self);
		java.io.File f = new java.io.File((String) r.fields.get(Model.ASSET));
		if (f.isFile()) {
			r.fields.put(Model.ASSET_NAME, f.getName());
			r.fields.put(Model.FOLDER, f.getParentFile().getName());
			r.fields.put(Model.SIZE, Long.valueOf(f.length()));
			r.fields.put(Model.MODIFIED, new Date(f.lastModified()));
		}
	}

	public static void finalizeNative1(Item self) {
	}
}
