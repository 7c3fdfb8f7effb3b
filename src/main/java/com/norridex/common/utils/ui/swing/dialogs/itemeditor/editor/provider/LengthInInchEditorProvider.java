/*
 * Edits length-in-inch values through a generic formatted field-value editor. getEditorComponent
 * creates the widget and hooks its change events. updateEditorComponent loads the item's value and
 * sets whether it can be edited. saveEditorComponent writes the widget's value back only when the
 * user changed it and the field is editable. The widget field is only assigned in
 * getEditorComponent, so that call must come before the others.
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
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class LengthInInchEditorProvider implements EditorProvider {

	@Override
	public Editor createEditor() {
		return new BaseEditor() {

			private FormattedFieldValueEditor<LengthInInchFieldValue> fieldValueEditor;
			// True once the widget reports a change after the last update; saving is skipped while
			// it is false.
			private boolean changedValue;
			
			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField, ItemEditor itemEditor, final ChangeListener changeListener) {
				fieldValueEditor = new FormattedFieldValueEditor<LengthInInchFieldValue>(new LengthInInchFieldValue());
				fieldValueEditor.addChangeListener(new ChangeListener() {
					// Lazily created and reused, with the provider as its source.
					private ChangeEvent changeEvent = null;
					@Override
					public void stateChanged(ChangeEvent e) {
						changedValue = true;
						if (changeListener != null) {
							ChangeEvent evt;
							if (changeEvent == null)
								evt = changeEvent = new ChangeEvent(LengthInInchEditorProvider.this);
							else
								evt = changeEvent;
							changeListener.stateChanged(evt);
						}
					}
				});
				ComponentHelper.applyFontOptions(recordField, fieldValueEditor.getEditor());
				return fieldValueEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField recordField, Item item, boolean readOnly) {
				LengthInInchFieldValue lengthInInchFieldValue = item.getLengthInInchValue(fieldDefinition.getFieldUID());
				fieldValueEditor.setValue(lengthInInchFieldValue);
				// Editability is set on the inner text component rather than the wrapper; both the
				// read-only flag and the field definition must allow editing.
				fieldValueEditor.getEditor().setEditable(!readOnly && fieldDefinition.isEditable());
				// Cleared last so that setValue above does not leave the editor marked as changed.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField) {
				return new FieldValueRenderer(recordField);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				if (changedValue && fieldDefinition.isEditable()) {
					// The widget's current value is written as is; there is no branch here that
					// clears the field.
					item.setLengthInInchValue(fieldDefinition.getFieldUID(), fieldValueEditor.getValue());
				}
			}

			@Override
			public void requestFocusInWindow() {
				fieldValueEditor.requestFocusInWindow();
			}
			
		};
	}
	
}
