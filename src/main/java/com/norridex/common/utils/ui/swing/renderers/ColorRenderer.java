/*
 * Paints a table cell in the Color of its value as a swatch, with no text.
 */
package com.norridex.common.utils.ui.swing.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Color as a swatch; no colour shows an empty cell.
 */
public class ColorRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Clears the colour kept from the previous cell, so a cell without a Color shows the
		// table's colours.
		setBackground(null);
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		// Set after the superclass call, so the swatch wins over the selection colours.
		if (value instanceof Color)
			setBackground((Color) value);
		return this;
	}
}
