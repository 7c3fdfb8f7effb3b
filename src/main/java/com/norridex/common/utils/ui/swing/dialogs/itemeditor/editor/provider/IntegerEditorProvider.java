/*
 * Builds editors for integer fields of an Item around a FormattedFieldValueEditor holding an
 * IntegerFieldValue, whose regional-settings option follows the field layout. getEditorComponent
 * creates the widget and a listener that marks the value changed and forwards the event.
 * updateEditorComponent loads the item's value and clears that mark, and saveEditorComponent
 * writes back only when the value is marked and the field definition is editable. All later calls
 * use the editor stored by getEditorComponent, so it must run first.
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
 * Provides a factory for creating integer {@link Editor} instances.
 */
public class IntegerEditorProvider implements EditorProvider
{
	public Editor createEditor ()
	{
		return new BaseEditor()
		{
			// Set on each getEditorComponent call and used by every later update, save and focus
			// request.
			private FormattedFieldValueEditor<FormattedFieldValuesEditor.IntegerFieldValue> fieldValueEditor;
			private boolean	changedValue;
			
			public JComponent getEditorComponent (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener changeListener)
			{
				FormattedFieldValuesEditor.IntegerFieldValue	value = new FormattedFieldValuesEditor.IntegerFieldValue();
				value.setUseRegionalSettings (fieldLayout.getUseRegionalSettings());
				fieldValueEditor = new FormattedFieldValueEditor<> (value);
				fieldValueEditor.addChangeListener (
					new ChangeListener()
					{
						// Built on first use and then reused, so the outer listener always
						// receives the same event object, with the provider as its source.
						private ChangeEvent	changeEvent = null;
						
						public void stateChanged (ChangeEvent e)
						{
							changedValue = true;
							if (changeListener != null)
							{
								changeListener.stateChanged(changeEvent != null ? changeEvent : (changeEvent = new ChangeEvent(IntegerEditorProvider.this)));
							}
						}
						
					}
				);
				ComponentHelper.applyFontOptions (fieldLayout, fieldValueEditor.getEditor());

				return fieldValueEditor;
			}
			
			public void updateEditorComponent (FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly)
			{
				GUID											guid = fieldDefinition.getFieldUID();
				// Each load builds a fresh value object and applies the layout's regional setting
				// to it again, so the value passed to the widget keeps the formatting option it
				// was created with; when the item has no value, it stays empty.
				FormattedFieldValuesEditor.IntegerFieldValue	value = new FormattedFieldValuesEditor.IntegerFieldValue();

				value.setUseRegionalSettings (fieldLayout.getUseRegionalSettings());
				if (item.hasValue (guid))
				{
					value.setValue (item.getIntValue (guid));
				}
				fieldValueEditor.setValue (value);
				fieldValueEditor.setEditable (!readOnly && fieldDefinition.isEditable());
				// Cleared after setValue, so loading alone does not count as a user edit even if
				// the widget reports it as a change.
				changedValue = false;
			}
			
			public TableCellRenderer getTableCellRenderer (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new NumberRenderer (NumberRenderer.Mode.INTEGER, fieldLayout);
			}
			
			public void saveEditorComponent (FieldDefinition fieldDefinition, Item item)
			{
				if (changedValue && fieldDefinition.isEditable())
				{
					FormattedFieldValuesEditor.IntegerFieldValue	value = fieldValueEditor.getValue();

					// An empty value clears the field; otherwise the integer from getValue is
					// stored, so typing 42 into a field that loaded empty sets 42 on the item.
					if (value.hasValue())
					{
						item.setIntValue (fieldDefinition.getFieldUID(), value.getValue());
					}
					else
					{
						item.clearValue (fieldDefinition.getFieldUID());
					}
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
