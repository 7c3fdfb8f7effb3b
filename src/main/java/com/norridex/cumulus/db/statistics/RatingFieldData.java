/*
 * Records rating statistics as an enum-type field with value interpretation 9. Each bound is
 * stored as its numeric rating widened to long and read back as int. A missing bound falls back to
 * Integer.MIN_VALUE or Integer.MAX_VALUE.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a rating field.
 *
 */
public class RatingFieldData extends FieldData {

    public RatingFieldData(JPack coreData) {
        super(coreData);
    }

    public RatingFieldData(GUID fieldUID) {
        this(fieldUID, null, null);
    }

    public RatingFieldData(GUID fieldUID, RatingFieldValue minValue, RatingFieldValue maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public RatingFieldData(GUID fieldUID, Locale locale, RatingFieldValue minValue, RatingFieldValue maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeEnum, 9);
        // Only the rating number is kept; the RatingFieldValue object itself is not stored in the
        // pack.
        if (minValue != null) {
            setOption(MIN_VALUE, (long) minValue.getRating());
        }
        if (maxValue != null) {
            setOption(MAX_VALUE, (long) maxValue.getRating());
        }
    }

    public int getMinValue() {
        // Narrows the stored long to int. Without a stored bound, this gives Integer.MIN_VALUE,
        // and getRawMinValue gives "-2147483648".
        return (int) getOption(MIN_VALUE, (long) Integer.MIN_VALUE);
    }

    public int getMaxValue() {
        // Absent MAX_VALUE gives Integer.MAX_VALUE, shown as "2147483647".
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
        return FieldDataType.RATING;
    }

}
