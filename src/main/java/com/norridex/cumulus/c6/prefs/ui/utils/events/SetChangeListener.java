package com.norridex.cumulus.c6.prefs.ui.utils.events;

import java.util.EventListener;

/**
 * Listens to the changes of the sets of one set type.
 */
public interface SetChangeListener extends EventListener
{
	public void setAdded(SetChangeEvent e);

	public void setRemoved(SetChangeEvent e);

	public void setRenamed(SetChangeEvent e);

	public void setSetAsDefault(SetChangeEvent e);
}
