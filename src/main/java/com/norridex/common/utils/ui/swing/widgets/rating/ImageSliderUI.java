package com.norridex.common.utils.ui.swing.widgets.rating;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.SliderUI;

/**
 * Draws a JSlider as a row of star icons, one per unit up to the model's maximum. The first value
 * stars are drawn as set.
 */
public class ImageSliderUI extends SliderUI 
{
	private static final	BundleHelper	bundleHelper = BundleHelper.getInstance(ImageSliderUI.class.getClassLoader(),"javautils");
 
	private ImageIcon			starSetIcon;
	private ImageIcon			starNotSetIcon;
	private ImageIcon			starSetDisabledIcon;
	private ImageIcon			starNotSetDisabledIcon;
	
	  
	private int		margin = 1;
	
	private MouseInputListener 			mouseListener;
	private ChangeListener				changeListener;
	private KeyListener					keyListener;

	
	public static ComponentUI createUI(JComponent component) {
		return new ImageSliderUI();
	}

	public ImageSliderUI() {
		super();
 	}

	 
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		
		c.removeMouseListener(mouseListener);
		c.removeMouseMotionListener(mouseListener);
		
		((JSlider)c).removeChangeListener(changeListener);
		((JSlider)c).removeKeyListener(keyListener);
	}
	
	 
	/**
	 * Listeners are kept in fields so uninstallUI removes the same instances. Icons load here,
	 * before any sizing or painting uses them.
	 */
	public void installUI(JComponent c) {
		super.installUI(c);
		
		c.addMouseListener(mouseListener = new StarMouseListener());
		c.addMouseMotionListener(mouseListener);
		((JSlider)c).addChangeListener(changeListener = new StarChangeListener());
		((JSlider)c).addKeyListener(keyListener = new StarKeyListener());
		
		loadIcons();
	}

	/**
	 * Each disabled icon is derived from its base icon, so the base icon must be loaded first.
	 */
	public void loadIcons() {
		if (starSetIcon == null) {
			starSetIcon = bundleHelper.getImageIconFromBundle("icon.rating.staron");
		}
		if (starSetDisabledIcon == null) {
			starSetDisabledIcon = new ImageIcon(ComponentHelper.createDisabledImage(starSetIcon.getImage()));
		}
		if (starNotSetIcon == null) {
			starNotSetIcon = bundleHelper.getImageIconFromBundle("icon.rating.staroff");
		}
		if (starNotSetDisabledIcon == null) {
			starNotSetDisabledIcon = new ImageIcon(ComponentHelper.createDisabledImage(starNotSetIcon.getImage()));
		}
	}
	 
	/**
	 * Each star takes the widest icon plus a one-pixel gap. For example, 16-pixel icons, maximum 5
	 * and margin 1 give 5*17+2 = 87 wide and 16+2 = 18 high.
	 */
	public Dimension getPreferredSize(JComponent c) {
		JSlider slider = (JSlider)c;
		// determine the maximum width and height of the four different icons
		int width = Math.max(Math.max(starSetIcon.getIconWidth(),starNotSetIcon.getIconWidth()),
							 Math.max(starSetDisabledIcon.getIconWidth(),starNotSetDisabledIcon.getIconWidth()));
		int height = Math.max(Math.max(starSetIcon.getIconHeight(),starNotSetIcon.getIconHeight()),
							 Math.max(starSetDisabledIcon.getIconHeight(),starNotSetDisabledIcon.getIconHeight()));
		int maximum = slider.getModel().getMaximum();
		return new Dimension(maximum*(width+1)+2*margin,height+2*margin);
	}

	 
	/**
	 * Minimum and maximum equal the preferred size, so layouts keep the slider at a fixed size.
	 */
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	 
	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}

	 
	public void paint(Graphics graphics, JComponent c) {
		Rectangle bounds = c.getBounds();
		// Drawing on a copy keeps the rendering hint and color from reaching the caller's
		// Graphics. The copy is disposed at the end.
		Graphics2D g = (Graphics2D)graphics.create();
		JSlider slider = (JSlider)c;
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		// paint a filled background if the component is opaque
		if (c.isOpaque()) {
			g.setColor(c.getBackground());
			g.fillRect(0,0,bounds.width,bounds.height);
		}
		
		
		BoundedRangeModel model = slider.getModel();
		// Slots run from zero to the maximum whatever the model's minimum is.
		int slots = model.getMaximum();
		int setting = model.getValue();
		
		
		ImageIcon starSetIcon = c.isEnabled() ? this.starSetIcon :  starSetDisabledIcon;
		ImageIcon starNotSetIcon = c.isEnabled() ? this.starNotSetIcon :  starNotSetDisabledIcon;
		
		// determine the maximum width and height of the two icons in use
		int width = Math.max(starSetIcon.getIconWidth(),starNotSetIcon.getIconWidth());
		int height = Math.max(starSetIcon.getIconHeight(),starNotSetIcon.getIconHeight());
		
		
		// the stars will be vertically centered in the available space
		int heightAvail = bounds.height - 2*margin;
		heightAvail -= height;
		
		// the offset will be the vertical offset of the drawn icons to center them in the current components bounds
		AffineTransform at = new AffineTransform();
		
		// Starts at the margin and half the spare height down. For example, height 20, margin 1
		// and 16-pixel icons leave 18-16 = 2 spare, so y = 1+1 = 2.
		at.translate(margin,margin+heightAvail/2);
		for (int i=0;i<setting;i++) {
			g.drawImage(starSetIcon.getImage(),at,null);
			// The step matches the width used in getPreferredSize.
			at.translate(width+1,0);
		}
		for (int i=setting;i<slots;i++) {
			g.drawImage(starNotSetIcon.getImage(),at,null);
			at.translate(width+1,0);
		}
		
		g.dispose();
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	/*
	  * The following are the component listeners installed by the slider UI.
	*/

	protected class StarMouseListener extends MouseInputAdapter {
		public StarMouseListener() {
			super();
		}

		public void mouseClicked(MouseEvent evt) {
			select((JSlider)evt.getSource(),evt.getX(),evt.getY());
		}

		public void mouseDragged(MouseEvent evt) {
			select((JSlider)evt.getSource(),evt.getX(),evt.getY());
		}

		/**
		 * Maps x to a value: the number of full stars left of x, plus one if x is at least a third
		 * of the way into the next star. Each star's width includes its one-pixel gap, and x is
		 * measured from the margin. For example, with 14-pixel icons (15 with the gap) and margin 1,
		 * x = 36 gives 2 with remainder 5 >= 5, so 3. An x at or left of the margin selects 0.
		 */
		protected void select(JSlider slider, int x, int y) {
			// Takes focus even when disabled, so later arrow keys reach this slider.
			slider.requestFocus();
			if (slider.isEnabled()) {
				int slot = 0;
				
				int size = Math.max(starSetIcon.getIconWidth(),starNotSetIcon.getIconWidth()) + 1;
				int treshold = size / 3;
				x -= margin;
				if (x > 0) {
					slot = x / size;
					if (x%size >= treshold) {
						slot++;
					}
				}
				BoundedRangeModel model = slider.getModel();
				// Setting the value only when it differs avoids redundant change events and
				// repaints while dragging.
				if (model.getValue() != slot) {
					model.setValue(slot);
				}
			}
		}
	}

	protected static class StarChangeListener implements ChangeListener {
		public StarChangeListener() {
			super();
		}

		/**
		 * Repaints on every model change, so clicks, drags and keys show at once.
		 */
		public void stateChanged(ChangeEvent e) {
			if (e.getSource() instanceof JComponent) {
				JComponent c = (JComponent)e.getSource();
				c.repaint();
			}
		}
	}

	protected static class StarKeyListener extends KeyAdapter
	{
		/**
		 * Left and right arrows step the value by one, never past the model's minimum or maximum.
		 * Other keys are ignored.
		 */
		public void keyPressed(KeyEvent evt)
		{
			JSlider slider = (JSlider)evt.getSource();
			BoundedRangeModel model = slider.getModel();
			int pos = model.getValue();
			int end = pos;
			if (evt.getKeyCode() == KeyEvent.VK_RIGHT)
			{
				if(pos<model.getMaximum())
				 end++;
			}
			else if (evt.getKeyCode() ==KeyEvent.VK_LEFT)
			{
				if(pos>model.getMinimum())
				 end--;
			}
			if(end != pos)
				model.setValue(end);
		}
	}
	 
}
