/*
 * Base for checkable items that are always enabled and have no tooltip; subclasses supply the
 * active state and the label.
 */
package com.norridex.common.utils.ui.swing.widgets.checkablelist;

public abstract class CheckableItemImpl implements CheckableItem
{

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public String getToolTipText()
	{
		return null;
	}

}
