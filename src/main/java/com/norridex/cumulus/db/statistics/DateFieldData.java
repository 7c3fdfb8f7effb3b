package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The container class for date field data information.
 */
public class DateFieldData extends FieldData
{
    /**
     * Constructor for creating <code>DateFieldData</code> objects from <code>FieldData</code> objects.
     *
     * @param coreData The <code>JPack</code>-encoded field data
     */
    public DateFieldData(JPack coreData)
    {
        super(coreData);
    }

    /**
     * Constructor for creating a date <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     */
    public DateFieldData(GUID fieldUID)
    {
        this(fieldUID, null, null);
    }

    /**
     * Constructor for creating a date <code>FieldData</code> object. The default
     * locale is used as the locale.
     *
     * @param fieldUID The guid of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     */
    public DateFieldData(GUID fieldUID, Date minValue, Date maxValue)
    {
        // The offset is taken from the default zone at the current instant, not at the given
        // dates. Milliseconds are divided down to seconds, so a zone currently two hours ahead of
        // GMT gives 7200000 / 1000 = 7200.
        this(fieldUID, null, minValue, maxValue, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }

    /**
     * Constructor for creating a date <code>FieldData</code> object.
     *
     * @param fieldUID The guid of the field.
     * @param locale The locale of the field.
     * @param minValue The minimum value of the field.
     * @param maxValue The maximum value of the field.
     * @param timeZoneOffset The time zone offset from GMT (+/- in seconds)
     */
    public DateFieldData(GUID fieldUID, Locale locale, Date minValue, Date maxValue, int timeZoneOffset)
    {
        super(fieldUID, locale, Cumulus.FieldTypeDate, 0);
        if(minValue != null)
        {
            // Stored as whole seconds since the epoch. Long division truncates toward zero, so
            // 1500 ms stores 1, and -1500 ms stores -1 and reads back as -1000 ms.
            setOption(MIN_VALUE, minValue.getTime() / 1000L);
        }
        if(maxValue != null)
        {
            setOption(MAX_VALUE, maxValue.getTime() / 1000L);
        }
        // The offset is always written, even when both bounds are null.
        setOption(FIELD_TIMEZONE_OFFSET, timeZoneOffset);
    }

    /**
     * Sets the time zone offset for the field data in seconds +/- GMT.
     *
     * @param timeZoneOffset The time zone offset for the field data in seconds +/- GMT.
     */
    public void setTimeZoneOffset(int timeZoneOffset)
    {
        setOption(FIELD_TIMEZONE_OFFSET, timeZoneOffset);
    }

    /**
     * Returns the time zone offset for the field data in seconds +/- GMT, 0 when none was set.
     */
    public int getTimeZoneOffset()
    {
        return getOption(FIELD_TIMEZONE_OFFSET, 0);
    }

    /**
     * Returns the minimum value for the field data.
     *
     * @return The minimum value for the field data.
     */
    public Date getMinValue()
    {
        // Seconds are scaled back to milliseconds. A missing option reads as the epoch, not null.
        return new Date(getOption(MIN_VALUE, 0L) * 1000L);
    }

    /**
     * Returns the maximum value for the field data.
     *
     * @return The maximum value for the field data.
     */
    public Date getMaxValue()
    {
        // A missing maximum also reads as the epoch, so an unset range shows as min equal to max.
        return new Date(getOption(MAX_VALUE, 0L) * 1000L);
    }

    /**
     * Returns the minimum value for the field data as a raw value.
     * The value returned is suitable for processing.
     *
     * @return The minimum value for the field data.
     */
    public String getRawMinValue()
    {
        // The raw form is the stored seconds count, not a formatted date.
        return String.valueOf(getOption(MIN_VALUE, 0L));
    }

    /**
     * Returns the maximum value for the field data as a raw value.
     * The value returned is suitable for processing.
     *
     * @return The maximum value for the field data.
     */
    public String getRawMaxValue()
    {
        return String.valueOf(getOption(MAX_VALUE, 0L));
    }

    /**
     * Returns the field type of this class of field data.
     *
     * @return The field type of this class of field data
     */
    protected FieldData.FieldDataType getFieldDataType()
    {
        return FieldData.FieldDataType.DATE;
    }

    /**
     * Returns the value of the field data as it appears to the user. The value is formatted
     * based upon the level property.
     *
     * @return The formatted minimum value for the field data.
     */
    public String getFullDisplayString()
    {
        // Level 1 shows only the year, level 2 the month name and year, and any other level a
        // medium date. The minimum value is always the one shown.
        switch(getLevel())
        {
            case 1:
            {
                return new SimpleDateFormat("yyyy", getLocale()).format(getMinValue());
            }
            case 2:
            {
                return new SimpleDateFormat("MMMM yyyy", getLocale()).format(getMinValue());
            }
            default:
            {
                return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale()).format(getMinValue());
            }
        }

    }
}
