package com.norridex.common.utils.ui.swing.widgets;

import java.util.EventObject;

/**
 * Event of a {@link PopupListener}; its source is the component that opens the popup.
 */
public class PopupEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public PopupEvent(Object source) {
		super(source);
	}
}
