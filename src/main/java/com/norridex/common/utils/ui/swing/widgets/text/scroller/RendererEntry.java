package com.norridex.common.utils.ui.swing.widgets.text.scroller;

import java.awt.Font;

/**
 * A text of the TextScroller with its font and measured size.
 */
public class RendererEntry {
	public String text;
	public Font font;
	public int width;
	public int height;
}
