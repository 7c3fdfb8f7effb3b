package com.norridex.common.utils.events;

import java.util.EventListener;

/**
 * Told when a window is about to close and when it has closed.
 */
public interface CloseListener extends EventListener {
	public void closing(CloseEvent e);

	public void closed(CloseEvent e);
}
