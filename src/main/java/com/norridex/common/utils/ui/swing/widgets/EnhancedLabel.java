package com.norridex.common.utils.ui.swing.widgets;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label used by the renderers and editors of this library.
 */
public class EnhancedLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public EnhancedLabel() {
	}

	public EnhancedLabel(String text) {
		super(text);
	}

	public EnhancedLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}
}
