/*
 * Paints a horizontal breadcrumb trail of item labels separated by arrow icons and reports clicks
 * to BreadcrumbListener instances. setItems wraps each BreadcrumbItem in a
 * BreadcrumbItemDescriptor. paintComponent lays the labels out left to right and stores each
 * label's hit rectangle in its descriptor. The mouse motion listener reads those rectangles to set
 * selectedItem, which paint highlights in the style chosen by mode, and a mouse release fires
 * itemClicked for it. The last item is drawn in the disabled color and is never selected or
 * clicked.
 */
package com.norridex.common.utils.ui.swing.widgets.breadcrumbbar;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.ArrowIcon;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class BreadcrumbBar extends JComponent {

	/**
	 * These are the highlight styles for the hovered label. BOX and BIGBOX only fill, the others
	 * also draw an outline, and the BIG variants reach closer to the top and bottom edges.
	 */
	public static enum Mode {BIGBOX, BIGBOX2, BOX, BORDER, BIGBORDER };

	/**
	 * UIManager.getInt yields 0 when the key holds no Integer, which leaves no gap between labels
	 * and arrows.
	 */
	private int itemGap = UIManager.getInt("Button.textIconGap");
	private Color iconColor = UIManager.getColor("controlShadow");
	private List<BreadcrumbItemDescriptor> items;
	/**
	 * Holds the descriptor under the mouse, which paint compares by identity. It is null when
	 * nothing is hovered.
	 */
	private BreadcrumbItemDescriptor selectedItem = null;
	private Color disabledItemColor = UIManager.getColor("Label.disabledForeground");
	private Color selectionBackgroundColor = UIManager.getColor("controlHighlight");
	private Color selectionBackgroundBorderColor = UIManager.getColor("controlShadow");


	public BreadcrumbBar() {
		this(null);
	}


	public BreadcrumbBar(List<BreadcrumbItem> items) {

		this.setItems(items);
		setForeground(UIManager.getColor("Label.foreground"));
		setBackground(Color.WHITE);
		// The 1-pixel line plus the 5-pixel empty border give insets of 6 on each side, which
		// getPreferredSize adds to the font height.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow"), 1), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent e) {
				selectedItem = null;
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				// A release fires only over a hovered label, so one over the last item, a gap or
				// an arrow fires nothing.
				if (selectedItem != null) {
					fireItemClicked(selectedItem.getBreadcrumbItem());
				}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				// Hit-tests against the rectangles stored by the last paint, and repaints only
				// when the hovered item changes.
				for (Iterator<BreadcrumbItemDescriptor> iterator = BreadcrumbBar.this.items.iterator(); iterator.hasNext();) {
					BreadcrumbItemDescriptor item = iterator.next();
					// The last item cannot be selected
					if (iterator.hasNext() && item.getLabelLocation().contains(e.getPoint())) {
						if (selectedItem != item) {
							selectedItem = item;
							repaint();
						}
						return;
					}
				}
				if (selectedItem != null) {
					selectedItem = null;
					repaint();
				}
			}
		});
	}

	/**
	 * Sets the breadcrumb path
	 *
	 * @param items
	 *            The list of breadcrumb items
	 */
	public void setItems(List<BreadcrumbItem> items) {
		if (items != null) {
			// Each call builds fresh descriptors, so a previous selectedItem matches none of them
			// until the mouse moves again.
			this.items = new ArrayList<BreadcrumbItemDescriptor>();
			for (BreadcrumbItem item : items) {
				this.items.add(new BreadcrumbItemDescriptor(item));
			}
		} else
			this.items = Collections.emptyList();
	}

	/**
	 * Sets the gap between breadcrumb items (icons, arrows and labels) expressed in pixels.
	 *
	 * The value is initialized from UIManager with "Button.textIconGap"
	 *
	 * @param itemGap
	 *            The gap in pixels.
	 */
	public void setItemGap(int itemGap) {
		this.itemGap = itemGap;
	}

	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		Insets insets = getInsets();
		// Only the height is overridden, to font height plus vertical insets: for example 16 + 6 +
		// 6 = 28 with the default border.
		preferredSize.height = getFontMetrics(getFont()).getHeight() + insets.bottom + insets.top;
		return preferredSize;
	}


	public Color getIconColor() {
		return iconColor;
	}


	public void setIconColor(Color iconColor) {
		this.iconColor = iconColor;
	}


	public Color getSelectionBackgroundBorderColor() {
		return selectionBackgroundBorderColor;
	}


	public void setSelectionBackgroundBorderColor(Color selectionBackgroundBorderColor) {
		this.selectionBackgroundBorderColor = selectionBackgroundBorderColor;
	}


	public Color getSelectionBackgroundColor() {
		return selectionBackgroundColor;
	}


	public void setSelectionBackgroundColor(Color selectionBackgroundColor) {
		this.selectionBackgroundColor = selectionBackgroundColor;
	}


	public Color getDisabledItemColor() {
		return disabledItemColor;
	}


	public void setDisabledItemColor(Color disabledItemColor) {
		this.disabledItemColor = disabledItemColor;
	}


	/**
	 * Read only by paintComponent. A value matching no branch, such as null, draws no highlight.
	 */
	private Mode mode = Mode.BIGBORDER;

	public void setMode(Mode mode) {
		this.mode = mode;
	}


	@Override
	protected void paintComponent(Graphics graphics) {
		// Works on a copy so the antialiasing hint does not reach the caller's Graphics. The copy
		// is disposed at the end.
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paintComponent(g);
		FontMetrics fontMetrics = g.getFontMetrics(getFont());

		int width = getWidth();
		int height = getHeight();

		ArrowIcon arrowIcon = new ArrowIcon(ArrowIcon.Direction.EXPANDED, iconColor);
		int iconHeight = arrowIcon.getIconHeight();
		int iconWidth = arrowIcon.getIconWidth();

		Color backgroundColor = getBackground();
		Color textColor = getForeground();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(textColor);

		// Acts as the layout cursor in pixels, and each label starts one extra gap in. With gap 4,
		// label width 50 and arrow width 8, labels start at x 8 and 78, and the arrow sits at 62.
		int offset = itemGap;
		for (Iterator<BreadcrumbItemDescriptor> iterator = items.iterator(); iterator.hasNext();) {
			offset += itemGap;
			BreadcrumbItemDescriptor item = iterator.next();
			String valueLabel = item.getBreadcrumbItem().getLabel();
			Rectangle2D valueLabelBounds = fontMetrics.getStringBounds(valueLabel, g);
			double textWidth = valueLabelBounds.getWidth();

			// The last label's color needs no reset because nothing is drawn after it. A
			// highlighted label resets to textColor so later labels keep the normal color.
			if (!iterator.hasNext()) {
				// The last item is disabled
				g.setColor(disabledItemColor);
			} else if (item == selectedItem) {
				if (mode == Mode.BIGBORDER) {
					// Selecting the item
					g.setColor(selectionBackgroundBorderColor);
					// The outline starts 5 pixels left of the text and is 8 pixels wider, matching
					// the hit rectangle recorded below. The fill sits one pixel inside the
					// outline.
					g.drawRect(offset - 5, 2, (int) textWidth + 8, height - 5);

					g.setColor(selectionBackgroundColor);
					g.fillRect(offset - 4, 3, (int) textWidth + 7, height - 6);
					g.setColor(textColor);
				} else if (mode == Mode.BORDER) {
					// Selecting the item
					g.setColor(selectionBackgroundBorderColor);
					g.drawRect(offset - 5, 4, (int) textWidth + 8, height - 9);

					g.setColor(selectionBackgroundColor);
					g.fillRect(offset - 4, 5, (int) textWidth + 7, height - 10);
					g.setColor(textColor);
				} else  if (mode == Mode.BIGBOX) {
					g.setColor(selectionBackgroundColor);
					g.fillRect(offset - 4, 1, (int) textWidth + 7, height - 2);
					g.setColor(textColor);
				} else  if (mode == Mode.BIGBOX2) {
					// Selecting the item
					g.setColor(selectionBackgroundBorderColor);
					g.drawRect(offset - 5, 0, (int) textWidth + 8, height);

					g.setColor(selectionBackgroundColor);
					g.fillRect(offset - 4, 1, (int) textWidth + 7, height - 2);
					g.setColor(textColor);
				} else  if (mode == Mode.BOX) {
					g.setColor(selectionBackgroundColor);
					g.fillRect(offset - 4, 4, (int) textWidth + 7, height - 8);
					g.setColor(textColor);
				}
			}

			// Draw breadcrumb label
			item.setLabelLocation(new Rectangle(offset - 5, 2, (int) textWidth + 8, height - 5));
			// The hit rectangle stored above is the same in every mode. The baseline centers the
			// string bounds vertically: getY is negative, so with height 25, bounds height 16 and
			// y -12 the baseline is 12.5 - 8 + 12 = 16.5.
			g.drawString(valueLabel, offset, (float) (height / 2.0 - valueLabelBounds.getHeight() / 2.0 - valueLabelBounds.getY()));

			offset += textWidth + itemGap;
			// The arrow goes at the advanced offset, centered by icon height: height 25 and icon
			// height 8 give y 8.
			if (iterator.hasNext()) {
				// Draw intermediate arrow
				arrowIcon.paintCollapsedIcon(g, offset, (int) (height / 2.0 - iconHeight / 2.0), iconWidth, iconHeight);
				offset += iconWidth + itemGap;
			}

		}

		g.dispose();
	}

	public void addBreadcrumbListener(BreadcrumbListener breadcrumbListener) {
		listenerList.add(BreadcrumbListener.class, breadcrumbListener);
	}

	public void removeBreadcrumbListener(BreadcrumbListener breadcrumbListener) {
		listenerList.remove(BreadcrumbListener.class, breadcrumbListener);
	}

	protected void fireItemClicked(BreadcrumbItem breadcrumbItem) {
		Object[] listeners = listenerList.getListenerList();
		// Notify listeners
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == BreadcrumbListener.class) {
				((BreadcrumbListener) listeners[i + 1]).itemClicked(breadcrumbItem);
			}
		}
	}


	/**
	 * Opens a demo window with one bar per Mode, all sharing the same five items. Each bar builds
	 * its own descriptors, so their hover states stay independent.
	 */
	public static void main(String[] args) {
		try {
			// A failed look-and-feel switch is ignored, and the default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		ArrayList<BreadcrumbItem> data = new ArrayList<BreadcrumbItem>();
		data.add(new BreadcrumbItem() {

			@Override
			public String getLabel() {
				return "IMG_45267.png";
			}
		});
		data.add(new BreadcrumbItem() {

			@Override
			public String getLabel() {
				return "IMG_45267.png";
			}
		});
		data.add(new BreadcrumbItem() {

			@Override
			public String getLabel() {
				return "IMG_45267.png";
			}
		});
		data.add(new BreadcrumbItem() {

			@Override
			public String getLabel() {
				return "IMG_45267.png";
			}
		});
		data.add(new BreadcrumbItem() {

			@Override
			public String getLabel() {
				return "IMG_45267.png";
			}
		});


		BreadcrumbBar diagram = new BreadcrumbBar(data);

		diagram.setMode(Mode.BIGBORDER);
		contentPane.add(diagram, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
				0));

		BreadcrumbBar diagram2 = new BreadcrumbBar(data);
		diagram2.setMode(Mode.BORDER);
		contentPane.add(diagram2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		BreadcrumbBar diagram3 = new BreadcrumbBar(data);
		diagram3.setMode(Mode.BOX);
		contentPane.add(diagram3, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		BreadcrumbBar diagram4 = new BreadcrumbBar(data);
		diagram4.setMode(Mode.BIGBOX);
		contentPane.add(diagram4, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		BreadcrumbBar diagram5 = new BreadcrumbBar(data);
		diagram5.setMode(Mode.BIGBOX2);
		contentPane.add(diagram5, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));



		frame.setLocation(400, 400);
		frame.pack();
		// The width is fixed at 600 after pack, while the packed height from getPreferredSize is
		// kept.
		frame.setSize(600, frame.getSize().height);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
		System.out.println("*******************************");
	}
}
