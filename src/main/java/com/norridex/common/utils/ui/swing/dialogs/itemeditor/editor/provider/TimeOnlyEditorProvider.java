/*
 * Provides the editor for time-only field values: a formatted time field that marks itself as
 * changed and passes each edit on to the item editor's change listener. updateEditorComponent
 * loads the item's value, or null when it has none, and enables the field only if it is not
 * read-only and is editable. It then clears the changed flag. saveEditorComponent writes back only
 * when the user changed the value and the field is editable, and clears the field when the editor
 * holds null. In tables, cells use a FieldValueRenderer built from the record field's options.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedTimeOnlyEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class TimeOnlyEditorProvider implements EditorProvider {

	@Override
	public Editor createEditor() {
		return new BaseEditor() {

			private FormattedTimeOnlyEditor formattedTimeOnlyEditor;
			// Set by edits and cleared after each load, it keeps saves from writing back values
			// that were only loaded.
			private boolean changedValue;
			
			@Override
			public JComponent getEditorComponent(final FieldDefinition fieldDef, String name, RecordField recordField, final ItemEditor itemEditor,
					final ChangeListener changeListener) {
				formattedTimeOnlyEditor = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());
				formattedTimeOnlyEditor.addChangeListener(new ChangeListener() {

					// A single ChangeEvent, whose source is the provider, is made on first use and
					// reused for every later notification.
					private ChangeEvent changeEvent = null;
					
					@Override
					public void stateChanged(ChangeEvent e) {
						changedValue = true;
						// delegate for item editor
						if(changeListener != null)
							changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(TimeOnlyEditorProvider.this)) : changeEvent);
					}
					
				});
				// The record field's font options are applied to the inner text editor, not the
				// wrapper.
				ComponentHelper.applyFontOptions(recordField, formattedTimeOnlyEditor.getEditor());
				return formattedTimeOnlyEditor;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDef, RecordField record, Item item, boolean readOnly) {
				GUID fieldUID = fieldDef.getFieldUID();
				if(item.hasValue(fieldUID)) {
					formattedTimeOnlyEditor.setValue(item.getTimeOnlyValue(fieldUID));
				}
				else {
					formattedTimeOnlyEditor.setValue(null);
				}
				formattedTimeOnlyEditor.setEnabled(!readOnly && fieldDef.isEditable());
				// Cleared after setValue, so a change notification raised while loading doesn't
				// count as a user edit.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDef, String name, RecordField recordField) {
				return new FieldValueRenderer(recordField);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDef, Item item) {
				// An editor holding null clears the item's value rather than writing an empty
				// time.
				if (changedValue && fieldDef.isEditable()) {
					TimeOnlyFieldValue fieldValue = formattedTimeOnlyEditor.getValue();
					if (fieldValue != null) {
						item.setTimeOnlyValue(fieldDef.getFieldUID(), fieldValue);
					} else {
						item.clearValue(fieldDef.getFieldUID());
					}
				}
			}

			@Override
			public void requestFocusInWindow() {
				formattedTimeOnlyEditor.requestFocusInWindow();
			}
			
		};
	}
	
	
}
