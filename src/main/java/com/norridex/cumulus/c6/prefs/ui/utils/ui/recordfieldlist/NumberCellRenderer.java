package com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a number right aligned, as the font size column does.
 */
public class NumberCellRenderer extends DefaultTableCellRenderer
{
	public NumberCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
}
