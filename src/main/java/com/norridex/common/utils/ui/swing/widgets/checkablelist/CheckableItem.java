package com.norridex.common.utils.ui.swing.widgets.checkablelist;

/**
 * Entry of a CheckableList. "Active" is the checked state and is separate from the list's row
 * selection.
 */
public interface CheckableItem
{

	public boolean isActive();

	public void setActive(boolean active);

	/**
	 * 
	 * @return label shown in list
	 */
	public String getLabel();

	/**
	 * 
	 * @return true if item is enabled
	 */
	public boolean isEnabled();

	/**
	 * 
	 * @return the tooltip to be displayed for the item
	 */
	public String getToolTipText();

}
