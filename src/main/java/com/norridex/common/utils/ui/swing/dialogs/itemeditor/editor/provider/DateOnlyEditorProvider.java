/*
 * Builds editors for date-only fields of an Item. getEditorComponent creates a
 * FormattedDateOnlyEditor and wires a change listener to it. updateEditorComponent loads the
 * item's value and clears the dirty flag, and saveEditorComponent writes back only when the user
 * changed something. These methods share the fieldValueEditor and changedValue fields, so
 * getEditorComponent must run first: the others dereference fieldValueEditor and would throw
 * NullPointerException before it is set. Table cells are drawn by a FieldValueRenderer, not by
 * this editor.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.FormattedDateOnlyEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * Provides a factory for creating date-only {@link Editor} instances.
 */
public class DateOnlyEditorProvider implements EditorProvider
{
	public Editor createEditor ()
	{
		return new BaseEditor()
		{
			private FormattedDateOnlyEditor	fieldValueEditor;
			// Dirty flag: the listener sets it on any change of the widget, each load clears it,
			// and saving checks it so an untouched field is never written back.
			private boolean					changedValue;

			@Override
			public JComponent getEditorComponent (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener changeListener)
			{
				fieldValueEditor = new FormattedDateOnlyEditor (new DateOnlyFieldValue());
				fieldValueEditor.addChangeListener (
					new ChangeListener()
					{
						// Created on the first notification and reused afterwards, so every
						// forwarded event is the same object, and its source is the provider
						// rather than the widget.
						private ChangeEvent	changeEvent = null;
						
						@Override
						public void stateChanged (ChangeEvent e)
						{
							changedValue = true;
							if (changeListener != null)
							{
								changeListener.stateChanged(changeEvent != null ? changeEvent : (changeEvent = new ChangeEvent(DateOnlyEditorProvider.this)));
							}
						}
						
					}
				);

				ComponentHelper.applyFontOptions (fieldLayout, fieldValueEditor.getEditor());
				// The tooltip shows how a fixed sample value is displayed, which gives the user
				// the expected input format in the current display style.
				DateOnlyFieldValue	dummy = new DateOnlyFieldValue();
				dummy.setValue (20, 12, 1977);
				fieldValueEditor.getEditor().setToolTipText ("Format: " + dummy.getDisplayString());

				return fieldValueEditor;
			}
			
			@Override
			public void updateEditorComponent (FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly)
			{
				DateOnlyFieldValue	value = item.getDateOnlyValue (fieldDefinition.getFieldUID());
				fieldValueEditor.setValue (value);
				fieldValueEditor.getEditor().setEditable (!readOnly && fieldDefinition.isEditable());
				// Cleared after setValue, so a change event that loading the value might fire does
				// not mark the field as edited.
				changedValue = false;
			}
			
			@Override
			public TableCellRenderer getTableCellRenderer (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new FieldValueRenderer (fieldLayout);
			}
			
			@Override
			public void saveEditorComponent (FieldDefinition fieldDefinition, Item item)
			{
				if (changedValue && fieldDefinition.isEditable())
				{
					DateOnlyFieldValue	value = fieldValueEditor.getValue();

					// A null result, or one without a value, clears the field instead of storing
					// an empty date-only value.
					if ((value != null) && value.hasValue())
					{
						item.setDateOnlyValue (fieldDefinition.getFieldUID(), value);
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
