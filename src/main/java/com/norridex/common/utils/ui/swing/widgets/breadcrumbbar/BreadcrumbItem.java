/*
 * Supplies the text a BreadcrumbBar draws for one trail entry.
 */
package com.norridex.common.utils.ui.swing.widgets.breadcrumbbar;

public interface BreadcrumbItem {
	String getLabel();
}
