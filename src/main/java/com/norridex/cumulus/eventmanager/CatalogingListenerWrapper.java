package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.CatalogingEvent;
import com.norridex.cumulus.ui.event.CatalogingListener;
import com.norridex.cumulus.ui.event.CatalogingProcess;

/**
 * The CatalogingListenerWrapper is a wrapper for a CatalogingListener object.
 */
public class CatalogingListenerWrapper implements Listener
{
    /**
     * the wrapped CatalogingListener
     */
    private CatalogingListener m_listener;

    public static final int kEventCatalogingStarted         = 0;
    public static final int kEventCatalogingFinished        = 1;
    public CatalogingListenerWrapper (CatalogingListener listener)
    {
        m_listener = listener;
    }

    /**
     * Returns the listener.
     *
     * @return the Listener
     */
    public Object getListener()
    {
        return m_listener;
    }

    /**
     * Overridden method from Listener.
     *
     * @param event event that needs to be handled afterwards
     */
    public void afterFireEvent (Event event)
    {
        // remove catalogingProcess from list
        if (event.getType() == kEventCatalogingFinished)
        {
            CatalogingProcess catProcess = ((CatalogingEvent)event.getEvent()).getCatalogingProcess();
            CatalogingProcess.removeProcessByID(catProcess.getID());
        }
    }

    /**
     * Fires an event.
     *
     * @param event - a generic event
     */
    public void fireEvent (Event event)
    {
        CatalogingEvent eventObject = (CatalogingEvent)event.getEvent();

        try
        {
            switch (event.getType())
            {
                case kEventCatalogingStarted:
                    m_listener.catalogingProcessStarted (eventObject);
                    break;
                case kEventCatalogingFinished:
                    m_listener.catalogingProcessFinished (eventObject);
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
