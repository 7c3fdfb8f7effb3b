/*
 * Wraps the record pack of one linked field: the module and field it points to, each by GUID and
 * name, plus a categories target and an active flag. The static readers pull the two GUIDs from a
 * raw pack without building a wrapper, returning null when absent or unreadable. createKey joins
 * the module and field GUID strings with a colon into one lookup key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

public class CatalogLinkedField extends BaseManager {

	private static final int KEY_MODULE_NAME = JPack.buildKey("MNam");
	private static final int KEY_MODULE_GUID = JPack.buildKey("fCls");
	private static final int KEY_FIELD_NAME = JPack.buildKey("FNam");
	private static final int KEY_FIELD_GUID = JPack.buildKey("fFid");
	private static final int KEY_CATEGORIES_TARGET = JPack.buildKey("fCtT");
	private static final int KEY_ACTIVE = JPack.buildKey("fAct");

	protected CatalogLinkedField(JPack coreData, Saver saver) {
		super(coreData, saver);
	}

	public GUID getModuleGUID() {
		return getOption(KEY_MODULE_GUID, (GUID) null);
	}

	void setModuleGUID(GUID guid) {
		setOption(KEY_MODULE_GUID, guid);
	}

	public GUID getFieldGUID() {
		return getOption(KEY_FIELD_GUID, (GUID) null);
	}

	void setFieldGUID(GUID guid) {
		setOption(KEY_FIELD_GUID, guid);
	}

	public String getModuleName() {
		return getOption(KEY_MODULE_NAME, (String) null);
	}

	void setModuleName(String value) {
		setOption(KEY_MODULE_NAME, value);
	}

	public String getFieldName() {
		return getOption(KEY_FIELD_NAME, (String) null);
	}

	void setFieldName(String value) {
		setOption(KEY_FIELD_NAME, value);
	}

	public String getCategoriesTarget() {
		return getOption(KEY_CATEGORIES_TARGET, (String) null);
	}

	public void setCategoriesTarget(String value) {
		setOption(KEY_CATEGORIES_TARGET, value);
	}

	public boolean isActive() {
		// A link without the active option counts as active.
		return getOption(KEY_ACTIVE, true);
	}

	public void setActive(boolean value) {
		setOption(KEY_ACTIVE, value);
	}

	static GUID readModuleUID(JPack core) {
		try {
			if (!core.hasItem(KEY_MODULE_GUID))
				return null;
			return core.getGUID(KEY_MODULE_GUID);
		} catch (JPack.NoSuchElementException ex) {
			return null;
		}
	}

	static GUID readFieldUID(JPack core) {
		try {
			if (!core.hasItem(KEY_FIELD_GUID))
				return null;
			return core.getGUID(KEY_FIELD_GUID);
		} catch (JPack.NoSuchElementException ex) {
			return null;
		}
	}

	// key of a linked field: "<moduleGuid>:<fieldGuid>"
	static String createKey(String moduleGuid, String fieldGuid) {
		// Example: module "A" and field "B" give the key "A:B".
		return new StringBuffer().append(moduleGuid).append(":").append(
				fieldGuid).toString();
	}
}
