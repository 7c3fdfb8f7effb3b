/*
 * Edits a boolean field with a three-state checkbox: selected means true, unselected means false
 * and the third state means no value. updateEditorComponent loads the item's value and clears the
 * changed flag. The item listener sets the flag on any later state change and notifies the dialog,
 * and saveEditorComponent writes back only when the flag is set and the field is editable.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.BooleanRenderer;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class BooleanEditorProvider implements EditorProvider {
    @Override
    public Editor createEditor() {
        return new BaseEditor() {
            private TristateCheckBox checkBox;
            // True only after a checkbox state change that follows the last updateEditorComponent,
            // so a save never overwrites values the user did not touch.
            private boolean changedValue;

            @Override
            public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener changeListener) {
                // The checkbox starts in the third state, matching an item with no value, until
                // updateEditorComponent sets the real state.
                checkBox = new TristateCheckBox("", TristateCheckBox.State.Tristate, false);
                checkBox.addItemListener(new ItemListener() {
                    // One event is created on the first change and then reused; its source is the
                    // provider instance, not the checkbox.
                    private ChangeEvent changeEvent = null;

                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        changedValue = true;
                        if (changeListener != null) changeListener.stateChanged(
                                ((changeEvent == null) ? (changeEvent = new ChangeEvent(BooleanEditorProvider.this)) : changeEvent)
                        );
                    }
                });
                ComponentHelper.applyFontOptions(fieldLayout, checkBox);
                return checkBox;
            }

            @Override
            public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
                GUID guid = fieldDefinition.getFieldUID();
                // A missing value shows as the third state, so an item without this field shows
                // Tristate, and saving it unchanged writes nothing.
                checkBox.setState(item.hasValue(guid) ?
                        (item.getBooleanValue(guid) ? TristateCheckBox.State.Selected : TristateCheckBox.State.Unselected)
                        : TristateCheckBox.State.Tristate);
                checkBox.setEnabled(!readOnly && fieldDefinition.isEditable());
                // The flag is reset after setState, so any item event fired while loading the
                // value does not count as a user change.
                changedValue = false;
            }

            @Override
            public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
                return new BooleanRenderer(fieldLayout);
            }

            @Override
            public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
                // Unchanged or non-editable fields are skipped, leaving the item's stored value as
                // it was.
                if (changedValue && fieldDefinition.isEditable()) {
                    TristateCheckBox.State state = checkBox.getState();
                    if (state == TristateCheckBox.State.Selected) {
                        item.setBooleanValue(fieldDefinition.getFieldUID(), true);
                    } else if (state == TristateCheckBox.State.Unselected) {
                        item.setBooleanValue(fieldDefinition.getFieldUID(), false);
                    } else {
                        // The third state removes the value instead of writing false.
                        item.clearValue(fieldDefinition.getFieldUID());
                    }
                }
            }

            @Override
            public void requestFocusInWindow() {
                checkBox.requestFocusInWindow();
            }


        };
    }
}
