/*
 * Shows a modal OK/Cancel dialog for picking a font family, size, bold, italic, optional underline
 * and outline, and a colour, with a live preview label. The two shorter overloads pack a Font, a
 * colour and style bits into a FontDescriptor and delegate to the main overload; the overload
 * without a background uses white. In the main overload, every control's listener runs one shared
 * Runnable. That Runnable rebuilds a FontDescriptor into a one-element array and restyles the
 * preview. The dialog returns the last descriptor built when OK is pressed. FontDescriptor packs
 * its underline and outline flags back into bits 4 and 8.
 */
package com.norridex.common.utils.ui.swing.widgets.fontchooser;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.ColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to choose a font (family, size, bold, italic) and its colour. The additional styles
 * map says which of the style bits 4 (underline) and 8 (outline) the dialog offers as well. The
 * preview is drawn on the background colour given. An extra panel of the caller is shown below
 * the preview.
 */
public class FontChooser {
	/**
	 * Supplies the dialog's own texts for the checkboxes and the preview from the javautils
	 * bundle.
	 */
	private static final BundleHelper javautils = BundleHelper.getInstance(FontChooser.class.getClassLoader(), "javautils");

	public static FontDescriptor showDialog(Component parent, String title, Font font, Color foreground, int additionalStyles, int additionalStylesMap, Color background, JPanel extraPanel, BundleHelper bundleHelper) {
		// Each bit is tested on its own, and other bits are dropped. For example, 12 (4|8) sets
		// both underline and outline, and 4 sets underline only.
		return showDialog(parent, title, new FontDescriptor(font, foreground, (additionalStyles & 4) > 0, (additionalStyles & 8) > 0), additionalStylesMap, background, extraPanel, bundleHelper);
	}

	public static FontDescriptor showDialog(Component parent, String title, Font font, Color foreground, int additionalStyles, int additionalStylesMap, JPanel extraPanel, BundleHelper bundleHelper) {
		return showDialog(parent, title, font, foreground, additionalStyles, additionalStylesMap, Color.white, extraPanel, bundleHelper);
	}

	/**
	 * Returns the chosen font, or null when the dialog is cancelled.
	 */
	public static FontDescriptor showDialog(Component parent, String title, FontDescriptor initial, int additionalStylesMap, Color background, JPanel extraPanel, BundleHelper bundleHelper) {
		Font font = initial.getFont();
		final JList families = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		// Selecting by name also scrolls to the family. If the family is not installed, nothing is
		// selected, and the check after the listeners are added handles that.
		families.setSelectedValue(font.getFamily(), true);
		// SpinnerNumberModel requires the initial value to lie within 1 to 999, so the initial
		// font's size must be in that range.
		final JSpinner size = new JSpinner(new SpinnerNumberModel(font.getSize(), 1, 999, 1));
		final JCheckBox bold = new JCheckBox(javautils.getStringFromBundle("com.norridex.ui.fontchooser.bold"), font.isBold());
		final JCheckBox italic = new JCheckBox(javautils.getStringFromBundle("com.norridex.ui.fontchooser.italic"), font.isItalic());
		final JCheckBox underline = new JCheckBox(javautils.getStringFromBundle("com.norridex.ui.fontchooser.underline"), initial.isUnderline());
		// Outline is read from bit 8 of the packed styles, because FontDescriptor has no outline
		// getter.
		final JCheckBox outline = new JCheckBox(javautils.getStringFromBundle("com.norridex.ui.fontchooser.outline"), (initial.getAdditionalStyles() & 8) > 0);
		final ColorChooser color = new ColorChooser(initial.getColor(), title);
		final JLabel preview = new JLabel(javautils.getStringFromBundle("com.norridex.ui.fontchooser.preview"), JLabel.CENTER);
		preview.setOpaque(true);
		preview.setBackground(background);
		preview.setPreferredSize(new Dimension(300, 60));

		// A one-element array lets the anonymous Runnable hand its latest descriptor back to this
		// method, which returns it after the dialog closes.
		final FontDescriptor[] result = new FontDescriptor[1];
		Runnable update = new Runnable() {
			public void run() {
				// Underline and outline are not Font styles, so only bold and italic go into the
				// style int.
				int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
				result[0] = new FontDescriptor(new Font((String) families.getSelectedValue(), style, ((Number) size.getValue()).intValue()), color.getColor(), underline.isSelected(), outline.isSelected());
				// The descriptor keeps the plain font plus an underline flag. Only the preview
				// gets a derived font with TextAttribute.UNDERLINE, and outline is stored but not
				// previewed.
				Font previewFont = result[0].getFont();
				if (underline.isSelected()) {
					Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
					attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
					previewFont = previewFont.deriveFont(attributes);
				}
				preview.setFont(previewFont);
				preview.setForeground(color.getColor());
			}
		};
		final Runnable updater = update;
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updater.run();
			}
		};
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updater.run();
			}
		};
		// JList reports changes through ListSelectionEvents, not change or action events, so it
		// needs its own listener.
		families.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updater.run();
			}
		});
		size.addChangeListener(changeListener);
		color.addChangeListener(changeListener);
		bold.addActionListener(actionListener);
		italic.addActionListener(actionListener);
		underline.addActionListener(actionListener);
		outline.addActionListener(actionListener);
		// Falls back to the first installed family; the selection listener is already registered,
		// so this also refreshes the preview.
		if (families.isSelectionEmpty())
			families.setSelectedIndex(0);
		// The initial selection was made before any listener existed, so this run fills result[0]
		// and styles the preview before the dialog shows.
		update.run();

		JPanel styles = new JPanel(new GridLayout(0, 1));
		styles.add(size);
		styles.add(bold);
		styles.add(italic);
		// The underline and outline boxes are shown only for bits 4 and 8 of the map. A hidden box
		// keeps its initial state and still goes into the result.
		if ((additionalStylesMap & 4) > 0)
			styles.add(underline);
		if ((additionalStylesMap & 8) > 0)
			styles.add(outline);
		styles.add(color);
		JPanel top = new JPanel(new BorderLayout(10, 0));
		JScrollPane familiesPane = new JScrollPane(families);
		familiesPane.setPreferredSize(new Dimension(200, 150));
		top.add(familiesPane, BorderLayout.CENTER);
		top.add(styles, BorderLayout.EAST);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.add(top, BorderLayout.NORTH);
		preview.setBorder(BorderFactory.createEtchedBorder());
		panel.add(preview, BorderLayout.CENTER);
		if (extraPanel != null)
			panel.add(extraPanel, BorderLayout.SOUTH);

		// Blocks until the dialog closes. Closing the window gives CLOSED_OPTION, which, like
		// Cancel, returns null.
		int answer = JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? result[0] : null;
	}

	/**
	 * A font, its colour and the additional style bits 4 (underline) and 8 (outline).
	 */
	public static class FontDescriptor {
		private Font font;
		private Color color;
		private boolean underline;
		private boolean outline;

		public FontDescriptor(Font font, Color color, boolean underline, boolean outline) {
			this.font = font;
			this.color = color;
			this.underline = underline;
			this.outline = outline;
		}

		public Font getFont() {
			return font;
		}

		public Color getColor() {
			return color;
		}

		public boolean isUnderline() {
			return underline;
		}

		/**
		 * For example, underline alone gives 4, and underline with outline gives 12.
		 */
		public int getAdditionalStyles() {
			return (underline ? 4 : 0) | (outline ? 8 : 0);
		}
	}
}
