package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Date renderer for display in JList or JTable
 *
 */
public class DateRenderer extends EnhancedLabel implements ListCellRenderer, TableCellRenderer {
	Color selectedColor = null;
	DateFormat dateFormat = null;

	public DateRenderer() {
		super();
		setOpaque(true);
	}

	/**
	 * Constructor that builds the renderer with given fieldLayout.
	 *
	 * @param fieldLayout, the field layout defining the foreback color, font family and font size for the renderer.
	 */
	public DateRenderer(RecordField fieldLayout) {
		super();
		ComponentHelper.applyFontOptions(fieldLayout, this);
		setOpaque(true);
		// Unselected foreground from the field font. It stays null with the default constructor,
		// and the component's own color is used then.
		selectedColor = new Color(fieldLayout.getFont().getColor());
		// Placeholder text, so the preferred size includes a line in the field font before the
		// first cell is rendered. Each call replaces it with the real text.
		setText("DummyStringForCorrectHeightSizing");
	}

	/**
	 * Sets the date format for this renderer.
	 * 
	 * @param dateFormat the date format to use.
	 */
	public void setDateFormat(DateFormat dateFormat) {
		// Takes effect from the next rendered cell. A null format falls back to Date.toString.
		this.dateFormat = dateFormat;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setValueText(value);
		setForeground(isSelected ? list.getSelectionForeground() : selectedColor != null ? selectedColor : list.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setValueText(value);
		setForeground(isSelected ? table.getSelectionForeground() : selectedColor != null ? selectedColor : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Need to adjust row height to make sure we are showing the full string, not cropped
		int heightWanted = (int) getPreferredSize().getHeight();
		// Rows only grow to fit the date. A smaller preferred height never shrinks a row.
		if (heightWanted > table.getRowHeight(row)) {
			table.setRowHeight(row, heightWanted);
		}
		ComponentHelper.setTableRendererBorder(this, isSelected, hasFocus);
		return this;
	}

	private void setValueText(Object value) {
		// Non-Date values, including null, render as blank text. Date.toString formats in the JVM
		// default time zone.
		if (value instanceof Date) {
			Date date = (Date) value;
			if (dateFormat != null) {
				setText(dateFormat.format(date));
			} else {
				setText(date.toString());
			}
		} else {
			setText("");
		}
	}
}
