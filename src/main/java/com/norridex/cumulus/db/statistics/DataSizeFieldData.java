package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * The container class for data size field data information.
 */
public class DataSizeFieldData extends FieldData
{
    /**
     * Constructor for creating <code>DataSizeFieldData</code> objects from <code>FieldData</code> objects.
     *
     * @param coreData The <code>JPack</code>-encoded field data
     */
    public DataSizeFieldData(JPack coreData)
    {
        super(coreData);
    }

    /**
     * Constructor for creating a data size <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     */
    public DataSizeFieldData(GUID fieldUID)
    {
        // Both bounds are left unset. The getters then return empty DataSizeFieldValue objects
        // instead of 0 and Long.MAX_VALUE.
        this(fieldUID, null, null);
    }

    /**
     * Constructor for creating a data size <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public DataSizeFieldData(GUID fieldUID, DataSizeFieldValue minValue, DataSizeFieldValue maxValue)
    {
        this(fieldUID, null, minValue, maxValue);
    }

    /**
     * Constructor for creating a data size <code>FieldData</code> object.
     *
     * @param fieldUID The guid of the field.
     * @param locale The locale of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public DataSizeFieldData(GUID fieldUID, Locale locale, DataSizeFieldValue minValue, DataSizeFieldValue maxValue)
    {
        super(fieldUID, locale, Cumulus.FieldTypeLong, 4);
        // A null bound leaves the option absent, which is different from storing 0.
        if(minValue != null)
        {
            setOption(MIN_VALUE, minValue.getCoreValue());
        }
        if(maxValue != null)
        {
            setOption(MAX_VALUE, maxValue.getCoreValue());
        }
    }

    /**
     * Returns the minimum value for the field data.
     *
     * @return The minimum value for the field data.
     */
    public DataSizeFieldValue getMinValue()
    {
        // hasOption separates "not set" from a stored 0, and each case gives a different kind of
        // value object.
        if(hasOption(MIN_VALUE))
        {
            return new DataSizeFieldValue(getOption(MIN_VALUE, 0L));
        }
        else
        {
            return new DataSizeFieldValue();
        }
    }

    /**
     * Returns the maximum value for the field data.
     *
     * @return The maximum value for the field data.
     */
    public DataSizeFieldValue getMaxValue()
    {
        if(hasOption(MAX_VALUE))
        {
            // The fallback is never used here because the option is known to exist. It only
            // mirrors the implied unbounded maximum.
            return new DataSizeFieldValue(getOption(MAX_VALUE, Long.MAX_VALUE));
        }
        else
        {
            return new DataSizeFieldValue();
        }
    }

    /**
     * Returns the minimum value for the field data as a raw value.
     * The value returned is suitable for processing.
     *
     * @return The minimum value for the field data.
     */
    public String getRawMinValue()
    {
        // Goes through DataSizeFieldValue.toString. The getters never return null, so the text
        // "null" cannot appear.
        return String.valueOf(getMinValue());
    }

    /**
     * Returns the maximum value for the field data as a raw value.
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
        return FieldData.FieldDataType.DATA_SIZE;
    }
}
