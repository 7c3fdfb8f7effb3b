/*
 * Lets the user pick a label colour from a combo box and writes the choice back to an item. The
 * colour list is built by parsing the field definition's string enum names as integer RGB values.
 * The enum IDs, kept in the same order, map the item's stored label ID to a combo index.
 * getEditorComponent must run first, because it creates the combo box that every other method
 * uses. The changedValue flag links user selections to saving.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.ColorCellRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableCellRenderer;

public class LabelEditorProvider implements EditorProvider {

	@Override
	public Editor createEditor() {
		return new BaseEditor() {

			private JComboBox comboBox;
			// Set by the item listener and cleared at the end of each update, so saving only
			// touches the item after a selection change since the last load.
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField, ItemEditor itemEditor, final ChangeListener changeListener) {
				comboBox = new JComboBox();
				comboBox.addItemListener(new ItemListener() {
					// One ChangeEvent is created lazily and reused for every notification; its
					// source is the provider, not the combo box.
					private ChangeEvent changeEvent = null;
					@Override
					public void itemStateChanged(ItemEvent e) {
						changedValue = true;
						if (changeListener != null) {
							ChangeEvent evt;
							if (changeEvent == null)
								evt = changeEvent = new ChangeEvent(LabelEditorProvider.this);
							else
								evt = changeEvent;
							changeListener.stateChanged(evt);
						}
					}
				});
				ColorCellRenderer colorCellRenderer = new ColorCellRenderer(comboBox);
				comboBox.setRenderer(colorCellRenderer);
				ComponentHelper.applyFontOptions(recordField, colorCellRenderer);
				return comboBox;
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField recordField, Item item, boolean readOnly) {
				LabelFieldValue labelFieldValue = item.getLabelValue(fieldDefinition.getFieldUID());

				List<Integer> enumIDs = Collections.emptyList();
				Color[] colors = new Color[0];
				enumIDs = fieldDefinition.getStringEnumIDs();
				colors = new Color[enumIDs.size()];
				// Each enum name must be a decimal integer; for example the name "16711680"
				// becomes new Color(0xFF0000), pure red, at the same index as its enum ID.
				for (int i=0; i<enumIDs.size(); i++) {
					colors[i] = new Color(Integer.valueOf(fieldDefinition.getStringEnumName(enumIDs.get(i))));
				}

				final Color[] colorItems = colors;
				// The model keeps its own selection and accepts only Color objects, so a null or
				// non-colour selection leaves the previous one in place.
				comboBox.setModel(new ComboBoxModel() {
					Color selectedItem = null;
					public void setSelectedItem(Object anItem) { if (anItem instanceof Color) selectedItem = (Color) anItem; }
					public Object getSelectedItem() { return selectedItem; }
					public int getSize() { return colorItems.length; }
					public Object getElementAt(int index) { return colorItems[index]; }
					public void addListDataListener(ListDataListener l) {}
					public void removeListDataListener(ListDataListener l) {}
				});
				// Stays -1, meaning no selection, when the item has no label or its ID is not one
				// of the field's enum IDs.
				int selectedIndex = -1;
				if (labelFieldValue.hasValue())
					selectedIndex = enumIDs.indexOf(labelFieldValue.getID());

				comboBox.setSelectedIndex(selectedIndex);
				comboBox.setEnabled(!readOnly && fieldDefinition.isEditable());

				// Reset after the model and selection are set, so those programmatic changes are
				// not treated as user edits.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField) {
				return new ColorCellRenderer(null);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				if (changedValue && fieldDefinition.isEditable()) {
					GUID fieldUID = fieldDefinition.getFieldUID();
					Object selectedItem = comboBox.getSelectedItem();
					// A selected colour is stored as its getRGB value, alpha included, into the
					// item's existing label value; with nothing selected the field is cleared.
					if (fieldDefinition.isEditable() && selectedItem instanceof Color) {
						Color color = (Color) selectedItem;
						LabelFieldValue labelFieldValue = item.getLabelValue(fieldUID);
						labelFieldValue.setColor(color.getRGB());
						item.setLabelValue(fieldUID, labelFieldValue);
					} else {
						item.clearValue(fieldUID);
					}
				}
			}

			@Override
			public void requestFocusInWindow() {
				comboBox.requestFocusInWindow();
			}
			
		};
	}
	
}
