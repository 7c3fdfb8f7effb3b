package com.norridex.common.utils.ui.swing.dialogs.listchooser;

import java.util.List;

/**
 * The DataProvider provides additional information about the find contents of the picker.
 */
public interface DataProvider<T>
{
	/**
	 * Get the data which matches the query string.
	 */
	List<T> getData(String query);

	/**
	 * Determines whether the query string is valid.
	 */
	boolean isValidQuery(String query);

	/**
	 * Returns the label that should appear next to the find box.
	 */
	String getFindLabel();
}
