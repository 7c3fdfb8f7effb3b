/*
 * Edits a boolean catalog field's initial and fallback values, each through its own checkbox. Each
 * checkbox starts from the field's stored string. Each toggle writes the string straight back into
 * the inherited catalogField, so nothing has to be saved separately.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class FieldValuesBooleanImpl extends FieldValuesPlainImpl {
    /**
     * Only these two exact strings are ever written. Reading accepts only "true" as checked.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    public FieldValuesBooleanImpl(FieldEditorDialog fieldEditorDialog) {
        super(fieldEditorDialog);
    }

    protected boolean hasInitialValue() {
        return true;
    }

    protected JComponent getInitialValueComponent() {
        // Comparing the constant against the stored value means a null, "TRUE" or any other text
        // shows as unchecked rather than failing.
        final JCheckBox jCheckBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.boolean.initialvalue.label", false),
                TRUE.equals(catalogField.getInitialValue()));
        jCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Fires on every selection change, so the field always holds the current checkbox
                // state.
                catalogField.setInitialValue(jCheckBox.isSelected() ? TRUE : FALSE);
            }
        });
        return jCheckBox;
    }

    protected JComponent getFallbackValueComponent() {
        final JCheckBox jCheckBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.boolean.initialvalue.label", false),
                TRUE.equals(catalogField.getFallbackValue()));
        jCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Same mapping as the initial value, but written to the fallback value.
                catalogField.setFallbackValue(jCheckBox.isSelected() ? TRUE : FALSE);
            }
        });
        return jCheckBox;
    }
}
