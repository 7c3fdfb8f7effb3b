package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * The Class ColorCellRenderer.
 */
public class ColorCellRenderer extends DefaultListCellRenderer implements TableCellRenderer {

	private JPanel container = new JPanel(new GridLayout(1, 1));
	private Border unselectedBorder = null;
	private Border selectedBorder = null;
	private boolean useBorder = true;
	private Insets border = new Insets(2, 3, 2, 3);
	private JComboBox jComboBox = null;

	/**
	 * Instantiates a new color cell renderer.
	 * 
	 * @param jComboBox
	 *            the combo box whose enabled state is used when rendering list cells
	 */
	public ColorCellRenderer(JComboBox jComboBox) {
		this.jComboBox = jComboBox;
		init();
	}

	/**
	 * Initializes the renderer and places it in its container panel.
	 */
	private void init() {
		setText(" ");
		setOpaque(true);
		setFont(getFont().deriveFont(9f));
		container.add(this);
	}

	/**
	 * Checks if is use border.
	 * 
	 * @return true, if is use border
	 */
	public boolean isUseBorder() {
		return useBorder;
	}

	/**
	 * Sets the use border.
	 * 
	 * @param useBorder
	 *            the new use border
	 */
	public void setUseBorder(boolean useBorder) {
		this.useBorder = useBorder;
	}

	/**
	 * Sets the border size.
	 * 
	 * @param insets
	 *            the new border size
	 */
	public void setBorderSize(Insets insets) {
		// Borders are built once and cached, so insets set after the first render leave them
		// unchanged.
		this.border = insets;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax
	 * .swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Without a combo box, the swatch is drawn as enabled.
		Color c = ComponentHelper.readColor(value, list.getBackground(), jComboBox != null && !jComboBox.isEnabled());
		setBackground(c);
		// The foreground matches the background, so the single-space text stays invisible while
		// still giving the label the height of its 9pt font.
		setForeground(c);
		// When this is off, the border from an earlier call stays in place.
		if (useBorder) {
			if (isSelected) {
				if (selectedBorder == null) {
					// The first selected render fixes this border's color, and later list or table
					// calls reuse it. With the default insets, the frame is 2px at top and bottom
					// and 3px at left and right.
					selectedBorder = BorderFactory.createMatteBorder(border.top, border.left, border.bottom,
							border.right, list.getSelectionBackground());
				}
				setBorder(selectedBorder);
			} else {
				if (unselectedBorder == null) {
					unselectedBorder = BorderFactory.createMatteBorder(border.top, border.left, border.bottom,
							border.right, list.getBackground());
				}
				setBorder(unselectedBorder);
			}
		}
		// The 1x1 grid panel stretches the swatch to fill the list cell; the table path returns
		// the label itself.
		return container;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.
	 * swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Color c = ComponentHelper.readColor(value, table.getBackground(), !table.isEnabled());
		setBackground(c);
		setForeground(c);
		if (useBorder) {
			if (isSelected) {
				if (selectedBorder == null) {
					selectedBorder = BorderFactory.createMatteBorder(border.top, border.left, border.bottom,
							border.right, table.getSelectionBackground());
				}
				setBorder(selectedBorder);
			} else {
				if (unselectedBorder == null) {
					unselectedBorder = BorderFactory.createMatteBorder(border.top, border.left, border.bottom,
							border.right, table.getBackground());
				}
				setBorder(unselectedBorder);
			}
		}
		return this;
	}

}
