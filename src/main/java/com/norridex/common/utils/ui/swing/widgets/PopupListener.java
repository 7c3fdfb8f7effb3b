package com.norridex.common.utils.ui.swing.widgets;

import java.util.EventListener;

/**
 * Told when a component opens a popup (e.g. a chooser dialog) and when it closes it again.
 */
public interface PopupListener extends EventListener {
	public void popupRequested(PopupEvent e);

	public void popupClosed(PopupEvent e);
}
