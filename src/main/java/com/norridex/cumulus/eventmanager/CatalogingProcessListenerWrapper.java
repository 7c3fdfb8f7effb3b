package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.CatalogingProcessEvent;
import com.norridex.cumulus.ui.event.CatalogingProcessListener;

/**
 * The CatalogingProcessListenerWrapper is a wrapper for a CatalogingProcessListener object.
 */
public class CatalogingProcessListenerWrapper implements Listener
{
    /**
     * the wrapped CatalogingProcessListener
     */
    private CatalogingProcessListener m_listener;

    public static final int kEventAssetAdded         = 0;
    public static final int kEventAssetFailed        = 1;
    public static final int kEventAssetIgnored       = 2;
    public static final int kEventAssetUpdated       = 3;

    public CatalogingProcessListenerWrapper (CatalogingProcessListener listener)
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
        CatalogingProcessEvent eventObject = (CatalogingProcessEvent)event.getEvent();

        try
        {
            switch (event.getType())
            {
                case kEventAssetAdded:
                    m_listener.assetAdded (eventObject);
                    break;
                case kEventAssetFailed:
                    m_listener.assetFailed (eventObject);
                    break;
                case kEventAssetIgnored:
                    m_listener.assetIgnored (eventObject);
                    break;
                case kEventAssetUpdated:
                    m_listener.assetUpdated (eventObject);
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
