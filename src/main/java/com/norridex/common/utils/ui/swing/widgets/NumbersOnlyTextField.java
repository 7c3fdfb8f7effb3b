/*
 * Restricts a text field to the ASCII digits 0 to 9 through a document filter and passes each
 * insertion or removal in its document to its own ChangeListeners. When focus is lost, non-empty
 * text is parsed and moved into the minimum/maximum range. getValue reads empty or overflowing
 * text as 0.
 */
package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that takes digits only. Text that holds anything else is refused with a beep.
 * When the field loses the focus, its value is moved into the minimum/maximum range. Change
 * listeners are told of every change of the text.
 */
public class NumbersOnlyTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private int minimumValue = 0;
	private int maximumValue = Integer.MAX_VALUE;
	private EventListenerList changeListeners = new EventListenerList();

	public NumbersOnlyTextField(int value, int columns) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new DigitsFilter());
		// setValue runs after the filter is installed, so the first text goes through the digit
		// check. It runs before the document listener is added, so it fires no change event.
		setValue(value);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				fireStateChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				fireStateChanged();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// An empty field stays empty, because there is no number to clamp.
				if (!hasValue())
					return;
				try {
					// Setting the text only when clamping changes it avoids needless change
					// events. For example, with maximum 100, "250" becomes "100".
					int value = Integer.parseInt(getText());
					if (value != clamp(value))
						setValue(clamp(value));
				}
				catch (NumberFormatException ex) {
					// The filter admits only digits, so a parse failure here means the number is
					// above 2147483647. It becomes clamp(Integer.MAX_VALUE), which is the maximum
					// value.
					setValue(clamp(Integer.MAX_VALUE));
				}
			}
		});
	}

	/**
	 * True if the field holds a number.
	 */
	public boolean hasValue() {
		// Any text counts as a number, because the filter lets only digits in.
		return getText().length() > 0;
	}

	/**
	 * The number in the field; 0 when it is empty or too large for an int.
	 */
	public int getValue() {
		try {
			// Empty text and digit strings too large for an int both throw, and both read as 0.
			return Integer.parseInt(getText());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	public void setMinimumValue(int minimumValue) {
		this.minimumValue = minimumValue;
	}

	public void setMaximumValue(int maximumValue) {
		this.maximumValue = maximumValue;
	}

	private int clamp(int value) {
		// Math.max is applied last, so the minimum wins if it exceeds the maximum. With minimum 5
		// and maximum 100, 3 gives 5 and 250 gives 100.
		return Math.max(minimumValue, Math.min(maximumValue, value));
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(ChangeListener.class, listener);
	}

	private void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : changeListeners.getListeners(ChangeListener.class))
			listener.stateChanged(event);
	}

	private static boolean isDigits(String text) {
		// A null or empty string counts as digits. This lets replace calls that only delete a
		// selection pass the filter.
		for (int i = 0; text != null && i < text.length(); i++)
			if (text.charAt(i) < '0' || text.charAt(i) > '9')
				return false;
		return true;
	}

	private static class DigitsFilter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
				throws BadLocationException {
			// The whole string is refused if any character isn't a digit. For example, pasting
			// "12a" inserts nothing.
			if (isDigits(text))
				super.insertString(fb, offset, text, attr);
			else
				Toolkit.getDefaultToolkit().beep();
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			if (isDigits(text))
				super.replace(fb, offset, length, text, attrs);
			else
				Toolkit.getDefaultToolkit().beep();
		}
	}
}
