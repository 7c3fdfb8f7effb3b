package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;

/**
 * A popup menu for many items: when its items don't fit on the screen in one column, they are
 * laid out in as many columns as needed.
 */
public class JPopupMenuLong extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	public void show(Component invoker, int x, int y) {
		int count = getComponentCount();
		if (count > 0 && !GraphicsEnvironment.isHeadless()) {
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			int itemHeight = Math.max(1, getComponent(0).getPreferredSize().height);
			int rows = Math.max(1, screen.height / itemHeight - 1);
			setLayout(count > rows ? new GridLayout(0, (count + rows - 1) / rows) : new GridLayout(0, 1));
		}
		super.show(invoker, x, y);
	}
}
