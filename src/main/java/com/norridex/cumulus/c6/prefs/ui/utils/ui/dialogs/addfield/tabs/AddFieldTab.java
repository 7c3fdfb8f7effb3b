package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tab of the add field dialog. It tells its listeners when its selection changes, so the dialog
 * can ask isValidForOk again.
 */
public abstract class AddFieldTab extends JPanel
{
	public abstract boolean isValidForOk();

	public void addChangeListener(ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	protected void fireStateChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listenerList.getListeners(ChangeListener.class))
			listener.stateChanged(event);
	}
}
