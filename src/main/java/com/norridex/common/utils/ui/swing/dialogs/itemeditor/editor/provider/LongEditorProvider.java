/*
 * Edits long integer values with a formatted field-value editor whose value object carries the
 * record field's regional-settings flag. getEditorComponent builds the widget and forwards its
 * change events. updateEditorComponent loads a fresh value from the item. saveEditorComponent
 * either stores the number or clears the field. Every call other than getEditorComponent relies on
 * the widget it creates.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.NumberRenderer;
import com.norridex.common.utils.ui.swing.renderers.NumberRenderer.Mode;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.LongFieldValue;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class LongEditorProvider implements EditorProvider {

	@Override
	public Editor createEditor() {
		return new BaseEditor() {

			private FormattedFieldValueEditor<LongFieldValue> fieldValueEditor;
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField, ItemEditor itemEditor, final ChangeListener changeListener) {
				LongFieldValue longFieldValue = new LongFieldValue();
				// The initial value object already carries the regional-settings flag, matching
				// the objects built in updateEditorComponent.
				longFieldValue.setUseRegionalSettings(recordField.getUseRegionalSettings());
				fieldValueEditor = new FormattedFieldValueEditor<LongFieldValue>(longFieldValue);
				fieldValueEditor.addChangeListener(new ChangeListener() {
					// Created once and reused for every forwarded notification.
					private ChangeEvent changeEvent = null;

					@Override
					public void stateChanged(ChangeEvent e) {
						changedValue = true;
						if (changeListener != null) {
							ChangeEvent evt;
							if (changeEvent == null)
								evt = changeEvent = new ChangeEvent(LongEditorProvider.this);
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
				GUID fieldUID = fieldDefinition.getFieldUID();
				// A new value object is built on every load, so nothing from the previously shown
				// item carries over; setValue is only called when the item actually holds a value
				// for the field.
				LongFieldValue fieldValue = new LongFieldValue();
				fieldValue.setUseRegionalSettings(recordField.getUseRegionalSettings());
				if (item.hasValue(fieldUID))
					fieldValue.setValue(item.getLongValue(fieldUID));
				fieldValueEditor.setValue(fieldValue);
				// Here editability is set on the wrapper itself, not on its inner editor.
				fieldValueEditor.setEditable(!readOnly && fieldDefinition.isEditable());
				// Cleared after loading so the programmatic setValue does not count as a user
				// edit.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField) {
				return new NumberRenderer(Mode.LONG, recordField);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				if (changedValue && fieldDefinition.isEditable()) {
					LongFieldValue value = fieldValueEditor.getValue();
					// An emptied editor clears the field on the item rather than storing a number.
					if (value.hasValue()) {
						item.setLongValue(fieldDefinition.getFieldUID(), value.getValue());
					} else {
						item.clearValue(fieldDefinition.getFieldUID());
					}
				}
			}

			@Override
			public void requestFocusInWindow() {
				fieldValueEditor.requestFocusInWindow();
			}
			
		};
	}
	
}
