package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * Password field that draws backgroundText in bgColor while no characters have been entered.
 */
public class JPasswordFieldExtended extends JPasswordField implements BackgroundLabel {

	/**
	 * Message to be displayed when passwordfield does not contain any password
	 */
	protected String backgroundText;

	/**
	 * Color used when displaying the message Default is Color.gray
	 */
	private Color bgColor = Color.gray;

	public JPasswordFieldExtended() {
		super();
	}

	public JPasswordFieldExtended(int columns) {
		super(columns);
	}

	public JPasswordFieldExtended(String text) {
		super(text);
	}

	public JPasswordFieldExtended(String text, int columns) {
		super(text, columns);
	}

	public JPasswordFieldExtended(Document doc, String text, int columns) {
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

			// Drawn after the superclass, on top of the empty field. With a null or empty text,
			// nothing is drawn.
			if (!Str.isEmpty(backgroundText) && (getPassword() == null || getPassword().length == 0)) {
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
