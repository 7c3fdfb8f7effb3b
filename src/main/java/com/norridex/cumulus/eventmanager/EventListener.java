package com.norridex.cumulus.eventmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * The EventListener stores a list of Event listeners and a list of
 * Events. If a new event is added to the listener it will
 * automatically be forwarded to all the listeners.
 */
public class EventListener extends Thread
{
    private EventQueue      eventQueue;         //list of events that needs to be passed to listeners
    private ListenerList    listenerList;       //list of listeners

    private volatile boolean started;

    public EventListener(Class listener)
    {
        super(listener.getName());

        eventQueue    = new EventQueue();
        listenerList  = new ListenerList();
        started = false;

        startListener();
    }

    /**
     * Returns the event queue.
     * 
     * @return event queue 
     */
    public EventQueue getEventQueue()
    {
        return eventQueue;
    }
    
    /**
     * Returns the listener list.
     * 
     * @return the list of listeners 
     */
    public ListenerList getListenerList()
    {
        return listenerList;
    }

    /**
     * Adds an event to the EventListener. 
     * 
     * @param event the event to be added
     */
    public synchronized void addEvent(Event event)
    {
        eventQueue.addEvent(event);
    }
    
    /**
     * Retrieves an Event from the list of events.
     * 
     * @return the next event in the queue
     */
    public synchronized Event getEvent()
    {
        return eventQueue.getEvent();
    }


    /**
     * Stops the EventListener
     */
    public synchronized void stopListener()
    {
        started = false;
        this.interrupt();
    }

    /**
     * Starts the EventListener
     */
    public synchronized void startListener()
    {
        started = true;
        this.start();
    }

    /**
     * retrieve events and fire them to the listeners
     */
    public void run()
    {
        started = true;
        do
        {
            Event event = eventQueue.getEvent();
            if (event != null)
                processEvent(event);
        }
        while (started);
    }
    
    public synchronized java.util.List getListeners()
    {
        ArrayList list = listenerList.getArrayList();
        return (java.util.List)list.clone();
    }
    
    /**
     * Fires given event to the listeners
     * @param event - the event that needs to be fired
     */
    public synchronized void processEvent (Event event)
    {
        List listeners = getListeners();
        Listener listener;
        if (listeners.size() > 0)
        {
            listener = (Listener)listeners.get(0);
            for (int i = 0; i < listeners.size(); i++)
            {
                ((Listener)listeners.get(i)).fireEvent (event);
            }

            try
            {
                listener.afterFireEvent(event);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
