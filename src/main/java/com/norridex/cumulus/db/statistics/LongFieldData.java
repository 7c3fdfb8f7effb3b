/*
 * Holds long-valued statistics bounds for a long field with value interpretation 0. Bounds are
 * stored as long without any conversion. Absent bounds read as Long.MIN_VALUE and Long.MAX_VALUE.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a long field.
 *
 */
public class LongFieldData extends FieldData {

    public LongFieldData(JPack coreData) {
        super(coreData);
    }

    public LongFieldData(GUID fieldUID) {
        // With no bounds given, the range covers every long value.
        this(fieldUID, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public LongFieldData(GUID fieldUID, long minValue, long maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public LongFieldData(GUID fieldUID, Locale locale, long minValue, long maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeLong, 0);
        setOption(MIN_VALUE, minValue);
        setOption(MAX_VALUE, maxValue);
    }

    public long getMinValue() {
        // Absent MIN_VALUE gives Long.MIN_VALUE, so getRawMinValue gives "-9223372036854775808".
        return getOption(MIN_VALUE, Long.MIN_VALUE);
    }

    public long getMaxValue() {
        return getOption(MAX_VALUE, Long.MAX_VALUE);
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
        return FieldDataType.LONG;
    }

}
