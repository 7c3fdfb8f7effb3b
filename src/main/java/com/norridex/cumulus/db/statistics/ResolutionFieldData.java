/*
 * Records resolution statistics as a double-type field with value interpretation 2. Each bound is
 * stored as the core value of a ResolutionFieldValue and wrapped in a new value object on every
 * read. Absent bounds produce a default-constructed ResolutionFieldValue.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a resolution field.
 *
 */
public class ResolutionFieldData extends FieldData {

    public ResolutionFieldData(JPack coreData) {
        super(coreData);
    }

    public ResolutionFieldData(GUID fieldUID) {
        this(fieldUID, null, null);
    }

    public ResolutionFieldData(GUID fieldUID, ResolutionFieldValue minValue, ResolutionFieldValue maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public ResolutionFieldData(GUID fieldUID, Locale locale, ResolutionFieldValue minValue, ResolutionFieldValue maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeDouble, 2);
        // A null argument leaves MIN_VALUE unset, and getMinValue then builds a default value
        // object.
        if (minValue != null) {
            setOption(MIN_VALUE, minValue.getCoreValue());
        }
        if (maxValue != null) {
            setOption(MAX_VALUE, maxValue.getCoreValue());
        }
    }

    public ResolutionFieldValue getMinValue() {
        // hasOption selects between wrapping the stored value and a default object, so the
        // -Double.MAX_VALUE default is not what an absent bound returns.
        return hasOption(MIN_VALUE) ?
                new ResolutionFieldValue(getOption(MIN_VALUE, -Double.MAX_VALUE)) : new ResolutionFieldValue();
    }

    public ResolutionFieldValue getMaxValue() {
        return hasOption(MAX_VALUE) ?
                new ResolutionFieldValue(getOption(MAX_VALUE, Double.MAX_VALUE)) : new ResolutionFieldValue();
    }

    @Override
    public String getRawMinValue() {
        // The text is ResolutionFieldValue's toString, reached through String.valueOf.
        return String.valueOf(getMinValue());
    }

    @Override
    public String getRawMaxValue() {
        return String.valueOf(getMaxValue());
    }

    @Override
    protected FieldDataType getFieldDataType() {
        return FieldDataType.RESOLUTION;
    }

}
