/*
 * Edits a data-size field through a formatted value editor that wraps a DataSizeFieldValue.
 * updateEditorComponent loads the item's value and clears the changed flag. The change listener
 * sets the flag on edits and notifies the dialog, and saveEditorComponent writes the editor's
 * value back only when it changed and the field is editable. The registry uses this provider for
 * both integer and long fields with interpretation 4.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class DataSizeEditorProvider implements EditorProvider {
    @Override
    public Editor createEditor() {
        return new BaseEditor() {
            private FormattedFieldValueEditor<DataSizeFieldValue> fieldValueEditor;
            private boolean changedValue;

            @Override
            public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener changeListener) {
                // Each call builds a new component from a newly constructed DataSizeFieldValue and
                // drops the previous one; the item's value arrives only with
                // updateEditorComponent.
                fieldValueEditor = new FormattedFieldValueEditor<>(new DataSizeFieldValue());
                fieldValueEditor.addChangeListener(new ChangeListener() {
                    private ChangeEvent changeEvent = null;

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        changedValue = true;
                        // A single lazily created event carries the provider as its source, just
                        // as in the boolean editor.
                        if (changeListener != null) changeListener.stateChanged(
                                ((changeEvent == null) ? (changeEvent = new ChangeEvent(DataSizeEditorProvider.this)) : changeEvent)
                        );
                    }
                });
                // Font options go to the inner editor returned by getEditor, the same component
                // whose editability is set on update.
                ComponentHelper.applyFontOptions(fieldLayout, fieldValueEditor.getEditor());
                return fieldValueEditor;
            }

            @Override
            public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
                DataSizeFieldValue dataSizeFieldValue = item.getDataSizeValue(fieldDefinition.getFieldUID());
                fieldValueEditor.setValue(dataSizeFieldValue);
                // Read-only is applied by making the inner editor non-editable rather than
                // disabling it, unlike the boolean editor, which disables its checkbox.
                fieldValueEditor.getEditor().setEditable(!readOnly && fieldDefinition.isEditable());
                // The flag is cleared after setValue, so a loaded value is never saved back as an
                // edit.
                changedValue = false;
            }

            @Override
            public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
                return new FieldValueRenderer(fieldLayout);
            }

            @Override
            public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
                // Nothing is written when the value was only loaded or the field cannot be edited.
                if (changedValue && fieldDefinition.isEditable()) {
                    item.setDataSizeValue(fieldDefinition.getFieldUID(), fieldValueEditor.getValue());
                }
            }

            @Override
            public void requestFocusInWindow() {
                fieldValueEditor.requestFocusInWindow();
            }
        };
    }
}
