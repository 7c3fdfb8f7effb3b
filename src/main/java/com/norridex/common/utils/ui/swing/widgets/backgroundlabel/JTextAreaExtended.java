/*
 * Draws a hint message, possibly over several lines, in a text area while it holds no text.
 * setBackgroundText caches the message split into lines. paintComponent fills the background
 * itself, draws those lines, then lets the normal text painting run on top without erasing them.
 */
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class JTextAreaExtended extends JTextArea implements BackgroundLabel {


	/**
	 * Message to be displayed when the text area does not contain any text
	 */
	protected String backgroundText;
	/**
	 * Holds the lines of backgroundText. It is null exactly when backgroundText is null, and it
	 * alone decides whether paintComponent draws a hint.
	 */
	protected String[] backgroundTextSplitted;

	/**
	 * Color used when displaying the message Default is Color.gray
	 */
	private Color bgColor = Color.gray;

	public JTextAreaExtended() {
		super();
	}

	public JTextAreaExtended(int rows, int columns) {
		super(rows, columns);
	}

	public JTextAreaExtended(String text) {
		super(text);
	}

	public JTextAreaExtended(String text, int rows, int columns) {
		super(text, rows, columns);
	}

	public JTextAreaExtended(Document doc) {
		super(doc);
	}

	public JTextAreaExtended(Document doc, String text, int rows, int columns) {
		super(doc, text, rows, columns);
	}

	public String getBackgroundText() {
		return backgroundText;
	}

	public void setBackgroundText(String backgroundText) {
		this.backgroundText = backgroundText;
		// For example "Name<br>Street\nCity" yields the three lines Name, Street and City.
		backgroundTextSplitted = (backgroundText != null ? backgroundText.split("(<br>)|\n") : null);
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
			boolean opaque = false;
			if (isOpaque()) {
				opaque = true;
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			if (backgroundTextSplitted != null && Str.isEmpty(getText())) {
				Color c = getForeground();
				g.setColor(bgColor);
				Insets insets = getInsets();
				Font font = getFont();
				FontMetrics fontMetrics = getFontMetrics(font);
				int fontAscent = fontMetrics.getAscent();
				int fontHeight = fontMetrics.getHeight();
				// Each line goes one font height lower. With a top inset of 2, ascent 12 and
				// height 16, the baselines fall at 14, 30 and 46.
				for (int i = 0; i < backgroundTextSplitted.length; i++)
					g.drawString(backgroundTextSplitted[i], insets.left + 2, insets.top + fontAscent + i * fontHeight);

				g.setColor(c);
			}
			// apply super method by setting opaque to false
			setOpaque(false);
			// Super paints with opacity off so it does not wipe the background and hint already
			// drawn. Opacity is restored right after.
			super.paintComponent(g);
			setOpaque(opaque);
		}
	}

}
