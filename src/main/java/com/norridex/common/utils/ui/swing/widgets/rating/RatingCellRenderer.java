package com.norridex.common.utils.ui.swing.widgets.rating;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a star row for table cells. One instance draws every cell, so each call resets its value
 * first.
 */
public class RatingCellRenderer extends JComponent implements TableCellRenderer {

	private static final	BundleHelper bundleHelper = BundleHelper.getInstance(RatingCellRenderer.class.getClassLoader(),"javautils");
	
	private ImageIcon starSetIcon;
	private ImageIcon starNotSetIcon;
	private ImageIcon starSetDisabledIcon;
	private ImageIcon starNotSetDisabledIcon;
	
	  
	  /**
	   * The margin to keep around the stars. The default value is 1 pixel.
	   */
	  private int margin = 1;
	  
	  private int maximumValue = 5;

	  private int currentValue = 0;
	  
	/**
	 * maximumValue sets how many stars are drawn and the preferred width.
	 */
	public RatingCellRenderer(int maximumValue) {
		super();
		this.maximumValue = maximumValue;
		loadIcons();
		setOpaque(true);
	}

	  
	private void loadIcons() {
		if (starSetIcon == null) {
			starSetIcon = bundleHelper.getImageIconFromBundle("icon.rating.staron");
		}
		if (starSetDisabledIcon == null) {
			starSetDisabledIcon = new ImageIcon(GrayFilter.createDisabledImage(starSetIcon.getImage()));
		}
		if (starNotSetIcon == null) {
			starNotSetIcon = bundleHelper.getImageIconFromBundle("icon.rating.staroff");
		}
		if (starNotSetDisabledIcon == null) {
			starNotSetDisabledIcon = new ImageIcon(GrayFilter.createDisabledImage(starNotSetIcon.getImage()));
		}
	}

	public int getValue() {
		return currentValue;
	}
	public void setValue(int currentValue) {
		this.currentValue = currentValue;
	}
	
	public int getMaximumValue() {
		return maximumValue;
	}
	public void setMaximumValue(int maximumValue) {
		this.maximumValue = maximumValue;
	}
	  
	  /**
	   * Sized for the largest of all four icons, so the size does not change when the enabled
	   * state switches. For example, 16-pixel icons and 5 stars give 5*17+2 = 87 by 18.
	   */
	  public Dimension getPreferredSize() {
		// determine the maximum width and height of the four different icons
		int width = Math.max(Math.max(starSetIcon.getIconWidth(),starNotSetIcon.getIconWidth()),
							 Math.max(starSetDisabledIcon.getIconWidth(),starNotSetDisabledIcon.getIconWidth()));
		int height = Math.max(Math.max(starSetIcon.getIconHeight(),starNotSetIcon.getIconHeight()),
							 Math.max(starSetDisabledIcon.getIconHeight(),starNotSetDisabledIcon.getIconHeight()));
		return new Dimension(maximumValue*(width+1)+2*margin,height+2*margin);
	  }

	  public Dimension getMinimumSize() {
		return getPreferredSize();
	  }

	  public Dimension getMaximumSize() {
		return getPreferredSize();
	  }

	  
	  /**
	   * Drawing on a copy keeps the hint and color from reaching the caller's Graphics. The copy
	   * is disposed at the end.
	   */
	  public void paintComponent(Graphics graphics) {
		Rectangle bounds = getBounds();
		Graphics2D g = (Graphics2D)graphics.create();
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		// paint a filled background if the component is opaque
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0,0,bounds.width,bounds.height);
		}
		
		
		int slots = maximumValue;
		int setting = currentValue;
		
		
		ImageIcon starSetIcon = isEnabled() ? this.starSetIcon :  starSetDisabledIcon;
		ImageIcon starNotSetIcon = isEnabled() ? this.starNotSetIcon :  starNotSetDisabledIcon;
		
		// determine the maximum width and height of the two icons in use
		int width = Math.max(starSetIcon.getIconWidth(),starNotSetIcon.getIconWidth());
		int height = Math.max(starSetIcon.getIconHeight(),starNotSetIcon.getIconHeight());
		
		
		// the stars will be vertically centered in the available space
		int heightAvail = bounds.height - 2*margin;
		heightAvail -= height;
		
		// the offset will be the vertical offset of the drawn icons to center them in the current components bounds
		AffineTransform at = new AffineTransform();
		
		// Centres the row vertically. For example, a 20-pixel cell, margin 1 and 16-pixel icons
		// give y = 1 + (18-16)/2 = 2.
		at.translate(margin,margin+heightAvail/2);
		// currentValue stars are drawn set and the rest up to maximumValue unset. A value above
		// the maximum draws only set stars.
		for (int i=0;i<setting;i++) {
			g.drawImage(starSetIcon.getImage(),at,null);
			at.translate(width+1,0);
		}
		for (int i=setting;i<slots;i++) {
			g.drawImage(starNotSetIcon.getImage(),at,null);
			at.translate(width+1,0);
		}
		
		g.dispose();
	  }

	  /**
	   * Get the margin to keep around the stars. The default value is 1 pixel.
	   *
	   * @return an int representing the margin in pixels
	   */
	  public int getMargin() {
		return margin;
	  }

	  /**
	   * Set the margin to keep around the stars.
	   *
	   * @param margin the size of the margin in pixels
	   *
	   * @see #getMargin
	   */
	  public void setMargin(int margin) {
		this.margin = margin;
	  }

	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Without this reset, a null or unparseable value would show the previous cell's rating.
		setValue(0);
		if (value instanceof Number) {
			Number number = (Number)value;
			setValue(number.intValue());
		}
		else if (value instanceof String) {
			String s = (String)value;
			try { setValue(Integer.valueOf(s)); } catch (NumberFormatException e) { }
		}
		
		// Uses the table's selection colours so the cell matches its row.
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		}
		else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}
		return this;
	  }
}
