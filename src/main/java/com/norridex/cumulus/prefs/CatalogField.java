/*
 * Wraps one catalog field's record JPack and reads or writes each field attribute under its own
 * int key, with a default used when the key is absent. Boolean attributes are packed as bits into
 * a few int options (field flags, optional flags, index kind, asset usage logging) and changed
 * through the private setValue helper. Sub-lists such as enum values, field linking lists,
 * restriction lists, validators and table columns are built lazily from nested packs and cached
 * through register/getBaseManager. Every write through the setOption overloads also marks the
 * field as modified, once per instance.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.utils.JPack;

import java.util.Arrays;

// this class is a wrapper around a JPack from the CatalogFieldList
// and offers getters and setters for the single field attributes.
public class CatalogField extends BaseManager {
	/**
	 * Each four-character tag is turned into the int key used inside the field's pack.
	 */
	private static final int KEY_GUID = JPack.buildKey("GUID");
	private static final int KEY_SHORT_ID = JPack.buildKey("ShID");
	private static final int KEY_FIELD_NAME = JPack.buildKey("FNam");
	/**
	 * Language key 0 holds the default text that getName, getDescription and the enum containers
	 * fall back to when a language has no entry.
	 */
	private static final int KEY_DEFAULT_LANGUAGE = 0;
	private static final int KEY_FIELD_TYPE = JPack.buildKey("FTyp");
	private static final int KEY_INDEX_KIND = JPack.buildKey("Indx");
	private static final int KEY_FIELD_FLAGS = JPack.buildKey("Flgs");
	private static final int KEY_OPTIONAL_FIELD_FLAGS = JPack.buildKey("OpFl");
	private static final int KEY_INITIAL_VALUE = JPack.buildKey("IniV");
	private static final int KEY_IS_MODIFIED = JPack.buildKey("ISMD");
	private static final int KEY_VALUE_INTERPRETATION = JPack.buildKey("VInt");
	private static final int KEY_STRING_ENUM_LIST_VALUES = JPack
			.buildKey("SEVl");
	private static final int KEY_STRING_ENUM_LIST_SORT = JPack.buildKey("SEVS");
    private static final int KEY_MATCHING_FIELD_LIST = JPack.buildKey("LMFL");
	private static final int KEY_ADDITIONAL_FIELD_LIST = 
                                                       JPack.buildKey("LAFL");
    private static final int KEY_IS_DELETABLE = JPack.buildKey("ISDl");	
	private static final int KEY_EDIT_RESTRICTIONS_LIST = 
														  JPack.buildKey("ERLs");
	private static final int KEY_SORTABLE_LANGUAGES = JPack.buildKey("SorL");
	private static final int KEY_DESCRIPTION = JPack.buildKey("FDes");
	private static final int KEY_TABLE_NAME = JPack.buildKey("TNam");
	private static final int KEY_MULTIPLE_LANGUAGES_FIELD_TYPE = JPack.buildKey("MLTy");
	private static final int KEY_MULTIPLE_LANGUAGES_FIELD_LANGUAGE = JPack.buildKey("MLLa");
	private static final int KEY_MULTIPLE_LANGUAGES_BASE_FIELD = JPack.buildKey("MLBa");
	private static final int KEY_ASSET_USAGE_LOGGING = JPack.buildKey("AULg");
	private static final int KEY_FIELD_VALUE_MODE = JPack.buildKey("FVMo");
	private static final int KEY_DYNAMIC_FIELD_VALUE_FORMULA = JPack.buildKey("DFFo");
	private static final int KEY_DYNAMIC_FIELD_VALUE_ERROR_MODE = JPack.buildKey("DFEM");
	private static final int KEY_FALLBACK_VALUE = JPack.buildKey("FbVa");
	private static final int KEY_READ_ONLY = JPack.buildKey("RdOn");
	private static final int KEY_SEARCHABLE = JPack.buildKey("Srch");
	private static final int KEY_VIEW_RESTRICTIONS_LIST = JPack.buildKey("VRLs");
	private static final int KEY_VALIDATORS = JPack.buildKey("Vali");
	/**
	 * The column fields of a table field (type 10).
	 */
	private static final int KEY_TABLE_FIELD_LIST = JPack.buildKey("TFLs");
	
	
	
	// these are the "index-kind" constants for a field
	private static final int SORTING_INDEX = 0x1;
	/**
	 * These index-kind values are single bits that combine in one int, so a field can have several
	 * index kinds at once.
	 */
	private static final int CONTAINS_INDEX = 0x2;
	private static final int WORD_INDEX = 0x4;
	private static final int CONTAINS_INDEX_WITHOUT_WORD_BREAKS = 0x8;
	
	// field flags
	private static final int IS_EDITABLE = 1;
	/**
	 * Each field flag is a distinct power of two stored together in the KEY_FIELD_FLAGS int.
	 */
	private static final int USE_INITIAL_VALUE = 2;
	private static final int WHEN_ADDING = 4;
	private static final int WHEN_UPDATING = 8;
	private static final int WHEN_SAVING = 16;
	private static final int ADDING_READ_ALL = 32;
	private static final int UPDATING_READ_ALL = 64;
	
	private static final int LINK_TO_ALL_FIELDS = 128;
	private static final int IS_EDIT_RESTRICTED = 256;
	private static final int IS_MANDATORY = 512;
	private static final int HIDE_FIELD_IN_CATALOG_VIEW_SORTABLE_FIELD_LIST = 1024;
	private static final int CLEAR_WHEN_UPDATING = 2048;
	private static final int IS_VISIBILITY_RESTRICTED = 4096;
	
	// optional field flags
	private static final int NAME_IS_EDITABLE = 1;
	
	/**
	 * Only tracks whether this instance has already written KEY_IS_MODIFIED, so the marker is
	 * written once per instance.
	 */
	private boolean fieldModified = false;

	/**
	 * Whether the field belongs to a record or a category field list; null for a field built
	 * without a list.
	 */
	private CatalogFieldList.FieldListMode fieldListMode;

	/**
	 * Primary-key column names; getPKValues returns the value array in the same order.
	 */
	private static final String[] keys = { "GUID" };

	/**
	 * The list holding this field; set by CatalogFieldList, null for a field built without one.
	 */
	CatalogFieldList m_fieldList;

	protected CatalogField(JPack coreData, Saver saver) {
		super(coreData, saver);
	}

	protected CatalogField(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			ChangeManager changeManager, CatalogFieldList.FieldListMode fieldListMode) {
		super(coreData, saver, path, preferences, changeManager);
		this.fieldListMode = fieldListMode;
	}

	protected static String[] getPKKeys() {
		return keys;
	}

	protected static String[] getPKValues(String guid) {
		return new String[] { guid };
	}

	/**
	 * Reads the GUID straight from a raw pack without building a CatalogField, giving null when
	 * the key is missing or cannot be read.
	 */
	static GUID getGUID(JPack coreData) {
		try {
			if (!coreData.hasItem(CatalogField.KEY_GUID))
				return null;
			return coreData.getGUID(CatalogField.KEY_GUID);
		} catch (com.norridex.cumulus.utils.JPack.NoSuchElementException ex) {
			return null;
		}
	}

	public GUID getGUID() {
		return getOption(KEY_GUID, (GUID) null);
	}

	void setGUID(GUID guid) {
		setOption(KEY_GUID, guid);
	}

	public int getShortID() {
		return getOption(KEY_SHORT_ID, 0);
	}

	/**
	 * Looks up the name for languageID in the name record; if that language has no entry, the
	 * default language 0 is tried. Example: a record with only key 0 set to "Title" gives "Title"
	 * for languageID 3; an empty record gives null.
	 */
	public String getName(int languageID) {
		JPack pack = getOption(KEY_FIELD_NAME, JPack.newRecordPack());
		String value = extractLanguageKey(languageID, pack);
		if (value == null) {
			value = extractLanguageKey(KEY_DEFAULT_LANGUAGE, pack);
		}
		return value;
	}

	/**
	 * The name record is read, changed for one language and written back whole, so other
	 * languages' names stay as they were.
	 */
	public void setName(int languageID, String value) {
		JPack pack = getOption(KEY_FIELD_NAME, JPack.newRecordPack());
		pack.putString(languageID, value);
		setOption(KEY_FIELD_NAME, pack);
	}

	/**
	 * A field without the deletable option counts as deletable.
	 */
	public boolean isDeletable() {
		return getOption(KEY_IS_DELETABLE, true);
	}

	public int getIndexKind() {
		return getOption(KEY_INDEX_KIND, 0);
	}

	private void setIndexKind(int value) {
		setOption(KEY_INDEX_KIND, value);
	}

	/**
	 * Compares the whole value interpretation, so any other interpretation value reads as false.
	 */
	public boolean isMultipleValuesStringEnum() {
		// value interpretation 7 marks a string enum with multiple values
		return (getValueInterpretation() == 7);
	}

	public void setMultipleValuesStringEnum(boolean val) {
		// Clearing writes interpretation 0, replacing whatever interpretation the field had, not
		// only an earlier 7.
		setValueInterpretation((val ? 7 : 0));
	}

	public boolean isSortedIndex() {
		return (getIndexKind() & SORTING_INDEX) > 0;
	}

	public boolean isWordIndex() {
		return (getIndexKind() & WORD_INDEX) > 0;
	}

	public boolean isContainsIndex() {
		return (getIndexKind() & CONTAINS_INDEX) > 0;
	}

	public void setSortedIndex(boolean isIndexed) {
		// Each index setter reads the current kind, changes one bit and writes the int back,
		// leaving the other index bits alone.
		setIndexKind( setValue(getIndexKind(), SORTING_INDEX, isIndexed) );
	}

	public void setWordIndex(boolean isIndexed) {
		setIndexKind( setValue(getIndexKind(), WORD_INDEX, isIndexed) );
	}

	public void setContainsIndex(boolean isIndexed) {
		setIndexKind( setValue(getIndexKind(), CONTAINS_INDEX, isIndexed) );
	}

	public boolean isContainsIndexWithoutWordBreaks() {
		return (getIndexKind() & CONTAINS_INDEX_WITHOUT_WORD_BREAKS) > 0;
	}

	public void setContainsIndexWithoutWordBreaks(boolean isIndexed) {
		setIndexKind( setValue(getIndexKind(), CONTAINS_INDEX_WITHOUT_WORD_BREAKS, isIndexed) );
	}

	/**
	 * binarySearch needs sorted input, so the stored array is sorted before the search; an absent
	 * option counts as no indexed languages.
	 */
	public boolean isIndexedLanguage(int languageID) {
		int[] data = getOption(KEY_SORTABLE_LANGUAGES, new int[0]);
		Arrays.sort(data);
		if (Arrays.binarySearch(data, languageID) >= 0)
			return true;
		return false;
	}

	/**
	 * Adding appends the new language at the end without keeping order, which works because every
	 * read sorts first; adding a present language or removing an absent one writes nothing and so
	 * does not mark the field modified.
	 */
	public void setIndexedLanguage(int languageID, boolean value) {
		int[] data = getOption(KEY_SORTABLE_LANGUAGES, new int[0]);
		Arrays.sort(data);

		if (value) {
			if (Arrays.binarySearch(data, languageID) < 0) {
				int[] newData = new int[data.length + 1];
				System.arraycopy(data, 0, newData, 0, data.length);
				newData[newData.length - 1] = languageID;
				setOption(KEY_SORTABLE_LANGUAGES, newData);
			}
		} else {
			// Removal copies the parts of the sorted array before and after idx. Example: sorted
			// [1, 4, 9] removing 4 gives idx 1 and newData [1, 9].
			int idx = Arrays.binarySearch(data, languageID);
			if (idx >= 0) {
				int[] newData = new int[data.length - 1];
				System.arraycopy(data, 0, newData, 0, idx);
				System.arraycopy(data, idx + 1, newData, idx, data.length - idx
						- 1);
				setOption(KEY_SORTABLE_LANGUAGES, newData);
			}
		}
	}

	public int getFieldType() {
		// -1 is returned when no field type has been stored.
		return getOption(KEY_FIELD_TYPE, -1);
	}

	void setFieldType(int type) {
		setOption(KEY_FIELD_TYPE, type);
	}

	private int getOptionalFieldFlags() {
		return getOption(KEY_OPTIONAL_FIELD_FLAGS, 0);
	}

	private void setOptionalFieldFlags(int value) {
		setOption(KEY_OPTIONAL_FIELD_FLAGS, value);
	}

	/**
	 * Reads bit 1 of the optional flags, which is separate from the main field flags int.
	 */
	public boolean getFieldNameIsEditable() {
		return (getOptionalFieldFlags() & NAME_IS_EDITABLE) > 0;
	}

	public void setFieldNameIsEditable(boolean value) {
		setOptionalFieldFlags(setValue(getOptionalFieldFlags(),
				NAME_IS_EDITABLE, value));
	}

	private int getFieldFlags() {
		return getOption(KEY_FIELD_FLAGS, 0);
	}

	private void setFieldFlags(int flags) {
		setOption(KEY_FIELD_FLAGS, flags);
	}

	public boolean isUserEditable() {
		return (getFieldFlags() & IS_EDITABLE) > 0;
	}

	public boolean isMandatory() {
		return (getFieldFlags() & IS_MANDATORY) > 0;
	}

	public void setUserEditable(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), IS_EDITABLE, value));
	}

	public void setMandatory(boolean value) {
		setFieldFlags( setValue( getFieldFlags(), IS_MANDATORY, value ) ) ;
	}

	public boolean getUseInitialValue() {
		return (getFieldFlags() & USE_INITIAL_VALUE) > 0;
	}

	public void setUseInitialValue(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), USE_INITIAL_VALUE, value));
	}

	public boolean getWhenAdding() {
		return (getFieldFlags() & WHEN_ADDING) > 0;
	}

	public void setWhenAdding(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), WHEN_ADDING, value));
	}

	public boolean getReadAllWhenAdding() {
		return (getFieldFlags() & ADDING_READ_ALL) > 0;
	}

	public void setReadAllWhenAdding(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), ADDING_READ_ALL, value));
	}

	public boolean getWhenUpdating() {
		return (getFieldFlags() & WHEN_UPDATING) > 0;
	}

	public void setWhenUpdating(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), WHEN_UPDATING, value));
	}

	public boolean getReadAllWhenUpdating() {
		return (getFieldFlags() & UPDATING_READ_ALL) > 0;
	}

	public void setReadAllWhenUpdating(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), UPDATING_READ_ALL, value));
	}

	public boolean getWhenSaving() {
		return (getFieldFlags() & WHEN_SAVING) > 0;
	}

	public void setWhenSaving(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), WHEN_SAVING, value));
	}

	public boolean getAutoExtendMatchingFieldList() {
		return (getFieldFlags() & LINK_TO_ALL_FIELDS) > 0;
	}

	public void setAutoExtendMatchingFieldList(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), LINK_TO_ALL_FIELDS, value));
	}
	
	/**
	 * Sets or clears the bits of fieldToSet in value and returns the result; value itself is a
	 * copy, so callers must write it back. Example: value 5 with fieldToSet 4 cleared gives 5 & ~4
	 * = 1; then setting 512 gives 1 | 512 = 513.
	 */
	private int setValue(int value, int fieldToSet, boolean valueToSet) {
	  if (valueToSet) {
		  value = value | fieldToSet ;
	  } else {
		  value = value & (~ fieldToSet) ;
	  }
    return value ;
	}

	/**
	 * Returns null rather than throwing when the language key is absent or its string cannot be
	 * read, which lets callers chain the default-language fallback.
	 */
	private String extractLanguageKey(int languageID, JPack pack) {
		String value = null;
		try {
			if (pack.hasItem(languageID)) {
				value = pack.getString(languageID);
			}
		} catch (JPack.NoSuchElementException ex) {
			value = null;
		}
		return value;
	}

	public String getInitialValue() {
		return getOption(KEY_INITIAL_VALUE, (String) null);
	}

	public void setInitialValue(String value) {
		setOption(KEY_INITIAL_VALUE, value);
	}

	public int getValueInterpretation() {
		return getOption(KEY_VALUE_INTERPRETATION, 0);
	}

	public void setValueInterpretation(int value) {
		setOption(KEY_VALUE_INTERPRETATION, value);
	}

	/**
	 * The first call builds the sort object from the stored nested pack, or from a new empty
	 * record pack when none exists, and caches it under its key; later calls return the cached
	 * object.
	 */
	public CatalogFieldEnumListSort getCatalogFieldEnumListSort() {
		CatalogFieldEnumListSort catalogFieldEnumListSort = (CatalogFieldEnumListSort) getBaseManager(KEY_STRING_ENUM_LIST_SORT);
		if (catalogFieldEnumListSort == null) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(KEY_STRING_ENUM_LIST_SORT);
			} catch (JPack.NoSuchElementException ex) {
				// this list might not exist
				// if this is the case, we construct one
				usersCore = JPack.newRecordPack();
			}
			catalogFieldEnumListSort = new CatalogFieldEnumListSort(usersCore, saver);
			register(KEY_STRING_ENUM_LIST_SORT, catalogFieldEnumListSort);
		}
		return catalogFieldEnumListSort;
   }

	public CatalogFieldEnumListValueContainer getCatalogFieldEnumListValueContainer() {
		CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer = (CatalogFieldEnumListValueContainer) getBaseManager(KEY_STRING_ENUM_LIST_VALUES);
		if (catalogFieldEnumListValueContainer == null) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(KEY_STRING_ENUM_LIST_VALUES);
			} catch (JPack.NoSuchElementException ex) {
				// see getCatalogFieldEnumListSort()
				usersCore = JPack.newRecordPack();
			}
			catalogFieldEnumListValueContainer = new CatalogFieldEnumListValueContainer(usersCore, saver);
			register(KEY_STRING_ENUM_LIST_VALUES,
					catalogFieldEnumListValueContainer);
		}
		return catalogFieldEnumListValueContainer;
	}

	/**
	 * Linking lists start from an empty list pack when absent, unlike the enum sort and value
	 * containers, which start from record packs.
	 */
	public FieldLinkingList getMatchingFieldLinkingList() {
		FieldLinkingList fieldLinkingList = (FieldLinkingList) getBaseManager(KEY_MATCHING_FIELD_LIST);
		if (fieldLinkingList == null) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(KEY_MATCHING_FIELD_LIST);
			} catch (JPack.NoSuchElementException ex) {
				// see getCatalogFieldEnumListSort()
				usersCore = JPack.newListPack();
			}
			fieldLinkingList = new FieldLinkingList(usersCore, saver);
			register(KEY_MATCHING_FIELD_LIST, fieldLinkingList);
		}
		return fieldLinkingList;
	}

	public FieldLinkingList getAdditionalFieldLinkingList() {
		FieldLinkingList fieldLinkingList = (FieldLinkingList) getBaseManager(KEY_ADDITIONAL_FIELD_LIST);
		if (fieldLinkingList == null) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(KEY_ADDITIONAL_FIELD_LIST);
			} catch (JPack.NoSuchElementException ex) {
				// see getCatalogFieldEnumListSort()
				usersCore = JPack.newListPack();
			}
			fieldLinkingList = new FieldLinkingList(usersCore, saver);
			register(KEY_ADDITIONAL_FIELD_LIST, fieldLinkingList);
		}
		return fieldLinkingList;
	}

	/**
	 * Writes through super.setOption so the marker write does not re-enter setModified via this
	 * class's overloads.
	 */
	public void setModified() {
		if (!fieldModified) {
			fieldModified = true;
			super.setOption(KEY_IS_MODIFIED, true);
		}
	}

	/**
	 * Each setOption overload stores the value and then marks the field modified, so every
	 * attribute setter in this class flags the change.
	 */
	public void setOption(int key, int value) {
		super.setOption(key, value);
		setModified();
	}

	public void setOption(int key, boolean value) {
		super.setOption(key, value);
		setModified();
	}

	protected void setOption(int key, JPack value) {
		super.setOption(key, value);
		setModified();
	}

	protected void setOption(int key, byte[] value) {
		super.setOption(key, value);
		setModified();
	}

	protected void setOption(int key, GUID value) {
		super.setOption(key, value);
		setModified();
	}

	public void setOption(int key, String value) {
		super.setOption(key, value);
		setModified();
	}
	
	public boolean isUserEditRestricted() {
		return (getFieldFlags() & IS_EDIT_RESTRICTED) > 0;
	}

	public void setUserEditRestricted(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), IS_EDIT_RESTRICTED, value));		
	}

	public JPack getPack() {
		return super.getPack() ;
	}

	public RestrictionsList getUserEditRestrictionsList() {
		RestrictionsList restrictionsList = (RestrictionsList) getBaseManager(KEY_EDIT_RESTRICTIONS_LIST);
		if (restrictionsList == null) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(KEY_EDIT_RESTRICTIONS_LIST);
			} catch (JPack.NoSuchElementException ex) {
				// this list might not exist
				// if this is the case, we construct one
				usersCore = JPack.newListPack();
			}
			// The restriction list gets a path extended with its tag plus the preferences and
			// change manager, unlike the enum and linking lists, which get only the pack and
			// saver.
			restrictionsList = new RestrictionsList(usersCore, saver, buildPath("ERLs"), preferences, changeManager);
			register(KEY_EDIT_RESTRICTIONS_LIST, restrictionsList);
		}
		return restrictionsList;
	}

	/**
	 * The column fields of a table field, in the same list mode as this field; created empty
	 * when the field has none yet.
	 */
	public CatalogFieldList getFieldList() {
		CatalogFieldList fieldList = (CatalogFieldList) getBaseManager(KEY_TABLE_FIELD_LIST);
		if (fieldList == null) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(KEY_TABLE_FIELD_LIST);
			} catch (JPack.NoSuchElementException ex) {
				usersCore = JPack.newListPack();
			}
			// Passes this field's own list mode to the column list, so table columns stay in the
			// same record or category mode as their table field.
			fieldList = new CatalogFieldList(usersCore, saver, buildPath("TFLs"), preferences, changeManager, fieldListMode, false);
			register(KEY_TABLE_FIELD_LIST, fieldList);
		}
		return fieldList;
	}

	/**
	 * Overloaded pair: the boolean-argument form sets the hide bit, the no-argument form reads it.
	 */
	public void hideInCatalogViewSortableFieldlist(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), HIDE_FIELD_IN_CATALOG_VIEW_SORTABLE_FIELD_LIST, value));		
	}
	
	
	public boolean hideInCatalogViewSortableFieldlist() {
		return (getFieldFlags() & HIDE_FIELD_IN_CATALOG_VIEW_SORTABLE_FIELD_LIST) > 0;
	}
	

	public String getDescription(int languageID) {
		// Descriptions use the same per-language record and default-language fallback as names.
		JPack pack = getOption(KEY_DESCRIPTION, JPack.newRecordPack());
		String value = extractLanguageKey(languageID, pack);
		if (value == null) {
			value = extractLanguageKey(KEY_DEFAULT_LANGUAGE, pack);
		}
		return value;
	}

	public void setDescription(int languageID, String value) {
		JPack pack = getOption(KEY_DESCRIPTION, JPack.newRecordPack());
		pack.putString(languageID, value);
		setOption(KEY_DESCRIPTION, pack);
	}

	/**
	 * The name of the table a table field holds; null for other fields.
	 */
	public String getTableName() {
		return getOption(KEY_TABLE_NAME, (String) null);
	}

	public MultipleLanguagesFieldType getMultipleLanguagesFieldType() {
		// Reads the stored type ID and maps it back through find; an absent option maps to the
		// no-multiple-language type.
		return MultipleLanguagesFieldType.find(getOption(KEY_MULTIPLE_LANGUAGES_FIELD_TYPE, MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE.getID()));
	}

	public int getMultipleLanguagesFieldLanguage() {
		return getOption(KEY_MULTIPLE_LANGUAGES_FIELD_LANGUAGE, 0);
	}

	/**
	 * Makes this field a base field, a child field of baseField in the given language, or (with
	 * NO_MULTIPLE_LANGUAGE) a field of its own again.
	 */
	public void setMultipleLanguages(MultipleLanguagesFieldType type, int languageID, GUID baseField) {
		setOption(KEY_MULTIPLE_LANGUAGES_FIELD_TYPE, type.getID());
		setOption(KEY_MULTIPLE_LANGUAGES_FIELD_LANGUAGE, languageID);
		// When baseField is null the previously stored base-field GUID is left in the pack
		// unchanged.
		if (baseField != null)
			setOption(KEY_MULTIPLE_LANGUAGES_BASE_FIELD, baseField);
	}

	/**
	 * A base field answers the GUID of its language; any other field its own GUID.
	 */
	public GUID getCanonicalGUID() {
		// For a base field the answer is derived from its own GUID and its stored language; child
		// fields and plain fields return getGUID() as is.
		if (getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD)
			return getGUID().createLanguageFieldGUID(getMultipleLanguagesFieldLanguage());
		return getGUID();
	}

	/**
	 * Gives every child field of this base field the names of this field, in every language.
	 */
	public void updateMultipleLanguagesChildrenFieldNames() {
		// A field built without a list has no siblings to update, so nothing happens.
		if (m_fieldList == null)
			return;
		JPack names = getOption(KEY_FIELD_NAME, JPack.newRecordPack());
		for (CatalogField child : m_fieldList.getCatalogFields()) {
			// A child is matched when its type is CHILD_FIELD and its stored base-field GUID
			// equals this field's GUID.
			if (child.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.CHILD_FIELD
					&& getGUID().equals(child.getOption(KEY_MULTIPLE_LANGUAGES_BASE_FIELD, (GUID) null))) {
				// Each child gets a new JPack built from the names' data, so the children do not
				// hold this field's pack object, and the child's setOption marks it modified.
				child.setOption(KEY_FIELD_NAME, new JPack(names.getData()));
			}
		}
	}

	/**
	 * For the asset usage history field: whether the given use of an asset is logged.
	 */
	public boolean isAssetUsageEnabledForLogging(AssetUsage assetUsage) {
		// Each usage ID selects one bit of the int. Example: usage ID 2 tests mask 1 << 2 = 4;
		// with logging value 6 (bits 1 and 2) the result is true. Java only uses the low five bits
		// of a shift count, so IDs 0 to 31 get distinct bits.
		return (getOption(KEY_ASSET_USAGE_LOGGING, 0) & (1 << assetUsage.getUsageID())) != 0;
	}

	public void setAssetUsageEnabledForLogging(AssetUsage assetUsage, boolean value) {
		setOption(KEY_ASSET_USAGE_LOGGING, setValue(getOption(KEY_ASSET_USAGE_LOGGING, 0), 1 << assetUsage.getUsageID(), value));
	}

	public boolean getClearWhenUpdating() {
		return (getFieldFlags() & CLEAR_WHEN_UPDATING) > 0;
	}

	public void setClearWhenUpdating(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), CLEAR_WHEN_UPDATING, value));
	}

	/**
	 * 0: the values are entered (static), 1: a formula computes them.
	 */
	public int getFieldValueMode() {
		return getOption(KEY_FIELD_VALUE_MODE, 0);
	}

	public void setFieldValueMode(int value) {
		setOption(KEY_FIELD_VALUE_MODE, value);
	}

	public String getDynamicFieldValueFormula() {
		// An absent formula reads as an empty string, while the fallback value below reads as
		// null.
		return getOption(KEY_DYNAMIC_FIELD_VALUE_FORMULA, "");
	}

	public void setDynamicFieldValueFormula(String value) {
		setOption(KEY_DYNAMIC_FIELD_VALUE_FORMULA, value);
	}

	/**
	 * When the formula fails: 0 leaves the value, 1 clears it, 2 uses the fallback value.
	 */
	public int getDynamicFieldValueErrorMode() {
		return getOption(KEY_DYNAMIC_FIELD_VALUE_ERROR_MODE, 0);
	}

	public void setDynamicFieldValueErrorMode(int value) {
		setOption(KEY_DYNAMIC_FIELD_VALUE_ERROR_MODE, value);
	}

	public String getFallbackValue() {
		return getOption(KEY_FALLBACK_VALUE, (String) null);
	}

	public void setFallbackValue(String value) {
		setOption(KEY_FALLBACK_VALUE, value);
	}

	/**
	 * A read-only field's settings cannot be changed.
	 */
	public boolean isReadOnly() {
		return getOption(KEY_READ_ONLY, false);
	}

	public boolean getIsSearchable() {
		// A field without the searchable option counts as searchable.
		return getOption(KEY_SEARCHABLE, true);
	}

	public void setSearchable(boolean value) {
		setOption(KEY_SEARCHABLE, value);
	}

	public boolean isUserVisibilityRestricted() {
		return (getFieldFlags() & IS_VISIBILITY_RESTRICTED) > 0;
	}

	public void setUserVisibilityRestricted(boolean value) {
		setFieldFlags(setValue(getFieldFlags(), IS_VISIBILITY_RESTRICTED, value));
	}

	public RestrictionsList getUserViewRestrictionsList() {
		RestrictionsList restrictionsList = (RestrictionsList) getBaseManager(KEY_VIEW_RESTRICTIONS_LIST);
		if (restrictionsList == null) {
			// Unlike the edit restrictions getter, this reads the nested pack through getOption
			// with an empty list pack as default instead of catching the missing-package
			// exception.
			restrictionsList = new RestrictionsList(getOption(KEY_VIEW_RESTRICTIONS_LIST, JPack.newListPack()), saver, buildPath("VRLs"), preferences, changeManager);
			register(KEY_VIEW_RESTRICTIONS_LIST, restrictionsList);
		}
		return restrictionsList;
	}

	public CatalogFieldValidatorConfigurationList getCatalogFieldValidatorConfigurationList() {
		CatalogFieldValidatorConfigurationList list = (CatalogFieldValidatorConfigurationList) getBaseManager(KEY_VALIDATORS);
		if (list == null) {
			list = new CatalogFieldValidatorConfigurationList(getOption(KEY_VALIDATORS, JPack.newListPack()), saver, buildPath("Vali"), preferences, changeManager);
			register(KEY_VALIDATORS, list);
		}
		return list;
	}
}
