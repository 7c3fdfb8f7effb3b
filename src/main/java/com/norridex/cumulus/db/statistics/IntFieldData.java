/*
 * Holds integer statistics bounds for an integer field, with value interpretation 0. The bounds
 * are stored widened to long and cast back to int when read. When a bound is absent, the full int
 * range is used.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

public class IntFieldData extends FieldData {

    public IntFieldData(JPack coreData) {
        super(coreData);
    }

    public IntFieldData(GUID fieldUID) {
        // With no bounds given, the range covers every int value.
        this(fieldUID, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public IntFieldData(GUID fieldUID, int minValue, int maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public IntFieldData(GUID fieldUID, Locale locale, int minValue, int maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeInteger, 0);
        // Widened to long, so reads must use a long default and cast back, as the getters do.
        setOption(MIN_VALUE, (long) minValue);
        setOption(MAX_VALUE, (long) maxValue);
    }

    public int getMinValue() {
        // An absent bound reads as Integer.MIN_VALUE, for example "-2147483648" from
        // getRawMinValue.
        return (int) getOption(MIN_VALUE, (long) Integer.MIN_VALUE);
    }

    public int getMaxValue() {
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
        return FieldDataType.INTEGER;
    }

}
