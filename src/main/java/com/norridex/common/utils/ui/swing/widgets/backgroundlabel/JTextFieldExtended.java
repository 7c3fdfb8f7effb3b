package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field that draws backgroundText in bgColor while the field holds no text.
 */
public class JTextFieldExtended extends JTextField implements BackgroundLabel {

	/**
	 * Message to be displayed when the text field does not contain any text
	 */
	protected String backgroundText;

	/**
	 * Color used when displaying the message Default is Color.gray
	 */
	private Color bgColor = Color.gray;

	public JTextFieldExtended() {
		super();
	}

	public JTextFieldExtended(int columns) {
		super(columns);
	}

	public JTextFieldExtended(String text) {
		super(text);
	}

	public JTextFieldExtended(String text, int columns) {
		super(text, columns);
	}

	public JTextFieldExtended(Document doc, String text, int columns) {
		super(doc, text, columns);
	}

	public String getBackgroundText() {
		return backgroundText;
	}

	public void setBackgroundText(String backgroundText) {
		this.backgroundText = backgroundText;
		// Repaints at once, so a changed hint shows without waiting for other input.
		revalidate();
		repaint();
	}

	public Color getBackgroundTextColor() {
		return bgColor;
	}

	public void setBackgroundTextColor(Color bgColor) {
		if (bgColor != null)
			this.bgColor = bgColor;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (ui != null) {
			// apply super method by setting opaque to false
			boolean wasOpaque = isOpaque();
			// Turned off before the superclass paints, so it does not fill over the background
			// painted below.
			setOpaque(false);

			if (wasOpaque) { // Paint background as JTextField paintComponent will not do it
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			// Let JTextfield paint text Component
			super.paintComponent(g);

			// Drawn after the superclass, on top of the empty field. It needs both a non-empty
			// hint and empty text.
			if (!Str.isEmpty(backgroundText) && Str.isEmpty(getText())) {
				Color foreground = getForeground();
				g.setColor(bgColor);
				Insets insets = getInsets();
				// The baseline is the top inset plus ascent, with a 2-pixel left margin.
				g.drawString(backgroundText, insets.left + 2, insets.top + getFontMetrics(getFont()).getAscent());

				g.setColor(foreground);
			}
			// reset opaque
			setOpaque(wasOpaque);
		}
	}

}
