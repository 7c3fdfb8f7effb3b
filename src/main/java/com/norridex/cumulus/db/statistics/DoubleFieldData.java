package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * The container class for double field data information.
 */
public class DoubleFieldData extends FieldData
{
    /**
     * Constructor for creating <code>DoubleFieldData</code> objects from <code>FieldData</code> objects.
     *
     * @param coreData The <code>JPack</code>-encoded field data
     */
    public DoubleFieldData(JPack coreData)
    {
        super(coreData);
    }

    /**
     * Constructor for creating a double <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     */
    public DoubleFieldData(GUID fieldUID)
    {
        // The default minimum is -Double.MAX_VALUE, the most negative finite double.
        // Double.MIN_VALUE is the smallest positive value and would exclude every negative number.
        this(fieldUID, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * Constructor for creating a double <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public DoubleFieldData(GUID fieldUID, double minValue, double maxValue)
    {
        this(fieldUID, null, minValue, maxValue);
    }

    /**
     * Constructor for creating a double <code>FieldData</code> object.
     *
     * @param fieldUID The guid of the field.
     * @param locale The locale of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public DoubleFieldData(GUID fieldUID, Locale locale, double minValue, double maxValue)
    {
        super(fieldUID, locale, Cumulus.FieldTypeDouble, 0);
        // The double overload is chosen here, so the value is kept as a double rather than rounded
        // to a long.
        setOption(MIN_VALUE, minValue);
        setOption(MAX_VALUE, maxValue);
    }

    /**
     * Returns the minimum value for the field data.
     *
     * @return The minimum value for the field data.
     */
    public double getMinValue()
    {
        // The defaults match the no-bound constructor, so a missing option reads as the full
        // finite range.
        return getOption(MIN_VALUE, -Double.MAX_VALUE);
    }

    /**
     * Returns the maximum value for the field data.
     *
     * @return The maximum value for the field data.
     */
    public double getMaxValue()
    {
        return getOption(MAX_VALUE, Double.MAX_VALUE);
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
        // Uses Double.toString, so the default maximum comes out as "1.7976931348623157E308".
        return String.valueOf(getMaxValue());
    }

    /**
     * Returns the data type of this class of field data.
     *
     * @return The data type of this class of field data
     */
    protected FieldData.FieldDataType getFieldDataType()
    {
        return FieldData.FieldDataType.DOUBLE;
    }
}
