package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * This is an extended {@link JList} which provides an additionnal feature : displaying a background label.
 *
 */
public class JListExtended extends JList implements BackgroundLabel {


	/**
	 * Message to be displayed when the list does not contain any item
	 */
	protected String backgroundText;

	/**
	 * Color used when displaying the message 
	 * Default is Color.gray
	 */
	protected Color bgColor = Color.gray;

	public JListExtended() {
		super();
	}
	public JListExtended(Object[] listData) {
		super(listData);
	}
	public JListExtended(Vector listData) {
		super(listData);
	}
	public JListExtended(ListModel dataModel) {
		super(dataModel);
	}

	public String getBackgroundText() {
		return backgroundText;
	}

	public void setBackgroundText(String backgroundText) {
		this.backgroundText = backgroundText;
	}

	public Color getBackgroundTextColor() {
		return bgColor;
	}

	public void setBackgroundTextColor(Color bgColor) {
		if (bgColor != null)
			this.bgColor = bgColor;
	}

	/**
	 * The hint is drawn under the list contents. The background is filled here, then the hint,
	 * then the superclass paints with opacity off so it does not fill over the hint.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (ui != null) {
			boolean opaque = false;
			if (isOpaque()) {
				opaque = true;
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			// Shown only for an empty model and a non-empty text.
			if (!Str.isEmpty(backgroundText) && getModel().getSize() <= 0) {
				Color c = getForeground();
				g.setColor(bgColor);
				Insets insets = getInsets();
				// The baseline sits at the top inset plus the font ascent, so the text's top meets
				// the inset. There is a 2-pixel left margin.
				g.drawString(backgroundText, insets.left + 2, insets.top + getFontMetrics(getFont()).getAscent());
				g.setColor(c);
			}
			// apply super method by setting opaque to false
			setOpaque(false);
			super.paintComponent(g);
			// Restores the caller's opaque setting so it holds outside painting.
			setOpaque(opaque);
		}
	}
}
