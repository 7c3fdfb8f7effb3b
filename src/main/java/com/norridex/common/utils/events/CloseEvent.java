package com.norridex.common.utils.events;

import java.util.EventObject;

/**
 * Event of a {@link CloseListener}; its source is the window that closes.
 */
public class CloseEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public CloseEvent(Object source) {
		super(source);
	}
}
