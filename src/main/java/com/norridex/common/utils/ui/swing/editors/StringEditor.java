package com.norridex.common.utils.ui.swing.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Edits a value as text in a text field. Enter or leaving the field ends the edit; text that
 * {@link #convert(String)} refuses brings the old value back.
 */
public class StringEditor extends AbstractEditor {
	protected Object currentValue;

	public StringEditor() {
		final JTextField field = new JTextField();
		field.setBorder(BorderFactory.createEmptyBorder());
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commit();
			}
		});
		field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		editor = field;
	}

	private void commit() {
		Object oldValue = currentValue;
		Object value;
		try {
			value = convert(((JTextField) editor).getText());
		} catch (RuntimeException e) {
			value = oldValue;
		}
		setValue(value);
		firePropertyChange(oldValue, value);
	}

	/**
	 * The value of the text; throws if the text is no valid value.
	 */
	protected Object convert(String text) {
		return text;
	}

	/**
	 * The text of the value.
	 */
	protected String toText(Object value) {
		return value == null ? "" : value.toString();
	}

	public void setValue(Object value) {
		currentValue = value;
		((JTextField) editor).setText(toText(value));
	}

	public Object getValue() {
		return currentValue;
	}
}
