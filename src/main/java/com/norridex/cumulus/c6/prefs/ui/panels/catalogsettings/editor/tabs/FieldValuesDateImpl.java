/*
 * Edits a date-time catalog field's initial and fallback values with a date chooser. Values are
 * stored as whole seconds since the epoch, in text form. createEditor turns a stored string into a
 * Date for display and connects the chooser to a small callback. The callback writes the chosen
 * date back to the inherited catalogField.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.utils.Str;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

/**
 * Initial and fallback editors share createEditor and differ only in which catalogField setter
 * their callback calls.
 */
public class FieldValuesDateImpl extends FieldValuesPlainImpl {

    public FieldValuesDateImpl(FieldEditorDialog fieldEditorDialog) {
        super(fieldEditorDialog);
    }

    protected boolean hasInitialValue() {
        return true;
    }

    protected JComponent getFallbackValueComponent() {
        return createEditor(new ChangeListener() {
            public void valueChanged(Date newValue) {
                if (newValue != null) {
                    // Dividing by 1000 drops the milliseconds, so 90500 ms is stored as "90". A
                    // cleared chooser stores an empty string.
                    catalogField.setFallbackValue(String.valueOf(newValue.getTime() / 1000));
                } else {
                    catalogField.setFallbackValue("");
                }
            }
        }, catalogField.getFallbackValue());
    }

    protected JComponent getInitialValueComponent() {
        return createEditor(new ChangeListener() {
            public void valueChanged(Date newValue) {
                if (newValue != null) {
                    catalogField.setInitialValue(String.valueOf(newValue.getTime() / 1000));
                } else {
                    catalogField.setInitialValue("");
                }
            }
        }, catalogField.getInitialValue());
    }

    /**
     * Parsing falls through three forms in order: epoch seconds, then a MEDIUM date-time and then
     * a SHORT date-time in the default locale. If all three fail, the date stays null.
     */
    private FormattedDateChooser createEditor(final ChangeListener changeListener, String initialValue) {
        Date date = null;
        if (!Str.isEmpty(initialValue)) {
            try {
                // The stored seconds are scaled back to milliseconds, so "90" becomes 90000 ms.
                // The multiplication is done in long, which avoids int overflow.
                date = new Date(Long.parseLong(initialValue) * 1000);
            } catch (NumberFormatException ex) {
                // Reached only when the text is not a plain number. This lets values stored in a
                // locale date-time format still load.
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                try {
                    date = dateFormat.parse(initialValue);
                } catch (ParseException e) {
                    dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    try {
                        date = dateFormat.parse(initialValue);
                    } catch (ParseException ignored) {
                    }
                }
            }
        }
        final FormattedDateChooser dateChooser = new FormattedDateChooser(true);
        // A null date leaves the chooser empty instead of showing a wrong value.
        dateChooser.setValue(date);
        dateChooser.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The cast relies on the chooser holding a Date or null.
                changeListener.valueChanged((Date) dateChooser.getValue());
            }
        });
        return dateChooser;
    }

    /**
     * Keeps the setter choice out of createEditor, so one editor builder serves both values.
     */
    private static interface ChangeListener {
        public void valueChanged(Date newValue);
    }
}
