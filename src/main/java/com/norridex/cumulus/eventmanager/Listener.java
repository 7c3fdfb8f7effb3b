package com.norridex.cumulus.eventmanager;

public interface Listener
{  
    /**
     * Retrieves the listener object.
     * 
     * @return listener object.
     */
    public Object getListener();
    
    /**
     * this method is used by some listeners to call a method after they fired 
     * all listener::fireEvent  (for example ContextMenuLister.fireEvent(ContextMenuEvent)
     * @param event an event that needs to be processed afterwards
     */
    public void afterFireEvent (Event event);

    public abstract void fireEvent(Event eventObject);

}
