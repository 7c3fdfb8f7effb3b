/*
 * Records time-of-day statistics as an integer-type field with value interpretation 6. Each bound
 * is stored as a TimeOnlyFieldValue core value widened to long and rebuilt from an int on read. An
 * absent bound yields a default-constructed TimeOnlyFieldValue.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a time-only field.
 *
 */
public class TimeOnlyFieldData extends FieldData {

    public TimeOnlyFieldData(JPack coreData) {
        super(coreData);
    }

    public TimeOnlyFieldData(GUID fieldUID) {
        this(fieldUID, null, null);
    }

    public TimeOnlyFieldData(GUID fieldUID, TimeOnlyFieldValue minValue, TimeOnlyFieldValue maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public TimeOnlyFieldData(GUID fieldUID, Locale locale, TimeOnlyFieldValue minValue, TimeOnlyFieldValue maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeInteger, 6);
        if (minValue != null) {
            // Widened to long, the same way the integer-based subclasses store their bounds.
            setOption(MIN_VALUE, (long) minValue.getCoreValue());
        }
        if (maxValue != null) {
            setOption(MAX_VALUE, (long) maxValue.getCoreValue());
        }
    }

    public TimeOnlyFieldValue getMinValue() {
        // The stored long is cast to int before wrapping. When MIN_VALUE is absent, hasOption
        // routes to the default value object, so the 0L default does not apply.
        return hasOption(MIN_VALUE) ?
                new TimeOnlyFieldValue((int) getOption(MIN_VALUE, 0L)) : new TimeOnlyFieldValue();
    }

    public TimeOnlyFieldValue getMaxValue() {
        return hasOption(MAX_VALUE) ?
                new TimeOnlyFieldValue((int) getOption(MAX_VALUE, 0L)) : new TimeOnlyFieldValue();
    }

    @Override
    public String getRawMinValue() {
        // The text is TimeOnlyFieldValue's toString through String.valueOf, not the raw stored
        // number.
        return String.valueOf(getMinValue());
    }

    @Override
    public String getRawMaxValue() {
        return String.valueOf(getMaxValue());
    }

    @Override
    protected FieldDataType getFieldDataType() {
        return FieldDataType.TIME_ONLY;
    }
}
