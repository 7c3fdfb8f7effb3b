package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Boolean renderer for display in JList or JTable
 *
 */
public class BooleanRenderer extends JCheckBox implements ListCellRenderer, TableCellRenderer {
	private Color selectedColor;

	public BooleanRenderer() {
		super();
		// Opaque so that the background set for each cell is actually painted.
		setOpaque(true);
	}

	/**
	 * Constructor that builds the renderer according to a field layout.
	 *
	 * @param fieldLayout The field layout defining the foreback color, font
	 * family and font size for the renderer.
	 */
	public BooleanRenderer(RecordField fieldLayout) {
		super();
		ComponentHelper.applyFontOptions(fieldLayout, this);
		setOpaque(true);
		// The font color of the field layout becomes the unselected foreground. The default
		// constructor leaves it null, so the list or table color is used instead.
		selectedColor = new Color(fieldLayout.getFont().getColor());
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof Boolean) {
			setSelected((Boolean) value);
		} else {
			setSelected(false);
		}
		// One instance renders every cell, so both colors are set again on every call.
		setForeground(isSelected ? list.getSelectionForeground() : selectedColor != null ? selectedColor : list.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Boolean) {
			setSelected((Boolean) value);
		} else {
			setSelected(false);
		}
		setForeground(isSelected ? table.getSelectionForeground() : selectedColor != null ? selectedColor : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		
		// Need to adjust row height to make sure we are showing the full string, not cropped
		int heightWanted = (int) getPreferredSize().getHeight();
		// Rows only grow. A taller renderer raises this row's height and a shorter one never
		// lowers it, e.g. a preferred height of 22 in a 16-pixel row sets the row to 22.
		if (heightWanted > table.getRowHeight(row)) {
			table.setRowHeight(row, heightWanted);
		}
		ComponentHelper.setTableRendererBorder(this, isSelected, hasFocus);
		return this;
	}
}
