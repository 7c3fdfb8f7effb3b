/*
 * Builds editors for floating-point fields of an Item around a FormattedFieldValueEditor holding a
 * DoubleFieldValue. Values come in through updateEditorComponent, which also clears the
 * changedValue flag. They go back out through saveEditorComponent, which writes only if the
 * listener saw a change and the field definition is editable. getEditorComponent must be called
 * first, because the other methods use the editor it stores.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.NumberRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * Provides a factory for creating double {@link Editor} instances.
 */
public class DoubleEditorProvider implements EditorProvider
{
	public Editor createEditor ()
	{
		return new BaseEditor()
		{
			private FormattedFieldValueEditor<FormattedFieldValuesEditor.DoubleFieldValue>		fieldValueEditor;
			private boolean changedValue;
			
			public JComponent getEditorComponent (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener changeListener)
			{
				fieldValueEditor = new FormattedFieldValueEditor<>(new FormattedFieldValuesEditor.DoubleFieldValue());
				fieldValueEditor.addChangeListener (
					new ChangeListener()
					{
						// Created lazily once and then reused, so all forwarded events share one
						// instance whose source is the provider itself.
						private ChangeEvent	changeEvent = null;
						
						public void stateChanged (ChangeEvent e)
						{
							changedValue = true;
							if (changeListener != null)
							{
								changeListener.stateChanged(changeEvent != null ? changeEvent : (changeEvent = new ChangeEvent(DoubleEditorProvider.this)));
							}
						}
						
					}
				);
				ComponentHelper.applyFontOptions (fieldLayout, fieldValueEditor.getEditor());
				return fieldValueEditor;
			}
			
			public void updateEditorComponent (FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly)
			{
				GUID	uid = fieldDefinition.getFieldUID();
				// An absent item value maps to a new empty DoubleFieldValue, so the widget shows
				// nothing instead of keeping the number from the previously loaded item.
				if (item.hasValue (uid))
					fieldValueEditor.setValue (new FormattedFieldValuesEditor.DoubleFieldValue (item.getDoubleValue(uid)));
				else
					fieldValueEditor.setValue (new FormattedFieldValuesEditor.DoubleFieldValue());
				// Editing is allowed only when the dialog is not read-only and the field itself is
				// editable; a read-only dialog with an editable field still gives false.
				fieldValueEditor.setEditable (!readOnly && fieldDefinition.isEditable());
				changedValue = false;
			}
			
			public TableCellRenderer getTableCellRenderer (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new NumberRenderer (NumberRenderer.Mode.DOUBLE, fieldLayout);
			}
			
			public void saveEditorComponent (FieldDefinition fieldDefinition, Item item)
			{
				// Nothing is written unless the value changed since the last load and the field
				// definition is editable, so loading and then saving an item leaves untouched
				// fields as they were.
				if (changedValue && fieldDefinition.isEditable())
				{
					FormattedFieldValuesEditor.DoubleFieldValue	value = fieldValueEditor.getValue();
					// An empty value clears the field, so erasing the number removes it from the
					// item rather than storing some number.
					if (value.hasValue())
						item.setDoubleValue (fieldDefinition.getFieldUID(), value.getValue());
					else
						item.clearValue (fieldDefinition.getFieldUID());
				}
			}
			
			@Override
			public void requestFocusInWindow()
			{
				fieldValueEditor.requestFocusInWindow();
			}
			
		};
	}
	
}
