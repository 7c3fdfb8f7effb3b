package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.DateRenderer;
import com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * Provides a factory for creating date {@link Editor} instances.
 */
public class DateEditorProvider implements EditorProvider
{
	/**
	 * Each call returns a new editor with its own chooser and change flag, so editors never share
	 * state.
	 */
	@Override
	public Editor createEditor ()
	{
		return new BaseEditor()
		{
			/**
			 * Stores the internally used date-chooser component.
			 */
			private FormattedDateChooser dateChooser;
			
			/**
			 * Flag indicating if our value was changed and therefor needs to be saved to the item.
			 */
			private boolean changedValue;
			
			/**
			 * Creates the component used as editor for the field.
			 * 
			 * @param fieldDefinition	the definition of the field, must not be null
			 * @param viewSet			the view set being used, must not be null
			 * @param fieldLayout		the layout of the field, must not be null
			 * @param itemEditor		the whole item editor, must not be null
			 * @param changeListener	the (optional) change listener which should be invoked on each change
			 *
			 * @return	returns the component using as editor for the field, never null
			 */
			@Override
			public JComponent getEditorComponent (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener changeListener)
			{
				// The chooser is recreated on every call and kept in a field.
				// updateEditorComponent, saveEditorComponent and requestFocusInWindow use the
				// latest one, so this method must run first.
				dateChooser = new FormattedDateChooser(null, true);
				dateChooser.addChangeListener (
					new ChangeListener()
					{
						// Created on the first notification and then reused, so every forwarded
						// change carries the same event object.
						private ChangeEvent	changeEvent = null;
						
						@Override
						public void stateChanged (ChangeEvent e)
						{
							// The field is marked as changed before the listener check, so saving
							// works even without an outside listener.
							changedValue = true;
							if (changeListener != null)
							{
								changeListener.stateChanged(changeEvent != null ? changeEvent : (changeEvent = new ChangeEvent(DateEditorProvider.this)));
							}
						}
						
					}
				);
				
				ComponentHelper.applyFontOptions (fieldLayout, dateChooser.getTextField());

				return dateChooser;
			}
			
			@Override
			public void updateEditorComponent (FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly)
			{
				GUID	uid	=	fieldDefinition.getFieldUID();

				if (item.hasValue (uid))
				{
					dateChooser.setValue (item.getDateValue (uid));
				}
				else
				{
					dateChooser.setValue (null);
				}

				// The chooser is disabled when the editor is read-only or when the field
				// definition does not allow edits.
				dateChooser.setEnabled (!readOnly && fieldDefinition.isEditable());
				// Reset after loading the value, so a change event raised by setValue does not
				// count as an edit.
				changedValue = false;
			}
			
			@Override
			public TableCellRenderer getTableCellRenderer (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new DateRenderer (fieldLayout);
			}
			
			@Override
			public void saveEditorComponent (FieldDefinition fieldDefinition, Item item)
			{
				// Nothing is written unless the value was changed, so an untouched field keeps its
				// stored value. Non-editable fields are never written.
				if (changedValue && fieldDefinition.isEditable())
				{
					Date value = (Date) dateChooser.getValue();
					// An emptied chooser clears the field instead of storing a null date.
					if (value != null)
						item.setDateValue (fieldDefinition.getFieldUID(), value);
					else
						item.clearValue (fieldDefinition.getFieldUID());
				}
			}

			@Override
			public void requestFocusInWindow()
			{
				dateChooser.requestFocusInWindow();
			}
			
		};
	}
	
}
