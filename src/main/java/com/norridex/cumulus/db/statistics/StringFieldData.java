/*
 * Records string statistics for a string field with value interpretation 0, keeping the min and
 * max strings as given. It can also ask for the most frequent items through the TOP_ITEMS option.
 * Absent bounds read as empty strings.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Keeps the statistics of a string field.
 *
 */
public class StringFieldData extends FieldData {

    public StringFieldData(JPack coreData) {
        super(coreData);
    }

    public StringFieldData(GUID fieldUID) {
        this(fieldUID, null, null);
    }

    public StringFieldData(GUID fieldUID, String minValue, String maxValue) {
        this(fieldUID, null, minValue, maxValue);
    }

    public StringFieldData(GUID fieldUID, Locale locale, String minValue, String maxValue) {
        super(fieldUID, locale, Cumulus.FieldTypeString, 0);
        // A null bound leaves the option unset, so the matching getter later returns "" rather
        // than null.
        if (minValue != null) {
            setOption(MIN_VALUE, minValue);
        }
        if (maxValue != null) {
            setOption(MAX_VALUE, maxValue);
        }
    }

    public String getMinValue() {
        return getOption(MIN_VALUE, "");
    }

    public String getMaxValue() {
        return getOption(MAX_VALUE, "");
    }

    @Override
    public String getRawMinValue() {
        // Returns the stored string unchanged, so an empty minimum and an absent one look the
        // same.
        return getMinValue();
    }

    @Override
    public String getRawMaxValue() {
        return getMaxValue();
    }

    /**
     * Stores only the requested count under TOP_ITEMS and does not check it; other code must read
     * the option and supply the items.
     */
    public void setTopItemsRequest(int numberOfTopItemsToFind) {
        setOption(TOP_ITEMS, numberOfTopItemsToFind);
    }

    @Override
    protected FieldDataType getFieldDataType() {
        return FieldDataType.STRING;
    }

}
