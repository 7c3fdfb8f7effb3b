/*
 * Renders an Insets value as comma-separated text; other values are shown unchanged.
 */
package com.norridex.common.utils.ui.swing.renderers;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows Insets as "top, left, bottom, right".
 */
public class InsetsRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Insets) {
			Insets insets = (Insets) value;
			// Order is top, left, bottom, right: new Insets(1, 2, 3, 4) shows as "1, 2, 3, 4".
			value = insets.top + ", " + insets.left + ", " + insets.bottom + ", " + insets.right;
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
