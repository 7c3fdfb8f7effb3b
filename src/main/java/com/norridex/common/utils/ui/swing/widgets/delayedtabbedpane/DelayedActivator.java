package com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane;

import java.awt.Component;

/**
 * Creates the component of a tab of a DelayedTabbedPane when the tab is first shown.
 */
public interface DelayedActivator {
	public Component createTabComponent();
}
