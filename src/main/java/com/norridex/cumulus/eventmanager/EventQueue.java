package com.norridex.cumulus.eventmanager;

import java.util.ArrayList;

/**
 * The EventQueue stores a list of Events.
 * Adding an event wakes up threads waiting for the next event.
 */
public class EventQueue
{
    /**
     * stores all events that needs to be fired
     */
    private ArrayList m_events;

    /**
     * constructor
     */
    public EventQueue()
    {
        m_events = new ArrayList(10);
    }

    /**
     * adds an event to the queue and notifies waiting threads.
     *
     * @param events event that needs to fired
     */
    public synchronized void addEvent (Event events)
    {
        m_events.add (events);
        notifyAll();
    }

    /**
     * Retrieves an Event that will be procesed next.
     * @return Event
     */
    public synchronized Event getEvent()
    {
        Event event = null;
        try
        {
            while (m_events.size()==0)
                wait();

            event = (Event)m_events.get (0);
            m_events.remove(0);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        return event;
    }

}
