/*
 * Wraps one metadata template entry's record pack, reading and writing each setting through the
 * inherited option accessors under fixed four-character keys. All typed value accessors share the
 * single value key, so only one value is stored at a time. getValue picks the reader from the
 * stored field type, while setValue picks the writer from the runtime class of its argument. A
 * date formula and a stored value exclude each other: setFormula deletes the value and
 * setDateValue deletes the formula. The static helpers read the UID from a raw pack and supply the
 * key name and value that identify an entry in its list.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;

/**
 * One field of a metadata template: the field, whether and how it is filled (fill mode 0 replace,
 * 1 append, 2 prepend, 3 add, 4 remove, 5 clear, 6 only if empty) and the value, stored under one
 * key in the form of the field type. Field UID, type, value interpretation and name use the keys
 * of RecordField.
 */
public class MetadataTemplateEntry extends BaseManager
{
	private static final String KEY_FIELD_UID_STRING = "GUID";
	private static final int KEY_FIELD_UID = JPack.buildKey(KEY_FIELD_UID_STRING);
	private static final int KEY_FIELD_TYPE = JPack.buildKey("FTyp");
	private static final int KEY_VALUE_INTERPRETATION = JPack.buildKey("VInt");
	private static final int KEY_NAME = JPack.buildKey("FNam");
	private static final int KEY_FILL_FIELD = JPack.buildKey("FilF");
	private static final int KEY_FILL_MODE = JPack.buildKey("FilM");
	private static final int KEY_VALUE = JPack.buildKey("Valu");
	private static final int KEY_FORMULA = JPack.buildKey("Form");

	/**
	 * The key names that identify an entry in its list; "GUID" is the same string as
	 * KEY_FIELD_UID_STRING, and getPKValues returns the values in the same order.
	 */
	private static final String[] keys = { KEY_FIELD_UID_STRING };

	protected MetadataTemplateEntry(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getFieldUID()
	{
		return getOption(KEY_FIELD_UID, (String)null);
	}

	void setFieldUID(String uid)
	{
		setOption(KEY_FIELD_UID, uid);
	}

	public int getFieldType()
	{
		// Gives -1 when no type is stored, which getValue treats like a string field.
		return getOption(KEY_FIELD_TYPE, -1);
	}

	void setFieldType(int fieldType)
	{
		setOption(KEY_FIELD_TYPE, fieldType);
	}

	public int getValueInterpretation()
	{
		return getOption(KEY_VALUE_INTERPRETATION, 0);
	}

	void setValueInterpretation(int valueInterpretation)
	{
		setOption(KEY_VALUE_INTERPRETATION, valueInterpretation);
	}

	public String getName()
	{
		return getOption(KEY_NAME, (String)null);
	}

	void setName(String name)
	{
		setOption(KEY_NAME, name);
	}

	public boolean fillField()
	{
		return getOption(KEY_FILL_FIELD, false);
	}

	public void setFillField(Boolean fillField)
	{
		// A null argument throws NullPointerException when it is unboxed.
		setOption(KEY_FILL_FIELD, fillField.booleanValue());
	}

	public int getFillMode()
	{
		return getOption(KEY_FILL_MODE, 0);
	}

	public void setFillMode(int fillMode)
	{
		setOption(KEY_FILL_MODE, fillMode);
	}

	public boolean hasFormula()
	{
		return hasOption(KEY_FORMULA);
	}

	public String getFormula()
	{
		return getOption(KEY_FORMULA, (String)null);
	}

	/**
	 * A date formula replaces a stored date value.
	 */
	public void setFormula(String formula)
	{
		deleteOption(KEY_VALUE);
		setOption(KEY_FORMULA, formula);
	}

	/**
	 * The value in the form of the field type (String, Boolean, Integer, Double, Date, int[] for a
	 * string enum, Long), or null when none is stored.
	 */
	public Object getValue()
	{
		// Absence is checked first, so an entry with only a formula, or with nothing at all, gives
		// null rather than a typed default such as 0 or false.
		if (!hasOption(KEY_VALUE))
			return null;
		switch (getFieldType())
		{
			case Cumulus.FieldTypeBool:
				return Boolean.valueOf(getBooleanValue());
			case Cumulus.FieldTypeInteger:
				return Integer.valueOf(getIntValue());
			case Cumulus.FieldTypeDouble:
				return Double.valueOf(getDoubleValue());
			case Cumulus.FieldTypeDate:
				return getDateValue();
			case Cumulus.FieldTypeEnum:
				return getStringEnumValue();
			case Cumulus.FieldTypeLong:
				return Long.valueOf(getLongValue());
			// Any other field type, including the -1 default, reads the value as a String.
			default:
				return getStringValue();
		}
	}

	/**
	 * Stores the value by its class; null removes it.
	 */
	public void setValue(Object value)
	{
		// Integer and Long are tested before Number because both are Numbers. Any other Number is
		// stored as a double, so Short 3 becomes 3.0, and an object that matches no case is stored
		// as its toString().
		if (value == null)
			deleteOption(KEY_VALUE);
		else if (value instanceof Boolean)
			setBooleanValue(((Boolean)value).booleanValue());
		else if (value instanceof Integer)
			setIntValue(((Integer)value).intValue());
		else if (value instanceof Long)
			setLongValue(((Long)value).longValue());
		else if (value instanceof Number)
			setDoubleValue(((Number)value).doubleValue());
		else if (value instanceof Date)
			setDateValue((Date)value);
		else if (value instanceof int[])
			setStringEnumValue((int[])value);
		else
			setStringValue(value.toString());
	}

	public String getStringValue()
	{
		return getOption(KEY_VALUE, (String)null);
	}

	public void setStringValue(String value)
	{
		setOption(KEY_VALUE, value);
	}

	public boolean getBooleanValue()
	{
		return getOption(KEY_VALUE, false);
	}

	public void setBooleanValue(boolean value)
	{
		setOption(KEY_VALUE, value);
	}

	public int getIntValue()
	{
		return getOption(KEY_VALUE, 0);
	}

	public void setIntValue(int value)
	{
		setOption(KEY_VALUE, value);
	}

	public long getLongValue()
	{
		return getOption(KEY_VALUE, 0L);
	}

	public void setLongValue(long value)
	{
		setOption(KEY_VALUE, value);
	}

	public double getDoubleValue()
	{
		return getOption(KEY_VALUE, 0.0);
	}

	public void setDoubleValue(double value)
	{
		setOption(KEY_VALUE, value);
	}

	public Date getDateValue()
	{
		// Dates are stored as epoch milliseconds, since setDateValue uses getTime, so this builds
		// a new Date from the long and gives null when nothing is stored.
		return hasOption(KEY_VALUE) ? new Date(getOption(KEY_VALUE, 0L)) : null;
	}

	public void setDateValue(Date value)
	{
		// Storing a concrete date drops any formula, the counterpart of setFormula deleting the
		// value.
		deleteOption(KEY_FORMULA);
		setOption(KEY_VALUE, value.getTime());
	}

	public int[] getStringEnumValue()
	{
		// Gives an empty array when no value is stored.
		return getOption(KEY_VALUE, new int[0]);
	}

	public void setStringEnumValue(int[] value)
	{
		setOption(KEY_VALUE, value);
	}

	static String readUID(JPack core)
	{
		// Reads the UID straight from a raw pack without wrapping it; a null pack or one without
		// the key gives null.
		return core != null && core.hasItem(KEY_FIELD_UID) ? core.getString(KEY_FIELD_UID) : null;
	}

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(String uid)
	{
		return new String[] { uid };
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
