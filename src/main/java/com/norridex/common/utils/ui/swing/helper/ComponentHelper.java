package com.norridex.common.utils.ui.swing.helper;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Static helpers for Swing components: threading, button groups, fonts and colours, window
 * positions, images, tables and trees.
 */
public class ComponentHelper {
	private static final Logger log = Logging.getLogger(ComponentHelper.class);

	/** Gap between the buttons of a button group. */
	private static final int BUTTON_GAP = 5;

	private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	//------------------------------------------------------------------ threading

	/**
	 * Runs <code>runnable</code> at once when called on the event dispatch thread, else posts it
	 * there.
	 */
	public static void invokeLaterOnEventDispatchThread(Runnable runnable) {
		invokeLaterOnEventDispatchThread(runnable, false);
	}

	/**
	 * Like {@link #invokeLaterOnEventDispatchThread(Runnable)}; with <code>wait</code> a caller off
	 * the event dispatch thread blocks until <code>runnable</code> has run.
	 */
	public static void invokeLaterOnEventDispatchThread(Runnable runnable, boolean wait) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		}
		else if (wait) {
			try {
				SwingUtilities.invokeAndWait(runnable);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			catch (java.lang.reflect.InvocationTargetException e) {
				log.error(e.getMessage(), e.getCause());
			}
		}
		else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Posts <code>runnable</code> twice, so it runs after the events that the events already
	 * queued will post.
	 */
	public static void invokeLaterLaterOnEventDispatchThread(final Runnable runnable) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(runnable);
			}
		});
	}

	//------------------------------------------------------------------ buttons

	public static JPanel createButtonGroup(JButton[] buttons) {
		return createButtonGroup(buttons, true);
	}

	/**
	 * Lays out the buttons in a row, BUTTON_GAP pixels apart; a <code>null</code> entry becomes glue
	 * that takes the free width. With <code>commonSizes</code> all buttons get the size of the
	 * largest.
	 */
	public static JPanel createButtonGroup(JButton[] buttons, boolean commonSizes) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		for (int i = 0; i < buttons.length; i++) {
			if (i > 0)
				panel.add(Box.createHorizontalStrut(BUTTON_GAP));
			panel.add(buttons[i] == null ? Box.createHorizontalGlue() : (Component) buttons[i]);
		}
		if (commonSizes)
			setMinimumCommonButtonSizes(panel);
		return panel;
	}

	/**
	 * Button group whose buttons get the margin <code>buttonMargin</code> before they are sized.
	 */
	public static JPanel createButtonGroup(JButton[] buttons, Insets buttonMargin) {
		JPanel panel = createButtonGroup(buttons, false);
		setButtonMargin(panel, buttonMargin);
		setMinimumCommonButtonSizes(panel);
		return panel;
	}

	/**
	 * Gives every button in <code>container</code> (at any depth) the width and height of the
	 * largest one.
	 */
	public static void setMinimumCommonButtonSizes(Container container) {
		setCommonSizes(collectButtons(container, new ArrayList<JButton>()), true);
	}

	/**
	 * Gives every button in <code>panel</code> the width of the widest one.
	 */
	public static void setMinimumCommonButtonWidth(JPanel panel) {
		setCommonSizes(collectButtons(panel, new ArrayList<JButton>()), false);
	}

	/**
	 * Gives the given buttons the size of the largest of them; <code>panel</code> is laid out again.
	 */
	public static void equalizeButtonSizes(JPanel panel, JButton[] buttons) {
		List<JButton> list = new ArrayList<JButton>();
		for (JButton button : buttons)
			if (button != null)
				list.add(button);
		setCommonSizes(list, true);
		panel.revalidate();
	}

	/**
	 * Drops the fixed sizes set on the buttons in <code>container</code>, so they get their natural
	 * size again.
	 */
	public static void resetButtonSizes(Container container) {
		for (JButton button : collectButtons(container, new ArrayList<JButton>())) {
			button.setPreferredSize(null);
			button.setMinimumSize(null);
			button.setMaximumSize(null);
		}
	}

	/**
	 * Sets <code>margin</code> on every button (any <code>AbstractButton</code>) in
	 * <code>container</code>.
	 */
	public static void setButtonMargin(Container container, Insets margin) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton)
				((AbstractButton) c).setMargin(margin);
			else if (c instanceof Container)
				setButtonMargin((Container) c, margin);
		}
	}

	private static List<JButton> collectButtons(Container container, List<JButton> result) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton)
				result.add((JButton) c);
			else if (c instanceof Container)
				collectButtons((Container) c, result);
		}
		return result;
	}

	private static void setCommonSizes(List<JButton> buttons, boolean height) {
		int w = 0;
		int h = 0;
		for (JButton button : buttons) {
			Dimension d = button.getPreferredSize();
			w = Math.max(w, d.width);
			h = Math.max(h, d.height);
		}
		for (JButton button : buttons) {
			Dimension d = new Dimension(w, height ? h : button.getPreferredSize().height);
			button.setPreferredSize(d);
			button.setMinimumSize(d);
			button.setMaximumSize(d);
		}
	}

	//------------------------------------------------------------------ focus, enabling, mouse

	/**
	 * Requests the focus for <code>component</code> once the events queued now are done, e.g. after
	 * its window is shown.
	 */
	public static void requestFocusInWindow(final JComponent component) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				component.requestFocusInWindow();
			}
		});
	}

	/**
	 * Enables or disables <code>container</code> and everything in it.
	 */
	public static void setEnabledRecursive(Container container, boolean enabled) {
		container.setEnabled(enabled);
		for (Component c : container.getComponents()) {
			if (c instanceof Container)
				setEnabledRecursive((Container) c, enabled);
			else
				c.setEnabled(enabled);
		}
	}

	/**
	 * True for the right button and for the platform's popup trigger (e.g. control-click).
	 */
	public static boolean isRightMouseButton(MouseEvent event) {
		return SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger();
	}

	//------------------------------------------------------------------ layout pieces

	/**
	 * A titled separator: the label followed by a line that takes the remaining width.
	 */
	public static JComponent createSeparator(JLabel label) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		panel.add(new JSeparator(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	//------------------------------------------------------------------ fonts and colours

	/**
	 * Applies the font and font colour of a field layout to <code>component</code>.
	 */
	public static void applyFontOptions(RecordField layout, Component component) {
		FontDetail detail = layout.getFont();
		component.setFont(getFontFromFontDetail(detail));
		component.setForeground(new Color(detail.getColor()));
	}

	/**
	 * The font of a font detail; the underline style bit becomes the underline attribute.
	 */
	public static Font getFontFromFontDetail(FontDetail detail) {
		int style = detail.getStyle();
		Font font = new Font(detail.getName(), style & (Font.BOLD | Font.ITALIC), detail.getSize());
		if ((style & FontDetail.FONT_STYLE_OPTION_UNDERLINE) != 0) {
			Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			font = font.deriveFont(attributes);
		}
		return font;
	}

	/**
	 * <code>preferred</code> if it can show all of <code>text</code>, else the first installed font
	 * that can, with the same style and size. Falls back to <code>preferred</code>.
	 */
	public static Font getFontForGlyphs(String text, Font preferred) {
		if (text == null || preferred.canDisplayUpTo(text) == -1)
			return preferred;
		for (Font font : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
			if (font.canDisplayUpTo(text) == -1)
				return font.deriveFont(preferred.getStyle(), preferred.getSize2D());
		}
		return preferred;
	}

	/**
	 * Splits <code>text</code> into runs that the text pane's font can or cannot show, in order.
	 * Runs the font cannot show get the family of a font that can as attribute. The map keeps
	 * every run, also equal ones.
	 */
	public static Map<String, AttributeSet> getDisplayableGlyphs(JTextPane textPane, String text) {
		final List<Map.Entry<String, AttributeSet>> runs = new ArrayList<Map.Entry<String, AttributeSet>>();
		Font font = textPane.getFont();
		int start = 0;
		while (start < text.length()) {
			int end = start;
			boolean displayable = font.canDisplay(text.codePointAt(start));
			while (end < text.length() && font.canDisplay(text.codePointAt(end)) == displayable)
				end += Character.charCount(text.codePointAt(end));
			String run = text.substring(start, end);
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			if (!displayable)
				StyleConstants.setFontFamily(attributes, getFontForGlyphs(run, font).getFamily());
			runs.add(new AbstractMap.SimpleImmutableEntry<String, AttributeSet>(run, attributes));
			start = end;
		}
		return new AbstractMap<String, AttributeSet>() {
			public Set<Map.Entry<String, AttributeSet>> entrySet() {
				return new AbstractSet<Map.Entry<String, AttributeSet>>() {
					public Iterator<Map.Entry<String, AttributeSet>> iterator() {
						return runs.iterator();
					}

					public int size() {
						return runs.size();
					}
				};
			}
		};
	}

	/**
	 * Reads a colour: a <code>Color</code> as is, a number or a numeric string as RGB value; else
	 * <code>fallback</code>. A <code>disabled</code> colour is mixed half with <code>fallback</code>.
	 */
	public static Color readColor(Object value, Color fallback, boolean disabled) {
		Color color = fallback;
		if (value instanceof Color)
			color = (Color) value;
		else if (value instanceof Number)
			color = new Color(((Number) value).intValue());
		else if (value != null) {
			try {
				color = new Color(Integer.parseInt(value.toString().trim()));
			}
			catch (NumberFormatException e) {
				// not a colour
			}
		}
		if (disabled && color != null && fallback != null)
			color = new Color((color.getRed() + fallback.getRed()) / 2, (color.getGreen() + fallback.getGreen()) / 2,
					(color.getBlue() + fallback.getBlue()) / 2);
		return color;
	}

	//------------------------------------------------------------------ renderers and text components

	/**
	 * Gives a table cell renderer the border that the look and feel uses for focused cells.
	 */
	public static void setTableRendererBorder(JComponent renderer, boolean isSelected, boolean hasFocus) {
		Border border = null;
		if (hasFocus) {
			if (isSelected)
				border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
			if (border == null)
				border = UIManager.getBorder("Table.focusCellHighlightBorder");
		}
		renderer.setBorder(border == null ? NO_FOCUS_BORDER : border);
	}

	/**
	 * Makes (shift-)tab move the focus out of the text pane instead of typing a tab.
	 */
	public static void setTextComponentFocusTraversalBehaviour(JTextPane textPane) {
		textPane.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		textPane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	}

	/**
	 * A formatter that turns empty text into <code>null</code> and back; other text goes through
	 * <code>formatter</code>.
	 */
	public static JFormattedTextField.AbstractFormatter createNullableFormatter(final DefaultFormatter formatter) {
		return new JFormattedTextField.AbstractFormatter() {
			public Object stringToValue(String text) throws ParseException {
				return text == null || text.trim().length() == 0 ? null : formatter.stringToValue(text);
			}

			public String valueToString(Object value) throws ParseException {
				return value == null ? "" : formatter.valueToString(value);
			}
		};
	}

	//------------------------------------------------------------------ windows

	/**
	 * Centers the window on its showing owner, else on the screen.
	 */
	public static void centerWindow(Window window) {
		Window owner = window.getOwner();
		window.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
	}

	/**
	 * Stores the bounds of <code>window</code> in the user preferences of <code>prefsKey</code>.
	 */
	public static void storeComponentPosition(Window window, Class prefsKey) {
		Preferences prefs = Preferences.userNodeForPackage(prefsKey);
		String key = boundsKey(prefsKey);
		Rectangle r = window.getBounds();
		prefs.putInt(key + ".x", r.x);
		prefs.putInt(key + ".y", r.y);
		prefs.putInt(key + ".width", r.width);
		prefs.putInt(key + ".height", r.height);
	}

	public static void restoreComponentPosition(Window window, Class prefsKey) {
		restoreComponentPosition(window, prefsKey, null);
	}

	/**
	 * Restores the bounds stored for <code>prefsKey</code> if they are on a screen; else the window
	 * is packed and centered on <code>parent</code>.
	 */
	public static void restoreComponentPosition(Window window, Class prefsKey, Component parent) {
		Rectangle r = readBounds(prefsKey);
		if (r != null) {
			window.setBounds(r);
		}
		else {
			window.pack();
			window.setLocationRelativeTo(parent);
		}
	}

	/**
	 * Restores only the stored size; the window is placed at <code>location</code> if given, else
	 * centered on <code>parent</code>.
	 */
	public static void restoreComponentSize(Window window, Class prefsKey, Window parent, Point location) {
		Rectangle r = readBounds(prefsKey);
		if (r != null)
			window.setSize(r.width, r.height);
		else
			window.pack();
		if (location != null)
			window.setLocation(location);
		else
			window.setLocationRelativeTo(parent);
	}

	/** The class name without its package (the node is the package's): preference keys hold at most 80 characters. */
	private static String boundsKey(Class prefsKey) {
		return prefsKey.getName().substring(prefsKey.getName().lastIndexOf('.') + 1);
	}

	private static Rectangle readBounds(Class prefsKey) {
		Preferences prefs = Preferences.userNodeForPackage(prefsKey);
		String key = boundsKey(prefsKey);
		int width = prefs.getInt(key + ".width", -1);
		int height = prefs.getInt(key + ".height", -1);
		if (width <= 0 || height <= 0)
			return null;
		Rectangle r = new Rectangle(prefs.getInt(key + ".x", 0), prefs.getInt(key + ".y", 0), width, height);
		if (GraphicsEnvironment.isHeadless())
			return r;
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().intersects(r) ? r : null;
	}

	/**
	 * True if the window that holds <code>component</code> (or is it) is a frame.
	 */
	public static boolean isFrameContained(Component component) {
		return getFrameForComponent(component) != null;
	}

	/**
	 * The frame that holds <code>component</code> (or is it), or <code>null</code>.
	 */
	public static Frame getFrameForComponent(Component component) {
		Window window = getWindow(component);
		return window instanceof Frame ? (Frame) window : null;
	}

	/**
	 * The dialog that holds <code>component</code> (or is it), or <code>null</code>.
	 */
	public static Dialog getDialogForComponent(Component component) {
		Window window = getWindow(component);
		return window instanceof Dialog ? (Dialog) window : null;
	}

	private static Window getWindow(Component component) {
		if (component == null || component instanceof Window)
			return (Window) component;
		return SwingUtilities.getWindowAncestor(component);
	}

	//------------------------------------------------------------------ icons and images

	public static Icon getWarningIcon() {
		return UIManager.getIcon("OptionPane.warningIcon");
	}

	public static Icon getInformationIcon() {
		return UIManager.getIcon("OptionPane.informationIcon");
	}

	public static Icon getQuestionIcon() {
		return UIManager.getIcon("OptionPane.questionIcon");
	}

	/**
	 * The image of an icon; icons that are not image icons are painted into a new image.
	 */
	public static Image toImage(Icon icon) {
		if (icon instanceof ImageIcon)
			return ((ImageIcon) icon).getImage();
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return image;
	}

	public static Image createDisabledImage(Image image) {
		return GrayFilter.createDisabledImage(image);
	}

	/**
	 * The image as a buffered image; the image is loaded completely first.
	 */
	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		image = new ImageIcon(image).getImage();
		BufferedImage result = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * Scales <code>image</code> to fit into width x height, keeping its proportions. With
	 * <code>shrinkOnly</code> an image that fits already is returned as is.
	 */
	public static BufferedImage getScaledImageForBoundingBox(BufferedImage image, int width, int height,
			boolean shrinkOnly) {
		double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		if (shrinkOnly && scale >= 1.0)
			return image;
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return result;
	}

	//------------------------------------------------------------------ tables and trees

	/**
	 * Sets the height of each given row (all rows for <code>null</code> or an empty array) to the
	 * tallest renderer in it; with <code>includeMargin</code> the row margin is added.
	 */
	public static void packTableRows(JTable table, int[] rows, boolean includeMargin) {
		if (rows == null || rows.length == 0) {
			rows = new int[table.getRowCount()];
			for (int i = 0; i < rows.length; i++)
				rows[i] = i;
		}
		for (int row : rows) {
			int height = 0;
			for (int column = 0; column < table.getColumnCount(); column++) {
				TableCellRenderer renderer = table.getCellRenderer(row, column);
				Component c = table.prepareRenderer(renderer, row, column);
				height = Math.max(height, c.getPreferredSize().height);
			}
			if (includeMargin)
				height += table.getRowMargin();
			if (height > 0 && table.getRowHeight(row) != height)
				table.setRowHeight(row, height);
		}
	}

	/**
	 * Gives all columns the same width, sharing the width of the table's viewport.
	 */
	public static void evenlySpaceColumns(JTable table) {
		int count = table.getColumnModel().getColumnCount();
		if (count == 0)
			return;
		int width = getAvailableWidth(table) / count;
		for (int i = 0; i < count; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(width);
	}

	/**
	 * Gives one column the width that all columns would have if evenly spaced.
	 */
	public static void evenlySingleColumnWidth(JTable table, TableColumn column) {
		int count = table.getColumnModel().getColumnCount();
		if (count > 0)
			column.setPreferredWidth(getAvailableWidth(table) / count);
	}

	private static int getAvailableWidth(JTable table) {
		Container parent = table.getParent();
		int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : table.getWidth();
		return width > 0 ? width : table.getPreferredSize().width;
	}

	/**
	 * Sizes the scroll pane's viewport to show all rows of the model and the columns' preferred
	 * widths.
	 */
	public static void optimizeTableSize(JTable table, JScrollPane scrollPane, TableModel tableModel) {
		int rows = Math.max(1, tableModel.getRowCount());
		int height = 0;
		for (int i = 0; i < rows && i < table.getRowCount(); i++)
			height += table.getRowHeight(i);
		if (height == 0)
			height = rows * table.getRowHeight();
		table.setPreferredScrollableViewportSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), height));
		scrollPane.revalidate();
	}

	/**
	 * Expands <code>root</code> and each of its children.
	 */
	public static void expandFirstTreeLevel(TreeNode root, JTree tree) {
		TreePath rootPath = new TreePath(root);
		tree.expandPath(rootPath);
		for (Enumeration e = root.children(); e.hasMoreElements();) {
			TreeNode child = (TreeNode) e.nextElement();
			if (!child.isLeaf())
				tree.expandPath(rootPath.pathByAddingChild(child));
		}
	}

	//------------------------------------------------------------------ printing

	public static void disableDoubleBuffering(Component component) {
		RepaintManager.currentManager(component).setDoubleBufferingEnabled(false);
	}

	public static void enableDoubleBuffering(Component component) {
		RepaintManager.currentManager(component).setDoubleBufferingEnabled(true);
	}
}
