package com.norridex.common.utils.ui.swing.tables;

import javax.swing.JTable;

/**
 * The table used by the ActionTable.
 */
public class Table extends JTable {
	private static final long serialVersionUID = 1L;
}
