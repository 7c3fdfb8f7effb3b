/*
 * Shows a hint message in the combo box's display area while nothing is selected. Every
 * constructor wraps the look-and-feel renderer in an inner Renderer. That Renderer draws a MyLabel
 * with the hint when the current value is null and the popup is closed, and passes every other
 * cell to the wrapped renderer. The overridden setRenderer keeps the wrapper installed by
 * replacing only its delegate.
 */
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JComboBoxExtended extends JComboBox implements BackgroundLabel {
	/**
	 * Message to be displayed when no item is selected
	 */
	protected String backgroundText;

	/**
	 * Color used when displaying the message Default is Color.gray
	 */
	protected Color bgColor = Color.gray;

	public JComboBoxExtended() {
		super();
		initRenderer();
	}

	public JComboBoxExtended(Object[] items) {
		super(items);
		initRenderer();
	}

	public JComboBoxExtended(Vector items) {
		super(items);
		initRenderer();
	}

	public JComboBoxExtended(ComboBoxModel aModel) {
		super(aModel);
		initRenderer();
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

	private void initRenderer() {
		// Runs after the super constructor so getRenderer returns the look-and-feel default, which
		// becomes the delegate. Calling super directly skips the override below.
		super.setRenderer(new Renderer(getRenderer()));
	}

	@Override
	public void setRenderer(ListCellRenderer aRenderer) {
		// Once the wrapper is in place, a new renderer only replaces its delegate. Until then,
		// renderers are set directly.
		if (renderer instanceof Renderer) {
			Renderer extRenderer = (Renderer) renderer;
			extRenderer.setListCellRenderer(aRenderer);
		} else
			super.setRenderer(aRenderer);
	}

	private class Renderer extends DefaultListCellRenderer {

		private ListCellRenderer listCellRenderer;

		public Renderer(ListCellRenderer listCellRenderer) {
			super();
			this.listCellRenderer = listCellRenderer;
		}

		public void setListCellRenderer(ListCellRenderer listCellRenderer) {
			this.listCellRenderer = listCellRenderer;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Index -1 is the combo's own display area rather than a popup row. The hint therefore
			// appears only there, and only with no value, non-empty text and the popup closed.
			if (value == null && !Str.isEmpty(backgroundText) && index == -1
					&& !isPopupVisible()) {
				JLabel label = (JLabel) super.getListCellRendererComponent(
						list, value, index, isSelected, cellHasFocus);
				// The hint color becomes the foreground, and the background is taken from the
				// default label prepared just above.
				MyLabel l = new MyLabel(backgroundText, bgColor, label
						.getBackground());
				l.setOpaque(false);
				l.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
				return l;
			} else
				return listCellRenderer.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Its color setters are no-ops, so the colors given to the constructor stay even if later code
	 * recolors the returned component.
	 */
	private static class MyLabel extends JLabel {

		public MyLabel(String text, Color fg, Color bg) {
			super(text);
			super.setForeground(fg);
			super.setBackground(bg);
		}

		/**
		 * Setting the background will not change the Color.
		 */
		public void setBackground(Color bg) {
		}

		/**
		 * Setting the foreground will not change the Color.
		 */
		public void setForeground(Color fg) {
		}
	}

}
