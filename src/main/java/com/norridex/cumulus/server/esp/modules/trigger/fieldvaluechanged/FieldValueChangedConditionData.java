/*
 * Wraps the JPack of a field-value-changed condition so that the field short ID can be read
 * through RecordPackWrapper.
 */
package com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged;

import com.norridex.cumulus.db.trigger.FieldValueChangedConditionKeys;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class FieldValueChangedConditionData extends RecordPackWrapper implements FieldValueChangedConditionKeys {

    public FieldValueChangedConditionData(JPack iIConditionData) {
        super(iIConditionData);
    }

    public int getFieldShortID() {
        // The default of -1 is returned when the pack lacks KEY_FIELD_SHORT_ID, so callers can
        // test for that value.
        return getOption(KEY_FIELD_SHORT_ID, -1);
    }
}
