package com.norridex.common.utils.ui.swing.tables;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The renderer and editor of a table column, named by the column's name.
 */
public class TableRendererEditor {
	private String columnName;
	private TableCellRenderer renderer;
	private TableCellEditor editor;

	public TableRendererEditor(String columnName, TableCellRenderer renderer) {
		this(columnName, renderer, null);
	}

	/**
	 * A column that keeps the table's renderer and edits with the given editor.
	 */
	public TableRendererEditor(String columnName, TableCellEditor editor) {
		this(columnName, null, editor);
	}

	public TableRendererEditor(String columnName, TableCellRenderer renderer, TableCellEditor editor) {
		this.columnName = columnName;
		this.renderer = renderer;
		this.editor = editor;
	}

	public String getColumnName() {
		return columnName;
	}

	public TableCellRenderer getRenderer() {
		return renderer;
	}

	public TableCellEditor getEditor() {
		return editor;
	}
}
