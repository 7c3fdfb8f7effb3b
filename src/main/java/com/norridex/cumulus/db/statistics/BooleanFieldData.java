package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * The container class for boolean field data information.
 */
public class BooleanFieldData extends FieldData
{
    /**
     * Constructor for creating <code>BooleanFieldData</code> objects from <code>FieldData</code> objects.
     *
     * @param coreData The <code>JPack</code>-encoded field data
     */
    public BooleanFieldData(JPack coreData)
    {
        super(coreData);
    }

    /**
     * Constructor for creating a boolean <code>FieldData</code> object. The default value for
     * minValue is <code>false</code> and for maxValue is <code>true</code>.
     *
     * @param fieldUID The guid of the field.
     */
    public BooleanFieldData(GUID fieldUID)
    {
        // Defaults to the full boolean range: minimum false, maximum true.
        this(fieldUID, null, false, true);
    }

    /**
     * Constructor for creating a boolean <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public BooleanFieldData(GUID fieldUID, boolean minValue, boolean maxValue)
    {
        this(fieldUID, null, minValue, maxValue);
    }

    /**
     * Constructor for creating a boolean <code>FieldData</code> object.
     *
     * @param fieldUID The guid of the field.
     * @param locale The locale of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public BooleanFieldData(GUID fieldUID, Locale locale, boolean minValue, boolean maxValue)
    {
        super(fieldUID, locale, Cumulus.FieldTypeBool, 0);
        // Booleans are stored as long options, with 1 for true and 0 for false.
        setOption(MIN_VALUE, minValue ? 1L : 0L);
        setOption(MAX_VALUE, maxValue ? 1L : 0L);
    }

    /**
     * Returns the minimum value for the field data.
     *
     * @return The minimum value for the field data.
     */
    public boolean getMinValue()
    {
        // Any non-zero stored value reads as true. A missing option reads as false, which matches
        // the constructor default.
        return getOption(MIN_VALUE, 0L) != 0L;
    }

    /**
     * returns the maximum value for the field data.
     *
     * @return The maximum value for the field data.
     */
    public boolean getMaxValue()
    {
        // A missing maximum reads as true, so an unset range still covers both values.
        return getOption(MAX_VALUE, 1L) != 0L;
    }

    /**
     * Returns the minimum value for the field data as a raw value.
     * The value returned is suitable for processing.
     *
     * @return The minimum value for the field data.
     */
    public String getRawMinValue()
    {
        // Gives the literal text "true" or "false".
        return String.valueOf(getMinValue());
    }

    /**
     * returns the maximum value for the field data as a raw value.
     * The value returned is suitable for processing.
     *
     * @return The maximum value for the field data.
     */
    public String getRawMaxValue()
    {
        return String.valueOf(getMaxValue());
    }

    /**
     * Returns the field type of this class of field data.
     *
     * @return The field type of this class of field data
     */
    protected FieldData.FieldDataType getFieldDataType()
    {
        return FieldData.FieldDataType.BOOLEAN;
    }
}
