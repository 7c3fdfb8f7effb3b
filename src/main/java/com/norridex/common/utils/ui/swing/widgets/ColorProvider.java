package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Color;

/**
 * Something that has a colour to show.
 */
public interface ColorProvider {
	public Color getColor();
}
