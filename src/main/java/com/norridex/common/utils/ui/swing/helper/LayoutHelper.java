package com.norridex.common.utils.ui.swing.helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Helper for GridBagLayout: sets the constraints of a child and adds it to its parent.
 */
public class LayoutHelper {

	/**
	 * Sets all fields of <code>gbc</code>, registers them for <code>child</code> in <code>gbl</code>
	 * and adds <code>child</code> to <code>parent</code>. The padding is reset to 0.
	 */
	public static void setGridBagConstraintsAndAdd(Container parent, Component child, GridBagLayout gbl,
			GridBagConstraints gbc, Insets insets, int gridx, int gridy, int gridwidth, int gridheight, int fill,
			int anchor, double weightx, double weighty) {
		gbc.insets = insets;
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbl.setConstraints(child, gbc);
		parent.add(child);
	}
}
