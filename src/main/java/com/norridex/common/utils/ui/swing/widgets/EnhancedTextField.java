package com.norridex.common.utils.ui.swing.widgets;

import javax.swing.JTextField;

/**
 * Text field used by the field value editors of this library.
 */
public class EnhancedTextField extends JTextField {
	private static final long serialVersionUID = 1L;
}
