package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.utils.DateOnly;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * The container class for date-only field data information.
 */
public class DateOnlyFieldData extends FieldData
{
    /**
     * Constructor for creating <code>DateOnlyFieldData</code> objects from <code>FieldData</code> objects.
     *
     * @param coreData The <code>JPack</code>-encoded field data
     */
    public DateOnlyFieldData(JPack coreData)
    {
        super(coreData);
    }

    /**
     * Constructor for creating a date-only <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     */
    public DateOnlyFieldData(GUID fieldUID)
    {
        // All four arguments are null, which selects the locale constructor and leaves both bounds
        // unset.
        this(fieldUID, null, null, null);
    }

    /**
     * Constructor for creating a date-only <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public DateOnlyFieldData(GUID fieldUID, DateOnly minValue, DateOnly maxValue)
    {
        this(fieldUID, null, minValue, maxValue);
    }

    /**
     * Constructor for creating a date-only <code>FieldData</code> object.
     *
     * @param fieldUID The guid of the field.
     * @param locale The locale of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public DateOnlyFieldData(GUID fieldUID, Locale locale, DateOnly minValue, DateOnly maxValue)
    {
        super(fieldUID, locale, Cumulus.FieldTypeInteger, 5);
        if(minValue != null)
        {
            // The int value is widened to long. Values stored this way always fit back into an
            // int.
            setOption(MIN_VALUE, (long)minValue.getValue());
        }
        if(maxValue != null)
        {
            setOption(MAX_VALUE, (long)maxValue.getValue());
        }
    }

    /**
     * Returns the minimum value for the field data.
     *
     * @return The minimum value for the field data.
     */
    public DateOnly getMinValue()
    {
        // A missing minimum gives DateOnly(0).
        return new DateOnly((int)getOption(MIN_VALUE, 0L));
    }

    /**
     * Returns the minimum value for the field data.
     *
     * @return The minimum value for the field data.
     */
    public DateOnlyFieldValue getMinimumValue()
    {
        // Same option and default as getMinValue, wrapped as a field value instead.
        return new DateOnlyFieldValue((int)getOption(MIN_VALUE, 0L));
    }

    /**
     * Returns the maximum value for the field data.
     *
     * @return The maximum value for the field data.
     */
    public DateOnly getMaxValue()
    {
        // A missing maximum defaults to Integer.MAX_VALUE, which is the largest value the int cast
        // can return unchanged.
        return new DateOnly((int)getOption(MAX_VALUE, (long)Integer.MAX_VALUE));
    }

    /**
     * Returns the maximum value for the field data.
     *
     * @return The maximum value for the field data.
     */
    public DateOnlyFieldValue getMaximumValue()
    {
        // Same option and default as getMaxValue, wrapped as a field value.
        return new DateOnlyFieldValue((int)getOption(MAX_VALUE, (long)Integer.MAX_VALUE));
    }

    /**
     * Returns the minimum value for the field data as a raw value.
     * The value returned is suitable for processing.
     *
     * @return The minimum value for the field data.
     */
    public String getRawMinValue()
    {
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
        return FieldData.FieldDataType.DATE_ONLY;
    }
}
