package com.norridex.common.utils.ui.swing.editors;

/**
 * Edits a Long as text.
 */
public class LongEditor extends StringEditor {
	protected Object convert(String text) {
		return Long.valueOf(text.trim());
	}
}
