/*
 * Builds editors for string enumeration fields. getEditorComponent picks a combo box for single
 * selection, or a scrolling checkable list when the layout's preferred single-value enum view is 1
 * or the field's value interpretation is 7. Only one of comboBox and checkableList is ever
 * assigned, and every later method branches on whether comboBox is null. updateEditorComponent
 * rebuilds the widget's model from the field definition's enum IDs and the item's current value.
 * saveEditorComponent writes the selection back, but only when the changedValue flag shows an edit
 * since the last load. getEditorComponent must be called first.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItemImpl;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.common.utils.ui.swing.widgets.steppedcombobox.SteppedComboBox;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableCellRenderer;

public class StringEnumEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		// The fields of this anonymous editor keep one field's widget and selection state between
		// calls.
		return new BaseEditor()
		{
			private boolean allowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages;
			// Single value widget.
			private JComboBox comboBox;
			// List widget for multiple values or the preferred list view.
			private CheckableList checkableList;
			// States.
			private Set<Integer> selectedIDs;
			// Set by the widget listeners and cleared at the end of each updateEditorComponent
			// call.
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(final FieldDefinition fieldDefinition, String viewSet, final RecordField fieldLayout, final ItemEditor itemEditor, final ChangeListener changeListener)
			{
				allowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages = itemEditor.getRecordFieldOptions().getAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages();

				// Single value options: combo box unless the layout prefers enum view 1 or multiple selection (7) is allowed.
				if (fieldLayout.getPreferredSingleValueEnumView() != 1 && fieldDefinition.getValueInterpretation() != 7)
				{
					// Retrieve font color from RecordField.
					final Color defaultFontColor = new Color(fieldLayout.getFont().getColor());

					// Every item event from the combo box counts as an edit and is passed on using
					// a reused ChangeEvent.
					comboBox = new SteppedComboBox();
					comboBox.addItemListener(new ItemListener()
							{
								private ChangeEvent changeEvent = null;

								@Override
								public void itemStateChanged(ItemEvent e)
								{
									changedValue = true;

									if (changeListener != null)
									{
										changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(StringEnumEditorProvider.this) : changeEvent);
									}
								}
							});

					// The renderer draws unselected rows in the layout's font colour.
					final StringEnumComboBoxCellRenderer renderer = new StringEnumComboBoxCellRenderer(defaultFontColor);
					comboBox.setRenderer(renderer);

		            /*
			            Adjust the combo boxes font to reflect the fonts characteristics.
		            */
					ComponentHelper.applyFontOptions(fieldLayout, comboBox);
					// The renderer gets the font options too, because it paints the entries.
					ComponentHelper.applyFontOptions(fieldLayout, renderer);

					return comboBox;
				}

				// Checkable list options.
				final CheckableModel model = new CheckableModel();

				// This model is only a placeholder; updateEditorComponent replaces it with one
				// built from the field's enum IDs.
				checkableList = new CheckableList(model, true);

				// Any change the list reports marks the value edited and notifies the caller once
				// per change.
				checkableList.addChangeListener(new ChangeListener()
				{
					private ChangeEvent changeEvent = null;

					@Override
					public void stateChanged(ChangeEvent e)
					{
						changedValue = true;
						if (changeListener != null)
						{
							changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(StringEnumEditorProvider.this) : changeEvent);
						}
					}
				});

				// The visible height comes from wantedHeight below, not from this row count.
				checkableList.setVisibleRowCount(1);

				ComponentHelper.applyFontOptions(fieldLayout, checkableList);

				final FontMetrics fm = checkableList.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));
				final int lines = fieldLayout.getTextNumberOfLines();
				int lineHeight = fm.getHeight();

				final JScrollPane scrollPane = new JScrollPane(checkableList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				final Insets scrollPaneInsets = scrollPane.getInsets();
				final Insets checkableListInsets = checkableList.getInsets();

				final CheckableList.DefaultIndexableLanguageRenderer defaultIndexableLanguageRenderer =
						(CheckableList.DefaultIndexableLanguageRenderer) checkableList.getCellRenderer();
				final Insets rendererInsets = defaultIndexableLanguageRenderer.getInsets();
				// Each row is as tall as the font plus the top and bottom insets of the list's
				// cell renderer; the cast relies on the list using that renderer class.
				lineHeight += rendererInsets.top + rendererInsets.bottom;
				// For list insets 0+0, a 15-pixel font, renderer insets 1+1, 3 lines and scroll
				// insets 1+1, this gives 17 × 3 + 2 = 53.
				final int wantedHeight = checkableListInsets.top + checkableListInsets.bottom + lineHeight * lines + scrollPaneInsets.top + scrollPaneInsets.bottom;

				scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

				return scrollPane;
			}

			@Override
			public int getFieldNameTopOffset()
			{
				// The offset comes from the widget that was actually created.
				return comboBox != null ? comboBox.getInsets().top : checkableList.getInsets().top;
			}

			@Override
			public void updateEditorComponent(final FieldDefinition fieldDefinition, final RecordField fieldLayout, final Item item, final boolean readOnly)
			{
				// The order of enumIDs sets the order of the entries in both widgets.
				final StringEnumFieldValue stringEnumFieldValue = item.getStringEnumValue(fieldDefinition.getFieldUID());
				final List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();
				// changedValue is reset after either branch, so events raised while loading are
				// not counted as edits.
				if (comboBox != null)
				{
					// A new model holding display names is built on each update. It keeps no
					// listeners, and it ignores any selection that is not a String, so null leaves
					// the current selection unchanged.
					comboBox.setModel(new ComboBoxModel()
					{
						String selectedItem = null;

						@Override
						public void setSelectedItem(Object anItem)
						{
							if (anItem instanceof String)
							{
								selectedItem = (String) anItem;
							}
						}

						@Override
						public Object getSelectedItem()
						{
							return selectedItem;
						}

						@Override
						public int getSize()
						{
							return enumIDs.size();
						}

						@Override
						public Object getElementAt(int index)
						{
							return fieldDefinition.getStringEnumName(enumIDs.get(index));
						}

						@Override
						public void addListDataListener(ListDataListener l)
						{
						}

						@Override
						public void removeListDataListener(ListDataListener l)
						{
						}
					});
					// With enumIDs [4, 9, 12] and a stored ID of 9, the index is 1. With no value,
					// or an ID not in the list, it stays at -1 and nothing is selected.
					int i = -1;
					if (stringEnumFieldValue.hasValue())
					{
						i = enumIDs.indexOf(stringEnumFieldValue.getID());
					}
					comboBox.setSelectedIndex(i);
					comboBox.setEnabled(!readOnly && fieldDefinition.isEditable());
				}
				else
				{
					// A new set on each load. The checkable items below read and write it
					// directly, so ticking an item updates what saveEditorComponent stores.
					selectedIDs = new HashSet<Integer>();

					if (stringEnumFieldValue.hasValue())
					{
						selectedIDs.addAll(stringEnumFieldValue.getIDs());
					}

					// Allows more than one checked item only when the value interpretation is 7.
					checkableList.setMultipleValues(fieldDefinition.getValueInterpretation() == 7);

					final CheckableModel model = new CheckableModel();

					// Builds one item per enum ID, in definition order; each item captures its own
					// ID.
					for (final Integer enumID : enumIDs)
					{
						model.addCheckableItem(new CheckableItemImpl()
						{
							@Override public boolean isActive()
							{
								return selectedIDs.contains(enumID);
							}

							@Override public void setActive(boolean value)
							{
								if (value)
								{
									selectedIDs.add(enumID);
								}
								else
								{
									selectedIDs.remove(enumID);
								}
							}

							@Override public String getLabel()
							{
								return fieldDefinition.getStringEnumName(enumID);
							}
						});
					}

					// Replaces the placeholder model from getEditorComponent.
					checkableList.setModel(model);
					checkableList.setEnabled(!readOnly && fieldDefinition.isEditable());
				}

				// Reset flag.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new FieldValueRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(final FieldDefinition fieldDefinition, final Item item)
			{
				// Saves only edited values of editable fields.
				if (changedValue && fieldDefinition.isEditable())
				{
					final GUID fieldUID = fieldDefinition.getFieldUID();
					if (comboBox != null)
					{
						// The combo box holds display names, and a null selection clears the
						// stored value.
						final String currentValue = (String) comboBox.getSelectedItem();
						if (currentValue != null)
						{
							final StringEnumFieldValue value = item.getStringEnumValue(fieldUID);
							// Maps the chosen display name back onto the item's existing value
							// object, then stores it.
							value.setFromDisplayString(currentValue);
							item.setStringEnumValue(fieldUID, value);
						}
						else
						{
							item.clearValue(fieldUID);
						}
					}
					else
					{
						final StringEnumFieldValue value = item.getStringEnumValue(fieldUID);
						// Stores the whole ticked set, even when it is empty. Ticking 4 and 12
						// stores IDs {4, 12}.
						value.setIDs(selectedIDs);
						item.setStringEnumValue(fieldUID, value);
					}
				}
			}

			@Override
			public void requestFocusInWindow()
			{
				if (comboBox != null)
				{
					comboBox.requestFocusInWindow();
				}
				else
				{
					checkableList.requestFocusInWindow();
				}
			}
		};
	}

	////////////////////////////////
	// HELPER CLASSES
	////////////////////////////////
	private static class StringEnumComboBoxCellRenderer extends EnhancedLabel implements ListCellRenderer
	{
		private final Color defaultFontColor;

		/**
		 * Uses an empty border of 1 pixel on the top, left and bottom and 2 pixels on the right.
		 */
		public StringEnumComboBoxCellRenderer(Color defaultFontColor)
		{
			this.defaultFontColor = defaultFontColor;
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 2));
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// A null value, such as no selection, shows as empty text.
			setText(value != null ? value.toString() : "");
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				// Unselected rows use the layout's colour instead of the list's own foreground.
				setForeground(defaultFontColor);
			}
			// Opacity is required for the background colours set above to be painted.
			setOpaque(true);
			setEnabled(list.isEnabled());
			return this;
		}
	}
}
