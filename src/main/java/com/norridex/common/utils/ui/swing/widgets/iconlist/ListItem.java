package com.norridex.common.utils.ui.swing.widgets.iconlist;

import javax.swing.Icon;

/**
 * An entry of an IconList.
 */
public interface ListItem {
	public String getText();

	public Icon getIcon();

	public boolean isEnabled();
}
