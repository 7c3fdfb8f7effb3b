/*
 * Edits resolution values on top of a formatted field-value editor and renders table cells with a
 * generic field-value renderer. The widget is created in getEditorComponent, so that call has to
 * come before update, save or focus requests. The widget's change events set changedValue and are
 * passed on to the caller's listener. updateEditorComponent fills the widget from the item and
 * clears the flag; saveEditorComponent writes back only after a change to an editable field.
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
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class ResolutionEditorProvider implements EditorProvider {

	@Override
	public Editor createEditor() {
		return new BaseEditor() {

			private FormattedFieldValueEditor<ResolutionFieldValue> fieldValueEditor;
			private boolean changedValue;
			
			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField, ItemEditor itemEditor, final ChangeListener changeListener) {
				fieldValueEditor = new FormattedFieldValueEditor<ResolutionFieldValue>(new ResolutionFieldValue());
				fieldValueEditor.addChangeListener(new ChangeListener() {
					// Built on the first change and then reused, with the provider as source.
					private ChangeEvent changeEvent = null;
					@Override
					public void stateChanged(ChangeEvent e) {
						changedValue = true;
						if (changeListener != null) {
							ChangeEvent evt;
							if (changeEvent == null)
								evt = changeEvent = new ChangeEvent(ResolutionEditorProvider.this);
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
				ResolutionFieldValue resolutionFieldValue = item.getResolutionValue(fieldDefinition.getFieldUID());
				fieldValueEditor.setValue(resolutionFieldValue);
				// Editing is allowed only when the dialog is not read-only and the field
				// definition itself is editable.
				fieldValueEditor.getEditor().setEditable(!readOnly && fieldDefinition.isEditable());
				// Cleared last so the value just loaded does not count as an edit.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField) {
				return new FieldValueRenderer(recordField);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				if (changedValue && fieldDefinition.isEditable()) {
					// The widget's value is stored directly; there is no path here that clears the
					// field.
					item.setResolutionValue(fieldDefinition.getFieldUID(), fieldValueEditor.getValue());
				}
			}

			@Override
			public void requestFocusInWindow() {
				fieldValueEditor.requestFocusInWindow();
			}
			
		};
	}
	
}
