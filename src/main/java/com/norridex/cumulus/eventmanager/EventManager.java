package com.norridex.cumulus.eventmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The EventManager organizes all EventListeners (which is the owner for a list
 * of listeners and a list of events).
 */
public class EventManager
{
    /**
     * stores all listeners known by the eventManager
     */
    private HashMap m_listeners;

    /**
     * Constructor
     */
    public EventManager()
    {
        m_listeners = new HashMap();
    }

    /**
     * Returns a listener list by given type
     *
     * @param type the Class which is used for the hashmap
     * @return List with all Listeners of the same Class
     */
    private EventListener getListener (Class type)
    {
        return (EventListener)m_listeners.get (type);
    }

    /**
     * Adds an additional listener to the corresponding class listener
     *
     * @param type the type ot Listener that needs to be added
     * @param listener the listener that needs to be added to the given Class of listener
     */
    public synchronized void addListener (Class type, Listener listener)
    {
        EventListener listeners = getListener (type);
        if (listeners == null)
        {
            listeners = new EventListener (type);
            m_listeners.put (type, listeners);
        }
        listeners.getListenerList().addListener (listener);
    }

    /**
     * Removes a listener from the corresponding class listener
     *
     * @param type the type ot Listener that needs to be removed
     * @param listener the listener that needs to be removed from the given Class of listener
     */
    public synchronized void removeListener (Class type, Listener listener)
    {
        EventListener listeners = getListener (type);

        if (listeners != null)
        {
            listeners.getListenerList().removeListener (listener);
        }
    }

    /**
     * Returns the number of listeners of the given type
     *
     * @param type type of listeners
     * @return number of listeners of this type
     */
    public synchronized int countListeners (Class type)
    {
        EventListener listeners = getListener (type);
        if (listeners != null)
            return listeners.getListenerList().countListeners();
        return 0;
    }

    /**
     * Returns the number of listeners of the given type whose wrapped
     * listener is an instance of the given class
     *
     * @param listeners type of listeners
     * @param clazz class the wrapped listener must be an instance of
     * @return number of matching listeners of this type
     */
    public synchronized int countListeners (Class listeners, Class clazz)
    {
        int nb = 0;
        EventListener listener = getListener (listeners);

        if (listener != null)
        {
            List list = listener.getListenerList().getArrayList();
            for (int i = 0; i < list.size(); i++)
            {
                Object obj = ((Listener)list.get(i)).getListener();
                if (clazz.isInstance(obj))
                    nb += 1;
            }
        }
        return nb;
    }

    /**
     * Returns a list of listeners of the given type.
     *
     * @param type type of listeners
     * @return list of listeners
     */
    public synchronized List getListeners(Class type)
    {
        EventListener listeners = getListener(type);
        if (listeners != null)
            return listeners.getListenerList().getArrayList();
        return null;
    }

    /**
     * Returns a list of listeners of the given type whose wrapped
     * listener is an instance of the given class.
     *
     * @param type type of listeners
     * @param clazz class the wrapped listener must be an instance of
     * @return list of listeners
     */
    public synchronized List getListeners (Class type, Class clazz)
    {
        EventListener listener = getListener (type);

        if (listener != null)
        {
            List listeners = listener.getListeners();
            List resultListeners = new ArrayList (listeners.size());

            for (int i = 0; i < listeners.size(); i++)
            {
                Listener liste = (Listener)listeners.get (i);
                Object obj = liste.getListener();

                if (clazz.isInstance(obj))
                    resultListeners.add(listeners.get(i));
            }

            return resultListeners;
        }
        return null;
    }


    /**
     * Adds an event to the queue of the corresponding listener
     * @param type type of listeners
     * @param eventsObject - a general event
     */
    public synchronized void addEvent (Class type, Event eventsObject)
    {
        EventListener listeners = getListener (type);

        if (listeners != null)
            listeners.getEventQueue().addEvent (eventsObject);
    }

    public synchronized void startEventManager()
    {
    }

    public synchronized void stopEventManager()
    {
    }

}
