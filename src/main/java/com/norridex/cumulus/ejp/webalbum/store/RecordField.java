package com.norridex.cumulus.ejp.webalbum.store;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.utils.JPack;

import org.apache.log4j.Logger;

/**
 * Manager for a record field.
 * 
 */
public class RecordField extends BaseManager {

	private static final Logger log = Logging.getLogger(RecordField.class);

	/**
	 * Values are stored under these keys, so changing a key string orphans data already saved.
	 */
	private static final int KEY_GUID = JPack.buildKey("GUID");
	private static final int KEY_TYPE = JPack.buildKey("FTyp");
	private static final int KEY_TYPE_VALUE_INTERPRETATION = JPack.buildKey("VInt");
	private static final int KEY_NAME = JPack.buildKey("FNam");

	/**
	 * Constructor.
	 * 
	 * @param coreData
	 *            The record field pack.
	 * @param saver
	 *            The <code>Saver</code> for persisting this pack.
	 */
	protected RecordField(JPack coreData, Saver saver) {
		// The saver comes from the owning RecordFieldList.
		super(coreData, saver);
	}

	/**
	 * Return the type of the record field.
	 * 
	 * @return The type of the record field.
	 */
	public int getType() {
		// Returns -1 when the pack holds no type.
		return getOption(KEY_TYPE, -1);
	}

	/**
	 * Sets the type of the record field.
	 * 
	 * @param value The type of the record field.
	 */
	void setType(int value) {
		setOption(KEY_TYPE, value);
	}

	/**
	 * Return the UID of a record field.
	 * 
	 * @param coreData
	 *            The pack containing the settings.
	 * 
	 * @return The UID of a record field.
	 */
	static String getUID(JPack coreData) {
		// Reads the raw pack without building a manager. The UID keeps its stored case, unlike the
		// instance getUID(), which lowercases it. Returns null when the item is missing or the
		// lookup fails.
		try {
			if (!coreData.hasItem(KEY_GUID)) {
				return null;
			}
			return coreData.getString(KEY_GUID);
		} catch (JPack.NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Return the UID of the field.
	 * 
	 * @return The UID of the field.
	 */
	public String getUID() {
		// Lowercased, so "ABC" comes back as "abc". Returns null when no UID is stored.
		String option = getOption(KEY_GUID, (String)null);
		if (option != null) {
			return option.toLowerCase();
		}
		return option;
	}

	/**
	 * Sets the UID of the field.
	 * 
	 * @param uid The UID of the field.
	 */
	void setUID(String  uid) {
		setOption(KEY_GUID, uid);
	}

	/**
	 * Return the type of value contained in the field. For example an
	 * enumeration is a string.
	 * 
	 * @return The type of the value.
	 * 
	 * @see FieldDefinition#VALUE_ANY
	 * @see FieldDefinition#VALUE_BINARY
	 * @see FieldDefinition#VALUE_BOOLEAN
	 * @see FieldDefinition#VALUE_COLOR_SWATCH
	 * @see FieldDefinition#VALUE_DATE
	 * @see FieldDefinition#VALUE_ENUM
	 * @see FieldDefinition#VALUE_MONEY
	 * @see FieldDefinition#VALUE_NUMBER
	 * @see FieldDefinition#VALUE_SINGLE_RATING
	 * @see FieldDefinition#VALUE_TEXT
	 * @see FieldDefinition#VALUE_UNKNOWN
	 */
	public int getValueInterpretation() {
		// Returns 0 when the pack holds no value interpretation.
		return getOption(KEY_TYPE_VALUE_INTERPRETATION, 0);
	}

	/**
	 * Sets the type of value contained in the field. For example an
	 * enumeration is a string.
	 * 
	 * @see FieldDefinition#VALUE_ANY
	 * @see FieldDefinition#VALUE_BINARY
	 * @see FieldDefinition#VALUE_BOOLEAN
	 * @see FieldDefinition#VALUE_COLOR_SWATCH
	 * @see FieldDefinition#VALUE_DATE
	 * @see FieldDefinition#VALUE_ENUM
	 * @see FieldDefinition#VALUE_MONEY
	 * @see FieldDefinition#VALUE_NUMBER
	 * @see FieldDefinition#VALUE_SINGLE_RATING
	 * @see FieldDefinition#VALUE_TEXT
	 * @see FieldDefinition#VALUE_UNKNOWN
	 */
	void setValueInterpretation(int value) {
		setOption(KEY_TYPE_VALUE_INTERPRETATION, value);
	}

	/**
	 * Return the name of the field.
	 * 
	 * @return The name of the field.
	 */
	public String getFieldName() {
		// Returns null, not an empty string, when the pack holds no name.
		return getOption(KEY_NAME, (String)null);
	}

	/**
	 * Sets the field name.
	 * 
	 * @param value The field name.
	 */
	void setFieldName(String value) {
		setOption(KEY_NAME, value);
	}

}
