package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.cumulus.fieldvalue.FieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Field value renderer for display in JList or JTable
 *
 */
public class FieldValueRenderer extends EnhancedLabel implements ListCellRenderer, TableCellRenderer {
	Color selectedColor = null;

	public FieldValueRenderer() {
		super();
		setOpaque(true);
	}

	/**
	 * Constructor that builds the renderer with given fieldLayout.
	 * 
	 * @param fieldLayout, the field layout defining the foreback color, font family and font size for the renderer.
	 */
	public FieldValueRenderer(RecordField fieldLayout) {
		super();
		ComponentHelper.applyFontOptions(fieldLayout, this);
		setOpaque(true);
		// Unselected foreground from the field font. It stays null with the default constructor,
		// and the component's colors are used then.
		selectedColor = new Color(fieldLayout.getFont().getColor());
		// Placeholder so the preferred height reflects one text line in the field font before the
		// first real value is set.
		setText("DummyStringForCorrectHeightSizing");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// In a list only FieldValue objects show text, through getDisplayString. Any other value,
		// including null, renders blank.
		if (value instanceof FieldValue) {
			FieldValue fieldValue = (FieldValue) value;
			setText(fieldValue.getDisplayString());
		} else {
			setText("");
		}
		setForeground(isSelected ? list.getSelectionForeground() : selectedColor != null ? selectedColor : list.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());

		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// In a table any non-null value is shown through toString, FieldValue included.
		setText((value != null ? value.toString() : ""));
		setForeground(isSelected ? table.getSelectionForeground() : selectedColor != null ? selectedColor : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Need to adjust row height to make sure we are showing the full string, not cropped
		int heightWanted = (int) getPreferredSize().getHeight();
		// Rows only grow. A shorter preferred height never lowers a row already made taller.
		if (heightWanted > table.getRowHeight(row)) {
			table.setRowHeight(row, heightWanted);
		}
		ComponentHelper.setTableRendererBorder(this, isSelected, hasFocus);
		return this;
	}	
}
