/*
 * Paints a small filled triangle as a sort indicator, in a darker shade of the host component's
 * background: pointing up for ascending, down for descending, and two stacked triangles for the
 * double variants. The constructor fixes the size from the direction (8 by 8, or 8 by 12 for
 * double arrows), and paintIcon picks the shape and hands off to the two triangle painters. NONE
 * draws nothing but still takes up its 8 by 8 space.
 */
package com.norridex.common.utils.ui.swing.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class SortArrowIcon implements Icon {

   public enum Direction { NONE, DESCENDING, ASCENDING, DOUBLE_DESCENDING, DOUBLE_ASCENDING }

   protected Direction direction;
   protected int width = 8;
   protected int height = 8;

   /** Double arrows are drawn taller than single ones. */
   public SortArrowIcon(Direction direction) {
      this.direction = direction;
      if (direction == Direction.DOUBLE_ASCENDING || direction == Direction.DOUBLE_DESCENDING) {
         // Each half of a double arrow gets 12 / 2 = 6 pixels, so both triangles fit the reported
         // height.
         height = 12;
      }
   }


   /** @see javax.swing.Icon#getIconWidth() */
   public int getIconWidth() {
      return width;
   }


   /** @see javax.swing.Icon#getIconHeight() */
   public int getIconHeight() {
      return height;
   }


   public void paintDescendingIcon(Color color, Graphics g, int x, int y, int width, int height) {
      // The fill is a darker shade of the given color; paintIcon passes the component background
      // here.
      color = color.darker();
      int m = width / 2;
      g.setColor(color);
      // With width 8, m is 4, so the corners are (x,y), (x+8,y) and the apex (x+4,y+height).
      int[] px = new int[] {x, x + width, x + m};
      int[] py = new int[] {y, y, y + height};
      g.fillPolygon(px, py, 3);
   }


   public void paintAscendingIcon(Color color, Graphics g, int x, int y, int width, int height) {
      color = color.darker();
      int m = width / 2;
      g.setColor(color);
      int[] px = new int[] {x + m, x, x + width};
      int[] py = new int[] {y, y + height, y + height};
      g.fillPolygon(px, py, 3);
   }


   /**
    * @param c the component for the icon
    * @param graphics the rendering object
    * @param x the X coordinate
    * @param y the Y coordinate
    * @see javax.swing.Icon#paintIcon(Component, Graphics, int, int)
    */
   public void paintIcon(Component c, Graphics graphics, int x, int y) {
      // Works on a copy of the graphics context so the antialiasing hint and color stay off the
      // caller's context; dispose releases the copy.
      Graphics2D g = (Graphics2D)graphics.create();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Color bg = c.getBackground();
      if (direction == Direction.ASCENDING) {
         paintAscendingIcon(bg, g, x, y, width, height);
      } else if (direction == Direction.DESCENDING) {
         paintDescendingIcon(bg, g, x, y, width, height);
      } else if (direction == Direction.DOUBLE_ASCENDING) {
         // With height 12 the halves start at y+6 and y, each 6 pixels tall, so they stack without
         // overlap.
         paintAscendingIcon(bg, g, x, y + height / 2, width, height / 2);
         paintAscendingIcon(bg, g, x, y, width, height / 2);
      } else if (direction == Direction.DOUBLE_DESCENDING) {
         paintDescendingIcon(bg, g, x, y, width, height / 2);
         paintDescendingIcon(bg, g, x, y + height / 2, width, height / 2);
      }
      g.dispose();
   }
}
