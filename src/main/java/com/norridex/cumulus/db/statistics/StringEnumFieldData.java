/*
 * Records string-enum statistics as an enum-type field with value interpretation 0, storing each
 * bound as the enum entry's numeric ID widened to long. Reads cast back to int. Absent bounds fall
 * back to the int extremes rather than to an enum entry.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a string enum field.
 *
 */
public class StringEnumFieldData extends FieldData {

    public StringEnumFieldData(JPack coreData) {
        super(coreData);
    }

    public StringEnumFieldData(GUID fieldUID) {
        this(fieldUID, null, null);
    }

    public StringEnumFieldData(GUID fieldUID, StringEnumFieldValue minValue, StringEnumFieldValue maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public StringEnumFieldData(GUID fieldUID, Locale locale, StringEnumFieldValue minValue, StringEnumFieldValue maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeEnum, 0);
        // Only the ID is kept, so the entry's text cannot be recovered from this record alone.
        if (minValue != null) {
            setOption(MIN_VALUE, (long) minValue.getID());
        }
        if (maxValue != null) {
            setOption(MAX_VALUE, (long) maxValue.getID());
        }
    }

    public int getMinValue() {
        // Without a stored bound, this gives Integer.MIN_VALUE, and getRawMinValue gives
        // "-2147483648".
        return (int) getOption(MIN_VALUE, (long) Integer.MIN_VALUE);
    }

    public int getMaxValue() {
        // Absent MAX_VALUE reads as Integer.MAX_VALUE, shown as "2147483647".
        return (int) getOption(MAX_VALUE, (long) Integer.MAX_VALUE);
    }

    @Override
    public String getRawMinValue() {
        return String.valueOf(getMinValue());
    }

    @Override
    public String getRawMaxValue() {
        return String.valueOf(getMaxValue());
    }

    @Override
    protected FieldDataType getFieldDataType() {
        return FieldDataType.STRING_ENUM;
    }

}
