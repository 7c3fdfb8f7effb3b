/*
 * Renders header cells in the table header's font, colours and border, ignoring selection and
 * focus.
 */
package com.norridex.common.utils.ui.swing.tables;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer with the look of the table header: header font and colours, header border,
 * left-aligned text.
 */
public class DefaultHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Selection and focus are passed as false, so selection colours are never applied.
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		// Without a table or header the default font and colours stay.
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setFont(header.getFont());
			setForeground(header.getForeground());
			setBackground(header.getBackground());
		}
		// Replaces the border that the superclass call sets.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
