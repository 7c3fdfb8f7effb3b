package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A bar split into coloured parts in proportion to counts out of a maximum; the rest of the bar,
 * in the background colour, stands for what remains. The bar's tooltip and text name each part
 * with its label and count, e.g. "Added: 3  Updated: 1  Remaining: 6".
 */
public class ProportionsDiagram extends JComponent {
	private static final long serialVersionUID = 1L;

	private Color background;
	private String remainingLabel;
	private Color[] colors;
	private String[] labels;
	private int max;
	private int[] values = new int[0];

	public ProportionsDiagram(Color background, String remainingLabel, Color[] colors, String[] labels) {
		this.background = background;
		this.remainingLabel = remainingLabel;
		this.colors = colors;
		this.labels = labels;
	}

	/**
	 * The counts of the parts, in the order of the colours and labels.
	 */
	public void setValues(int max, int... values) {
		this.max = max;
		this.values = values;
		setToolTipText(getText());
	}

	private String getText() {
		StringBuilder text = new StringBuilder();
		int sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
			if (values[i] > 0)
				text.append(labels[i]).append(": ").append(values[i]).append("  ");
		}
		if (max > sum)
			text.append(remainingLabel).append(": ").append(max - sum);
		return text.toString().trim();
	}

	protected void paintComponent(Graphics g) {
		int width = getWidth() - 1;
		int height = getHeight() - 1;
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		int sum = 0;
		for (int value : values)
			sum += value;
		int total = Math.max(max, sum);
		if (total > 0) {
			int x = 0;
			int done = 0;
			for (int i = 0; i < values.length; i++) {
				done += values[i];
				int end = (int) ((long) width * done / total);
				g.setColor(colors[i]);
				g.fillRect(x, 0, end - x, height);
				x = end;
			}
		}
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, width, height);
		String text = getText();
		FontMetrics fm = g.getFontMetrics();
		g.setColor(getForeground());
		g.drawString(text, Math.max(2, (width - fm.stringWidth(text)) / 2), (height + fm.getAscent() - fm.getDescent()) / 2 + 1);
	}
}
