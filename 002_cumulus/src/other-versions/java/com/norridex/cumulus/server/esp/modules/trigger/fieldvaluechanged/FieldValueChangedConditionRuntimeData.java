/*
 * Reads the runtime data of a field-value-changed trigger condition from a wrapped JPack using
 * fixed integer keys. Absent keys yield null for strings and packs, -1 for IDs and 0 for the field
 * type. Whether the change concerns a category or a record is decided from the stored table name.
 * Field names live in a nested pack that is wrapped once as LanguageWrapper and registered so
 * later calls can reuse it.
 */
package com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class FieldValueChangedConditionRuntimeData extends RecordPackWrapper {

	private static final int KEY_TRIGGER_RUNTIME_CATALOG_NAME = JPack.buildKey("Ctlg");
	private static final int KEY_TRIGGER_RUNTIME_TABLE_NAME = JPack.buildKey("Tabl");
	private static final int KEY_TRIGGER_RUNTIME_OLD_RECORD = JPack.buildKey("oRec");
	private static final int KEY_TRIGGER_RUNTIME_NEW_RECORD = JPack.buildKey("nRec");
	private static final int KEY_TRIGGER_RUNTIME_RECORD_ID = JPack.buildKey("rcID");
	private static final int KEY_TRIGGER_RUNTIME_RECORD_NAME = JPack.buildKey("RNam");
	private static final int KEY_TRIGGER_RUNTIME_CATEGORY_ID = JPack.buildKey("ctID");
	private static final int KEY_TRIGGER_RUNTIME_CATEGORY_NAME = JPack.buildKey("CNam");
	private static final int KEY_TRIGGER_RUNTIME_FIELD_TYPE = JPack.buildKey("FTyp");
	private static final int KEY_TRIGGER_RUNTIME_FIELD_NAMES = JPack.buildKey("FNam");
	
	private static final String CATEGORIES_TABLE_NAME = "Categories";
	
	public FieldValueChangedConditionRuntimeData(JPack pIRuntimeData) {
		super(pIRuntimeData);
	}

	public String getCatalogName() {
		return getOption(KEY_TRIGGER_RUNTIME_CATALOG_NAME, (String)null);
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
	
	public boolean isRecordRelated() {
		// Also true when no table name is stored, because "Categories".equals(null) is false; a
		// null table counts as record-related.
		return !CATEGORIES_TABLE_NAME.equals(getTableName());
	}

	/**
	 * Exact complement of isRecordRelated, so exactly one of the two is true for any table name.
	 */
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
	
	public LanguageWrapper getFieldNames() {
		// Looks up a wrapper previously registered under the field-names key; the cast assumes
		// that only a LanguageWrapper is ever registered there.
		LanguageWrapper pBWNamePack = (LanguageWrapper)getPackWrapper(KEY_TRIGGER_RUNTIME_FIELD_NAMES);
		
		if (pBWNamePack == null) {
			JPack coreNamePack = null;
			try {
				// coreData is the inherited wrapped pack; a missing key throws
				// NoSuchElementException, which is caught and leaves the value null.
				coreNamePack = coreData.getPackage(KEY_TRIGGER_RUNTIME_FIELD_NAMES);
			}
			catch(JPack.NoSuchElementException e) {
				// it's already null
			}
			
			if (coreNamePack == null) {
				// An empty record pack means callers always receive a non-null wrapper, whose
				// getName then returns null.
				coreNamePack = JPack.newRecordPack();
			}
			pBWNamePack = new LanguageWrapper(coreNamePack);
			// Registered under the same key queried at the top, so the built wrapper can be found
			// again instead of rebuilt.
			register(KEY_TRIGGER_RUNTIME_FIELD_NAMES, pBWNamePack);
		}
		return pBWNamePack;
	}
	
	public static class LanguageWrapper extends RecordPackWrapper {

		/**
		 * Private, so instances come only from getFieldNames.
		 */
		private LanguageWrapper(JPack coreData) {
			super(coreData);
		}
		
		/**
		 * The language number is used directly as the pack key. For example, getName(3) with only
		 * key 0 present returns the key-0 name, and it returns null when neither key exists.
		 */
		public String getName(int language) {
			String name = null;
			name = getOption(language, (String)null);
			if (name == null) {
				// fall back to the name stored under language 0
				name = getOption(0, (String)null);
			}
			return name;
		}
	}
}
