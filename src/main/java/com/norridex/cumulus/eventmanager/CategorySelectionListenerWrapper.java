package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;

/**
 * The CategorySelectionListenerWrapper is a wrapper for a SelectionListener object.
 */
public class CategorySelectionListenerWrapper implements Listener
{
    /**
     * the wrapped SelectionListener
     */
    private SelectionListener m_listener;

    public static final int kEventSelectionChanged      = 0;

    public CategorySelectionListenerWrapper (SelectionListener listener)
    {
        m_listener = listener;
    }

    /**
     * Returns the listener.
     *
     * @return the SelectionListener
     */
    public Object getListener()
    {
        return m_listener;
    }

    /**
     * Overridden method from Listener(no-op).
     *
     * @param event event that needs to be handled afterwards
     */
    public void afterFireEvent (Event event)
    {
    }

    /**
     * Fires an event.
     *
     * @param event - a generic event
     */
    public void fireEvent (Event event)
    {
        SelectionEvent eventObject = (SelectionEvent)event.getEvent();

        try
        {
            switch (event.getType())
            {
                case kEventSelectionChanged:
                    m_listener.selectionChanged (eventObject);
                    break;
            }
        }
        catch (Exception e)
        {
            // Catch errors from custom listeners
            e.printStackTrace();
        }
    }

}
