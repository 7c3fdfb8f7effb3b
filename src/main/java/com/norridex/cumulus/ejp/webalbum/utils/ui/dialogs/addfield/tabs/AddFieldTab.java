package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tabs;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tab of the AddFieldDialog. It tells the dialog whether OK may be pressed and notifies its
 * change listeners when that may have changed.
 */
public abstract class AddFieldTab extends JPanel
{
    private ChangeEvent changeEvent = null;

    public abstract boolean isValidForOk();

    public void addChangeListener(ChangeListener listener)
    {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listenerList.remove(ChangeListener.class, listener);
    }

    protected void fireStateChanged()
    {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
