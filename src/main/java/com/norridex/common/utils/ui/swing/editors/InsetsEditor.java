/*
 * Converts Insets to and from comma-separated text for the text-field editing of its parent class.
 */
package com.norridex.common.utils.ui.swing.editors;

import java.awt.Insets;

/**
 * Edits Insets as the text "top, left, bottom, right".
 */
public class InsetsEditor extends StringEditor {
	protected Object convert(String text) {
		String[] parts = text.split(",");
		// Exactly four comma parts are required; "1, 2, 3" throws, which makes the parent keep the
		// old value.
		if (parts.length != 4)
			throw new IllegalArgumentException(text);
		return new Insets(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
	}

	protected String toText(Object value) {
		if (value == null)
			return "";
		Insets insets = (Insets) value;
		return insets.top + ", " + insets.left + ", " + insets.bottom + ", " + insets.right;
	}
}
