/*
 * Table cell editor that edits an integer rating with one shared Rating component. Any model
 * change or focus change ends editing at once and stores the component's current value as the
 * editor value.
 */
package com.norridex.common.utils.ui.swing.widgets.rating;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

public class RatingCellEditor extends AbstractCellEditor implements TableCellEditor {
	
	Rating rating = null;
	Object		currentValue = null;
	
	public RatingCellEditor() {
		super();
		rating = new Rating();
		rating.getModel().addChangeListener(new ChangeListener(){
			// Ends editing on every value change, so a single click or arrow-key press commits the
			// edit.
			public void stateChanged(ChangeEvent e) { stopEditing(); } 
		});
		rating.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) { stopEditing(); } 
			public void focusLost(FocusEvent e)  { stopEditing(); } 
		});
		rating.setOpaque(true);
	}
	
	private void stopEditing() {
		currentValue = rating.getValue();
		fireEditingStopped();
	}

	public Object getCellEditorValue() {
		return currentValue;
	}

	public Component getTableCellEditorComponent(JTable table, 
								Object value, boolean isSelected, int row, int column) {
		// Stored so that getCellEditorValue returns the incoming value until stopEditing replaces
		// it with the rating's value. A String that fails to parse, or any other non-Number type,
		// leaves the rating showing its previous value.
		currentValue = value;
		
		if (value instanceof Number) {
			Number number = (Number)value;
			rating.setValue(number.intValue());
		}
		else if (value instanceof String) {
			String s = (String)value;
			try { rating.setValue(Integer.valueOf(s)); } catch (NumberFormatException e) { }
		}
		
		if (isSelected) {
			rating.setBackground(table.getSelectionBackground());
			rating.setForeground(table.getSelectionForeground());
		}
		else {
			rating.setBackground(table.getBackground());
			rating.setForeground(table.getForeground());
		}
		return rating;
	}
	
}
