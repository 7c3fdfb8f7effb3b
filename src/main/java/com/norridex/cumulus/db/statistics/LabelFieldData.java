/*
 * Records label statistics as an enum-type field with value interpretation 8, storing each bound
 * as the label's numeric ID widened to long. A null bound leaves its option unset, so reads fall
 * back to the int extremes.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a label field.
 *
 */
public class LabelFieldData extends FieldData {

    public LabelFieldData(JPack coreData) {
        super(coreData);
    }

    public LabelFieldData(GUID fieldUID) {
        this(fieldUID, null, null);
    }

    public LabelFieldData(GUID fieldUID, LabelFieldValue minValue, LabelFieldValue maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public LabelFieldData(GUID fieldUID, Locale locale, LabelFieldValue minValue, LabelFieldValue maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeEnum, 8);
        // Only a non-null label writes MIN_VALUE, so the single-argument constructor stores no
        // bounds at all.
        if (minValue != null) {
            setOption(MIN_VALUE, (long) minValue.getID());
        }
        if (maxValue != null) {
            setOption(MAX_VALUE, (long) maxValue.getID());
        }
    }

    public int getMinValue() {
        // With no stored bound, this gives Integer.MIN_VALUE, and getRawMinValue gives
        // "-2147483648".
        return (int) getOption(MIN_VALUE, (long) Integer.MIN_VALUE);
    }

    public int getMaxValue() {
        // Likewise gives Integer.MAX_VALUE, shown as "2147483647".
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
        return FieldDataType.LABEL;
    }

}
