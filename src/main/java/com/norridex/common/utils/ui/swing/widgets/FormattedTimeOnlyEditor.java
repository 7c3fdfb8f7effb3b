package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;

/**
 * Text field editor of a time-only value, typed and shown in the value's display format.
 */
public class FormattedTimeOnlyEditor extends FormattedFieldValueEditor<TimeOnlyFieldValue> {

    public FormattedTimeOnlyEditor(TimeOnlyFieldValue fieldValue) throws NullPointerException {
        super(fieldValue);
    }
}
