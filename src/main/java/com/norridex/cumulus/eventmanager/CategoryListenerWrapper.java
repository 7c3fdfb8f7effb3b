package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.CategoryEvent;
import com.norridex.cumulus.ui.event.CategoryListener;

/**
 * The CategoryListenerWrapper is a wrapper for a CategoryListener object.
 */
public class CategoryListenerWrapper implements Listener
{
    /**
     * the wrapped CategoryListener
     */
    private CategoryListener m_listener;

    public static final int kEventCategoryAdded         = 0;
    public static final int kEventCategoryDeleted       = 1;
    public static final int kEventCategoryModified      = 2;

    public CategoryListenerWrapper (CategoryListener listener)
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
        CategoryEvent eventObject = (CategoryEvent)event.getEvent();

        try
        {
            switch (event.getType())
            {
                case kEventCategoryAdded:
                    m_listener.categoryAdded (eventObject);
                    break;
                case kEventCategoryDeleted:
                    m_listener.categoryDeleted (eventObject);
                    break;
                case kEventCategoryModified:
                    m_listener.categoryModified (eventObject);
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
