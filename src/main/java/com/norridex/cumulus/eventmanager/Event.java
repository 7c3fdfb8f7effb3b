package com.norridex.cumulus.eventmanager;

/**
 * The basic class to build events
 */
public class Event
{
    private Object  m_event;          //refrence to event
    private int     m_type;           //event type

    /**
     * Constructor
     */
    public Event (Object event, int type)
    {
        m_event = event;
        m_type  = type;
    }

    /**
     * Returns the Event object, which is the source of this event
     *
     * @return Object event
     */
    public Object getEvent()
    {
        return m_event;
    }

    public int getType()
    {
        return m_type;
    }

}
