package com.norridex.common.utils.ui.swing.editors;

/**
 * Edits a Float as text.
 */
public class FloatEditor extends StringEditor {
	protected Object convert(String text) {
		return Float.valueOf(text.trim());
	}
}
