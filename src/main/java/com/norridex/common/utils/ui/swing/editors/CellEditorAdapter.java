package com.norridex.common.utils.ui.swing.editors;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that edits with a PropertyEditor's custom editor. A property change of the
 * editor ends the cell edit.
 */
public class CellEditorAdapter extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;

	private PropertyEditor editor;

	public CellEditorAdapter(PropertyEditor editor) {
		this.editor = editor;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editor.setValue(value);
		// The editor is shared; only the adapter currently editing listens to it.
		editor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				editor.removePropertyChangeListener(this);
				stopCellEditing();
			}
		});
		return editor.getCustomEditor();
	}

	public Object getCellEditorValue() {
		return editor.getValue();
	}
}
