package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.FrontCollectionEvent;
import com.norridex.cumulus.ui.event.FrontCollectionListener;

/**
 * The FrontCollectionListenerWrapper is a wrapper for a FrontCollectionListener object.
 */
public class FrontCollectionListenerWrapper implements Listener
{
    /**
     * the wrapped FrontCollectionListener
     */
    private FrontCollectionListener m_listener;

    public static final int kEventFrontCollectionChanged         = 0;

    public FrontCollectionListenerWrapper (FrontCollectionListener listener)
    {
        m_listener = listener;
    }

    /**
     * Returns the listener.
     *
     * @return the FrontCollectionListener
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
        FrontCollectionEvent eventObject = (FrontCollectionEvent)event.getEvent();

        try
        {
            switch (event.getType())
            {
                case kEventFrontCollectionChanged:
                    m_listener.frontCollectionChanged (eventObject);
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
