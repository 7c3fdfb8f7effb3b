package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import java.awt.Color;

/**
 * A component that shows a hint text in its background while it is empty.
 */
public interface BackgroundLabel {
	public String getBackgroundText();

	public void setBackgroundText(String text);

	public Color getBackgroundTextColor();

	public void setBackgroundTextColor(Color color);
}
