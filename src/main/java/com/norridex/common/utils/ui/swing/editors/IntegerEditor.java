package com.norridex.common.utils.ui.swing.editors;

/**
 * Edits a Integer as text.
 */
public class IntegerEditor extends StringEditor {
	protected Object convert(String text) {
		return Integer.valueOf(text.trim());
	}
}
