/*
 * Paints a filled triangle, 12 by 16 pixels, in a given color: it points right for COLLAPSED and
 * down for EXPANDED. paintIcon picks the drawing method from the current direction, and
 * setDirection switches the same icon between the two states. Both drawing methods inset the area
 * and draw on a copy of the Graphics, so the antialiasing hint and color never reach the caller's
 * context.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class ArrowIcon implements Icon {
    public static enum Direction {
        COLLAPSED,
        EXPANDED
    }

    protected Direction direction;
    protected Color color;
    protected int width = 12;
    protected int height = 16;

    public ArrowIcon(Direction direction, Color color) {
        this.direction = direction;
        this.color = color;
    }


    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(final Direction direction) {
        this.direction = direction;
    }


    public void paintCollapsedIcon(Graphics graphics, int x, int y, int width, int height) {
        Graphics2D g = (Graphics2D) graphics.create();

        // With the default 12x16 size and an origin of 0,0, the drawing area becomes x=4, y=4,
        // width 8, height 8. The right edge stays where it was, and 4 pixels are kept free at top
        // and bottom.
        x += 4;
        y += 4;
        width -= 4;
        height -= 8;

        // 0.866025 is √3/2, so widthTriangle is the altitude of an equilateral triangle whose side
        // equals height. Example for height 8: widthTriangle is 6.93 and centerPointTriangle is
        // 2.0, so the base sits at x 6, the tip at x 12, and y runs 4, 12 and 8.
        double widthTriangle = 0.866025 * height;
        double centerPointTriangle = widthTriangle / 3.4641;

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(color);
        g.fillPolygon(new int[]{
                (int) (x + width / 2 - centerPointTriangle), (int) (x + width / 2 - centerPointTriangle), (int) (x + width / 2 + (widthTriangle - centerPointTriangle))}, new int[]{y,
                y + height,
                y + height / 2}, 3);
        // Disposes the copy made by create(); the caller's Graphics is left as it was.
        g.dispose();
    }

    public void paintExpandedIcon(Graphics graphics, int x, int y, int width, int height) {
        Graphics2D g = (Graphics2D) graphics.create();

        x += 4;
        y += 4;
        width -= 4;
        height -= 8;


        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(color);

        double widthTriangle = 0.866025 * height;
        double centerPointTriangle = widthTriangle / 3.4641;

        // Mirrors the collapsed shape with the axes swapped: the base spans the full inset width,
        // and the triangle is offset vertically by the same centering amount.
        g.fillPolygon(new int[]{x, x + width, x + width / 2}, new int[]{
                (int) (y + height / 2 - centerPointTriangle), (int) (y + height / 2 - centerPointTriangle), (int) (y + height / 2 + (widthTriangle - centerPointTriangle))}, 3);
        g.dispose();
    }


    public void paintIcon(Component component, Graphics g, int x, int y) {
        // A null direction matches neither branch, so nothing is painted.
        if (direction == Direction.COLLAPSED) {
            paintCollapsedIcon(g, x, y, width, height);
        } else if (direction == Direction.EXPANDED) {
            paintExpandedIcon(g, x, y, width, height);
        }
    }
}
