/*
 * Records length statistics as a double-type field with value interpretation 3. Each bound is
 * stored as the core value of a LengthInInchFieldValue and rewrapped in a new value object when
 * read. An absent bound yields a default-constructed LengthInInchFieldValue, not the numeric
 * default passed to getOption.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a length field.
 *
 */
public class LengthInInchFieldData extends FieldData {

    public LengthInInchFieldData(JPack coreData) {
        super(coreData);
    }

    public LengthInInchFieldData(GUID fieldUID) {
        this(fieldUID, null, null);
    }

    public LengthInInchFieldData(GUID fieldUID, LengthInInchFieldValue minValue, LengthInInchFieldValue maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public LengthInInchFieldData(GUID fieldUID, Locale locale, LengthInInchFieldValue minValue, LengthInInchFieldValue maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeDouble, 3);
        // A null bound leaves MIN_VALUE unset, and getMinValue then reports the default value
        // object.
        if (minValue != null) {
            setOption(MIN_VALUE, minValue.getCoreValue());
        }
        if (maxValue != null) {
            setOption(MAX_VALUE, maxValue.getCoreValue());
        }
    }

    public LengthInInchFieldValue getMinValue() {
        // hasOption decides the branch, so the -Double.MAX_VALUE default applies only if the
        // option is present but cannot be read as that type.
        if (hasOption(MIN_VALUE)) {
            return new LengthInInchFieldValue(getOption(MIN_VALUE, -Double.MAX_VALUE));
        }
        return new LengthInInchFieldValue();
    }

    public LengthInInchFieldValue getMaxValue() {
        if (hasOption(MAX_VALUE)) {
            return new LengthInInchFieldValue(getOption(MAX_VALUE, Double.MAX_VALUE));
        }
        return new LengthInInchFieldValue();
    }

    @Override
    public String getRawMinValue() {
        // Text comes from the value object's toString through String.valueOf, so its format is set
        // by LengthInInchFieldValue.
        return String.valueOf(getMinValue());
    }

    @Override
    public String getRawMaxValue() {
        return String.valueOf(getMaxValue());
    }

    @Override
    protected FieldDataType getFieldDataType() {
        return FieldDataType.LENGTH_IN_INCH;
    }

}
