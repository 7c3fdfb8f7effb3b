/*
 * Gives typed, read-only access to the runtime data that a field-value-changed trigger condition
 * receives as a JPack: catalog, table, old and new record packs, record or category identity,
 * field type, and which fields changed. Each getter reads one key through the inherited getOption.
 * It passes a default of -1 for IDs, 0 for the field type and null for names and packs. The table
 * name alone decides whether the change concerns a record or a category. Field names are wrapped
 * lazily in a nested LanguageWrapper.
 */
package com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.Collections;
import java.util.Set;

public class FieldValueChangedConditionRuntimeData extends RecordPackWrapper {

	/**
	 * Keys are built from four-character tags and must match the tags under which the pack was
	 * written for a getter to find its value.
	 */
	private static final int KEY_TRIGGER_RUNTIME_CATALOG_NAME = JPack.buildKey("Ctlg");
	private static final int KEY_TRIGGER_RUNTIME_CATALOG_ID = JPack.buildKey("CtgI");
	private static final int KEY_TRIGGER_RUNTIME_TABLE_NAME = JPack.buildKey("Tabl");
	private static final int KEY_TRIGGER_RUNTIME_OLD_RECORD = JPack.buildKey("oRec");
	private static final int KEY_TRIGGER_RUNTIME_NEW_RECORD = JPack.buildKey("nRec");
	private static final int KEY_TRIGGER_RUNTIME_RECORD_ID = JPack.buildKey("rcID");
	private static final int KEY_TRIGGER_RUNTIME_RECORD_NAME = JPack.buildKey("RNam");
	private static final int KEY_TRIGGER_RUNTIME_CATEGORY_ID = JPack.buildKey("ctID");
	private static final int KEY_TRIGGER_RUNTIME_CATEGORY_NAME = JPack.buildKey("CNam");
	private static final int KEY_TRIGGER_RUNTIME_FIELD_TYPE = JPack.buildKey("FTyp");
	private static final int KEY_TRIGGER_RUNTIME_FIELD_NAMES = JPack.buildKey("FNam");
	private static final int KEY_TRIGGER_RUNTIME_CHANGED_FIELD_UIDS = JPack.buildKey("CUID");
	private static final int KEY_TRIGGER_RUNTIME_CHANGED_FIELD_SHORT_IDS = JPack.buildKey("sUID");
	private static final String CATEGORIES_TABLE_NAME = "Categories";


	public FieldValueChangedConditionRuntimeData(JPack pIRuntimeData) {
		super(pIRuntimeData);
	}

	public String getCatalogName() {
		return getOption(KEY_TRIGGER_RUNTIME_CATALOG_NAME, (String)null);
	}

	public int getCatalogID() {
		return getOption(KEY_TRIGGER_RUNTIME_CATALOG_ID, -1);
	}

	private String getTableName() {
		return getOption(KEY_TRIGGER_RUNTIME_TABLE_NAME, (String)null);
	}

	public JPack getOldRecordData() {
		return getOption(KEY_TRIGGER_RUNTIME_OLD_RECORD, (JPack)null);
	}

	public JPack getNewRecordData() {
		return getOption(KEY_TRIGGER_RUNTIME_NEW_RECORD, (JPack)null);
	}

	/**
	 * True whenever the table name is not exactly Categories, including when the name is missing,
	 * so isRecordRelated and isCategoryRelated always return opposite results.
	 */
	public boolean isRecordRelated() {
		return !CATEGORIES_TABLE_NAME.equals(getTableName());
	}

	public boolean isCategoryRelated() {
		return CATEGORIES_TABLE_NAME.equals(getTableName());
	}

	public int getRecordID() {
		return getOption(KEY_TRIGGER_RUNTIME_RECORD_ID, -1);
	}

	public String getRecordName() {
		return getOption(KEY_TRIGGER_RUNTIME_RECORD_NAME, (String)null);
	}

	public int getCategoryID() {
		return getOption(KEY_TRIGGER_RUNTIME_CATEGORY_ID, -1);
	}

	public String getCategoryName() {
		return getOption(KEY_TRIGGER_RUNTIME_CATEGORY_NAME, (String)null);
	}

	public int getFieldType() {
		return getOption(KEY_TRIGGER_RUNTIME_FIELD_TYPE, 0);
	}

	/**
	 * Returns an immutable empty set when the key is absent, so callers need no null check.
	 */
	public Set<GUID> getModifiedFieldUIDs() {
		if (coreData.hasItem(KEY_TRIGGER_RUNTIME_CHANGED_FIELD_UIDS)) {
			return CollectionUtilities.toSet(coreData.getGUIDArray(KEY_TRIGGER_RUNTIME_CHANGED_FIELD_UIDS));
		} else {
			return Collections.emptySet();
		}
	}

	public Set<Integer> getModifiedFieldShortIDs() {
		if (coreData.hasItem(KEY_TRIGGER_RUNTIME_CHANGED_FIELD_SHORT_IDS)) {
			return CollectionUtilities.toSet(coreData.getIntArray(KEY_TRIGGER_RUNTIME_CHANGED_FIELD_SHORT_IDS));
		} else {
			return Collections.emptySet();
		}
	}

	/**
	 * First looks for a wrapper already passed to register under this key. Otherwise it builds one
	 * from the nested package, using a new empty record pack when that package is missing or null,
	 * so the result is never null.
	 */
	public LanguageWrapper getFieldNames() {
		LanguageWrapper languageWrapper = (LanguageWrapper)getPackWrapper(KEY_TRIGGER_RUNTIME_FIELD_NAMES);
		if (languageWrapper == null) {
			JPack core = null;

			try {
				core = coreData.getPackage(KEY_TRIGGER_RUNTIME_FIELD_NAMES);
			} catch (JPack.NoSuchElementException e) {
				// we'll just have to tolerate the missing data ...
			}

			if (core == null) {
				core = JPack.newRecordPack();
			}

			languageWrapper = new LanguageWrapper(core);
			register(KEY_TRIGGER_RUNTIME_FIELD_NAMES, languageWrapper);
		}
		return languageWrapper;
	}



	public static class LanguageWrapper extends RecordPackWrapper {

		private LanguageWrapper(JPack coreData) {
			super(coreData);
		}

		/**
		 * Reads the name stored under the language number and falls back to the entry under 0;
		 * e.g. language 3 with no entry returns the key-0 name, or null if that is missing too.
		 */
		public String getName(int language) {
			String lang = getOption(language, (String)null);
			if (lang == null) {
				lang = getOption(0, (String)null);
			}
			return lang;
		}
	}

}
