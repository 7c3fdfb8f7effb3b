package com.norridex.common.utils.ui.swing.editors;

/**
 * Edits a Double as text.
 */
public class DoubleEditor extends StringEditor {
	protected Object convert(String text) {
		return Double.valueOf(text.trim());
	}
}
