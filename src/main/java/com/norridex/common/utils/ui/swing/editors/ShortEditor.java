package com.norridex.common.utils.ui.swing.editors;

/**
 * Edits a Short as text.
 */
public class ShortEditor extends StringEditor {
	protected Object convert(String text) {
		return Short.valueOf(text.trim());
	}
}
