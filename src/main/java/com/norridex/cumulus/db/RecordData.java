package com.norridex.cumulus.db;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The values of some fields of one record, as the runtime reports them for
 * MultiItemCollection.getItemFieldValues: the catalog ID, the record ID and a list of entries,
 * each with the field UID and its value (a date as milliseconds under its own key).
 */
public class RecordData {
	private static final int KEY_CATALOG_ID = JPack.buildKey("CtID");
	private static final int KEY_RECORD_ID = JPack.buildKey("RcID");
	private static final int KEY_VALUES = JPack.buildKey("Flds");
	private static final int KEY_FIELD_UID = JPack.buildKey("FUID");
	private static final int KEY_VALUE = JPack.buildKey("Valu");
	private static final int KEY_DATE = JPack.buildKey("Date");

	private int catalogID;
	private int recordID;
	private Map<GUID, Object> values = new HashMap<GUID, Object>();

	public RecordData(JPack data) {
		catalogID = data.getInt(KEY_CATALOG_ID);
		recordID = data.getInt(KEY_RECORD_ID);
		if (data.hasItem(KEY_VALUES)) {
			for (Iterator iterator = data.getPackage(KEY_VALUES).getListItemsIterator(); iterator.hasNext();) {
				JPack entry = (JPack) iterator.next();
				values.put(entry.getGUID(KEY_FIELD_UID), entry.hasItem(KEY_DATE) ? new Date(entry.getLong(KEY_DATE)) : value(entry));
			}
		}
	}

	private static Object value(JPack entry) {
		if (!entry.hasItem(KEY_VALUE)) {
			return null;
		}
		int type = entry.getItemType(KEY_VALUE);
		if (type == JPack.buildKey("Text")) {
			return entry.getString(KEY_VALUE);
		} else if (type == JPack.buildKey("Wide")) {
			return Long.valueOf(entry.getLong(KEY_VALUE));
		} else if (type == JPack.buildKey("Doub")) {
			return Double.valueOf(entry.getDouble(KEY_VALUE));
		} else if (type == JPack.buildKey("Bool")) {
			return Boolean.valueOf(entry.getBoolean(KEY_VALUE));
		}
		return Integer.valueOf(entry.getInt(KEY_VALUE));
	}

	public int getCatalogID() {
		return catalogID;
	}

	public int getRecordID() {
		return recordID;
	}

	/**
	 * @return the value of the field, or null when the record has none or it was not asked for
	 */
	public Object getFieldValue(GUID fieldUID) {
		return values.get(fieldUID);
	}
}
