/*
 * No-op implementation of each SetChangeListener callback, so a subclass overrides only the events
 * it needs.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.events;

public class SetChangeAdapter implements SetChangeListener
{
	public void setAdded(SetChangeEvent e) {
	}

	public void setRemoved(SetChangeEvent e) {
	}

	public void setRenamed(SetChangeEvent e) {
	}

	public void setSetAsDefault(SetChangeEvent e) {
	}
}
