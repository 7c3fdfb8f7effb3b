/*
 * Listener contract with a single itemClicked callback that receives the BreadcrumbItem concerned.
 */
package com.norridex.common.utils.ui.swing.widgets.breadcrumbbar;

import java.util.EventListener;

public interface BreadcrumbListener extends EventListener 
{
    public void itemClicked(BreadcrumbItem item);
}
