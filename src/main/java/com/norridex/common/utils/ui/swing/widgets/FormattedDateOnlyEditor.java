package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;

/**
 * Text field editor of a date-only value, typed and shown in the value's display format.
 */
public class FormattedDateOnlyEditor extends FormattedFieldValueEditor<DateOnlyFieldValue> {

    public FormattedDateOnlyEditor(DateOnlyFieldValue fieldValue) throws NullPointerException {
        super(fieldValue);
    }
}
