/*
 * Wraps the statistics record for a field definition itself rather than for a range of values.
 * Both raw bounds are the field UID as text, and every constructor sets the level option to 0.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * This class wraps a field-specific recordPack to
 * provide field-specific information for statistics information.
 *
 */
public class FieldDefinitionData extends FieldData {

    public FieldDefinitionData(JPack coreData) {
        super(coreData);
        // Overwrites any level already stored in the given pack with 0.
        setOption(FIELD_LEVEL,0);
    }

    public FieldDefinitionData(FieldDefinition fieldDefinition) {
        // Uses the JVM default locale, so FIELD_LOCALE is always set on this path.
        this(fieldDefinition, Locale.getDefault());
        setOption(FIELD_LEVEL,0);
    }

    public FieldDefinitionData(FieldDefinition fieldDefinition, Locale locale) {
        super(fieldDefinition.getFieldUID(), locale, fieldDefinition.getFieldType(), fieldDefinition.getValueInterpretation());
        setOption(FIELD_LEVEL, 0);
    }

    public FieldDefinitionData(FieldDefinition fieldDefinition, boolean currentCollection) {
        this(fieldDefinition);
        setCurrentCollection(currentCollection);
    }

    public String getRawMinValue() {
        // Requires that the pack holds a field UID; min and max give the same string.
        return getFieldUID().toString();
    }

    public String getRawMaxValue() {
        return getFieldUID().toString();
    }

    protected FieldDataType getFieldDataType() {
        return FieldDataType.FIELD_DEFINITION;
    }

}
