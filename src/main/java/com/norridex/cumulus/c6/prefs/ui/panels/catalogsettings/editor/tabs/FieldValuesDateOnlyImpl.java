/*
 * Edits a date-only catalog field's initial and fallback values. Values are stored as the integer
 * core value of a DateOnlyFieldValue, in text form. createEditor loads the stored string into a
 * DateOnlyFieldValue, wraps it in an editor and forwards each change to a callback. The callback
 * writes the new value back to catalogField.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.ui.swing.widgets.FormattedDateOnlyEditor;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.utils.Str;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

public class FieldValuesDateOnlyImpl extends FieldValuesPlainImpl {

    public FieldValuesDateOnlyImpl(FieldEditorDialog fieldEditorDialog) {
        super(fieldEditorDialog);
    }

    protected boolean hasInitialValue() {
        return true;
    }

    protected JComponent getFallbackValueComponent() {
        return createEditor(new ChangeListener() {
            public void valueChanged(DateOnlyFieldValue newValue) {
                // A null value, or one without a value, is stored as an empty string rather than
                // as a number.
                if (newValue != null && newValue.hasValue()) {
                    catalogField.setFallbackValue(String.valueOf(newValue.getCoreValue()));
                } else {
                    catalogField.setFallbackValue("");
                }
            }
        }, catalogField.getFallbackValue());
    }

    protected JComponent getInitialValueComponent() {
        return createEditor(new ChangeListener() {
            public void valueChanged(DateOnlyFieldValue newValue) {
                if (newValue != null && newValue.hasValue()) {
                    catalogField.setInitialValue(String.valueOf(newValue.getCoreValue()));
                } else {
                    catalogField.setInitialValue("");
                }
            }
        }, catalogField.getInitialValue());
    }

    /**
     * An empty or non-numeric stored string leaves the DateOnlyFieldValue as newly constructed;
     * the parse error is ignored.
     */
    private FormattedDateOnlyEditor createEditor(final ChangeListener changeListener, String initialValue) {
        final DateOnlyFieldValue dateOnlyFieldValue = new DateOnlyFieldValue();
        if (!Str.isEmpty(initialValue)) {
            try {
                // For example, "42" is passed on as core value 42. Text such as "4.2" is skipped.
                dateOnlyFieldValue.setCoreValue(Integer.parseInt(initialValue));
            } catch (NumberFormatException ignored) {
            }
        }
        final FormattedDateOnlyEditor formattedDateOnlyEditor = new FormattedDateOnlyEditor(dateOnlyFieldValue);
        formattedDateOnlyEditor.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Passes on whatever the editor currently holds, so the callback decides whether
                // it counts as empty.
                changeListener.valueChanged(formattedDateOnlyEditor.getValue());
            }
        });
        return formattedDateOnlyEditor;
    }

    /**
     * Lets one editor builder serve both the initial and the fallback setter.
     */
    private static interface ChangeListener {
        public void valueChanged(DateOnlyFieldValue newValue);
    }
}
