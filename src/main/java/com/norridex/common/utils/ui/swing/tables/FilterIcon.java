package com.norridex.common.utils.ui.swing.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A small funnel drawn in a darker shade of the component's background, so it follows the
 * component's colors.
 */
public class FilterIcon implements Icon {
   protected int size = 10;


   /** @see javax.swing.Icon#getIconWidth() */
   public int getIconWidth() {
      return size;
   }


   /** @see javax.swing.Icon#getIconHeight() */
   public int getIconHeight() {
      return size;
   }


   /**
    * @param c the component for the icon
    * @param graphics the rendering object
    * @param x the X coordinate
    * @param y the Y coordinate
    * @see javax.swing.Icon#paintIcon(Component, Graphics, int, int)
    */
   public void paintIcon(Component c, Graphics graphics, int x, int y) {
      // Drawing happens on a copy of the Graphics, so the antialiasing hint and color do not leak
      // to the caller.
      Graphics2D g = (Graphics2D)graphics.create();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Color bg = c.getBackground();
      g.setColor(bg.darker());
      // With size 10 the points are (0,0), (10,0), (6,4), (6,8), (4,10), (4,4): a full-width top
      // narrowing to a 2-pixel stem from the middle down.
      int[] xPts = new int[] { x,
                               x + size,
                               x + size / 2 + 1,
                               x + size / 2 + 1,
                               x + size / 2 - 1,
                               x + size / 2 - 1 };
      int[] yPts = new int[] { y,
                               y,
                               y + size / 2 - 1,
                               y + size - 2,
                               y + size,
                               y + size / 2 - 1 };
      g.fillPolygon(xPts, yPts, 6);
      g.dispose();
   }

}
