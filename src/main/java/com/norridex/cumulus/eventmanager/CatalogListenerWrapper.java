/*
 * Adapts either a catalog listener or a context-menu listener to the event manager's Listener
 * interface; the field that was not supplied stays null. fireEvent dispatches on the event's type
 * number, casting the payload to CatalogEvent for types 0 and 1 and to ContextMenuEvent for types
 * 2 and 3. It prints any exception from the listener instead of passing it on. afterFireEvent then
 * runs a follow-up step on the context menu or on the Application. Type numbers with no matching
 * listener, and unknown numbers, are ignored.
 */
package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.event.CatalogEvent;
import com.norridex.cumulus.ui.event.CatalogListener;
import com.norridex.cumulus.ui.event.ContextMenuEvent;
import com.norridex.cumulus.ui.event.ContextMenuListener;

/**
 * The CatalogListenerWrapper is a wrapper for a CatalogListener object.
 */
public class CatalogListenerWrapper implements Listener
{
    /**
     * the wrapped CatalogListener
     */
    private  CatalogListener m_catalogListener;
    private  ContextMenuListener m_contextMenuListener;

    private static boolean m_bSent = false;

    /**
     * Type numbers that fireEvent and afterFireEvent match on; whoever creates an Event must use
     * these same values.
     */
    public static final int kEventCatalogClosed         = 0;
    public static final int kEventCatalogOpened         = 1;
    public static final int kEventContextMenuCreated    = 2;
    public static final int kEventContextMenuDeleted       = 3;

    /**
     * A wrapper built with a catalog listener passes over context-menu events in fireEvent.
     */
    public CatalogListenerWrapper (CatalogListener catalogListener)
    {
        m_catalogListener = catalogListener;
        m_contextMenuListener = null;
    }

    public CatalogListenerWrapper (ContextMenuListener contextMenuListener)
    {
        m_catalogListener = null;
        m_contextMenuListener = contextMenuListener;
    }

    /**
     * Fires an event.
     *
     * @param event - a generic event
     */
    public void fireEvent (Event event)
    {
            try
            {
                // If the payload's class does not fit the type, the cast throws
                // ClassCastException, which the catch below prints.
                switch (event.getType())
                {
                    case kEventCatalogClosed:
                        if (m_catalogListener != null)
                            m_catalogListener.catalogClosed ((CatalogEvent)event.getEvent());
                        break;
                    case kEventCatalogOpened:
                        if (m_catalogListener != null)
                            m_catalogListener.catalogOpened ((CatalogEvent)event.getEvent());
                        break;
                    case kEventContextMenuCreated:
                        if (m_contextMenuListener != null)
                            m_contextMenuListener.contextMenuCreated((ContextMenuEvent)event.getEvent());
                        break;
                    case kEventContextMenuDeleted:
                        if (m_contextMenuListener != null)
                            m_contextMenuListener.contextMenuDeleted((ContextMenuEvent)event.getEvent());
                        break;
                }
            }
            catch (Exception e)
            {
                // Catch errors from custom listeners
                e.printStackTrace();
            }
    }

    /**
     * Returns the listener.
     *
     * @return the Listener
     */
    public Object getListener()
    {
        // Returns whichever listener the constructor received; EventManager's class-filtered
        // lookups test this object with isInstance.
        if (m_catalogListener != null)
            return m_catalogListener;
        else
            return m_contextMenuListener;
    }

    /**
     * Overridden method from Listener; finishes context menu creation
     * and catalog closing after all listeners were notified.
     *
     * @param event event that needs to be handled afterwards
     */
    public void afterFireEvent (Event event)
    {
        // Unlike fireEvent, this has no try/catch and does not check which listener the wrapper
        // holds, so the follow-up step runs for any wrapper that receives these event types.
        if (event.getType() == kEventContextMenuCreated)
        {
            ((ContextMenuEvent)event.getEvent()).getContextMenu().menuCreatedOver();
        }
        else if (event.getType() == kEventCatalogClosed)
        {
            CatalogEvent catEvent = (CatalogEvent)event.getEvent();
            // The catalog ID and record collection passed on here come from the closing event.
            Application.getInstance().catalogClosedOver(catEvent.getCatalogID(), catEvent.getRecordCollection());
        }
    }
}
