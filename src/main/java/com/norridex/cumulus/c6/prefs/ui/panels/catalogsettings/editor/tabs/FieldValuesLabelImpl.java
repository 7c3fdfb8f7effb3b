/*
 * Edits a label-type catalog field's initial and fallback values with a combo box. The combo box
 * lists an empty entry followed by the enum names in Preferences.CUMULUS_LANGUAGE_ID. The stored
 * value is the chosen display name itself, not an enum key. Each combo box gets its own
 * MyComboBoxModel. Its item listener copies the model's selection into catalogField.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.ui.swing.widgets.ColorCellRenderer;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class FieldValuesLabelImpl extends FieldValuesPlainImpl {
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    public FieldValuesLabelImpl(FieldEditorDialog fieldEditorDialog) {
        super(fieldEditorDialog);
    }

    protected boolean hasInitialValue() {
        return true;
    }

    protected JComponent getFallbackValueComponent() {
        // The enum container comes from the dialog's catalog field, while reads and writes go to
        // the inherited catalogField.
        final JComboBox jComboBox = new JComboBox(new MyComboBoxModel(
                fieldEditorDialog.getCatalogField().getCatalogFieldEnumListValueContainer()));
        jComboBox.setRenderer(new ColorCellRenderer(jComboBox));
        final String oldSelection = catalogField.getFallbackValue();
        // A stored name that matches no entry leaves the model's selection null, so the combo box
        // starts with nothing selected.
        jComboBox.setSelectedItem(oldSelection);
        jComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Writes whatever the model holds as selected, which is the enum name or the empty
                // string.
                catalogField.setFallbackValue((String) jComboBox.getSelectedItem());
            }
        });
        return jComboBox;
    }

    protected JComponent getInitialValueComponent() {
        final JComboBox jComboBox = new JComboBox(new MyComboBoxModel(
                fieldEditorDialog.getCatalogField().getCatalogFieldEnumListValueContainer()));
        jComboBox.setRenderer(new ColorCellRenderer(jComboBox));
        final String oldSelection = catalogField.getInitialValue();
        jComboBox.setSelectedItem(oldSelection);
        jComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                catalogField.setInitialValue((String) jComboBox.getSelectedItem());
            }
        });
        return jComboBox;
    }

    /**
     * Builds its list from the enum keys once, at construction; names are looked up on each
     * access.
     */
    class MyComboBoxModel extends AbstractListModel implements ComboBoxModel {
        private static final String NO_VALUE = "";
        CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer;
        List enumIDs;
        /**
         * Starts as null and changes only through setSelectedItem on a recognised value.
         */
        String selectedObj = null;

        public MyComboBoxModel(CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer) {
            this.catalogFieldEnumListValueContainer = catalogFieldEnumListValueContainer;
            this.enumIDs = catalogFieldEnumListValueContainer.getEnumKeys();
        }

        /**
         * Selects the empty entry or the enum name equal to the given item;
         * any other value leaves the selection unchanged.
         */
        public void setSelectedItem(Object anItem) {
            // The empty string is checked first. The loop below still runs, but it can match only
            // an enum whose name is also empty.
            if (NO_VALUE.equals(anItem)) {
                selectedObj = NO_VALUE;
                fireContentsChanged(this, -1, -1);
            }
            for (Iterator iterator = enumIDs.iterator(); iterator.hasNext();) {
                Integer integer = (Integer) iterator.next();
                String val = catalogFieldEnumListValueContainer
                        .getEnumName(integer, Preferences.CUMULUS_LANGUAGE_ID);
                // If two enum keys share a name, the last match sets the selection; either way the
                // same string is selected.
                if (val != null && val.equals(anItem)) {
                    selectedObj = val;
                    fireContentsChanged(this, -1, -1);
                }
            }
        }

        public Object getSelectedItem() {
            return selectedObj;
        }

        public int getSize() {
            // One more than the number of keys, to make room for the empty entry at index 0.
            return enumIDs.size() + 1;
        }

        /**
         * Index 0 is the empty entry; the following indices map to the enum names.
         */
        public Object getElementAt(int index) {
            if (index == 0) return NO_VALUE;
            // Shifts the index by one past the empty entry. Index 1 maps to the first enum key.
            final Integer intObj = (Integer) enumIDs.get(index - 1);
            return catalogFieldEnumListValueContainer.getEnumName(intObj, Preferences.CUMULUS_LANGUAGE_ID);
        }
    }
}
