package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.RecordEvent;
import com.norridex.cumulus.ui.event.RecordListener;

/**
 * Listens to Record events.
 */
public class RecordListenerWrapper
implements Listener
{
	/**
	 * Reference to listener.
	 */
	private RecordListener m_listener = null;
	
	/**
	 * Creates a new wrapper with the given listener.
	 * @param listener listener for wrapper
	 */
	public RecordListenerWrapper(RecordListener listener)
	{
		m_listener = listener;
	}
	
	/**
	 * Fires event of the given type.
	 * @param event event to fire
	 */
	public void fireEvent(Event event)
	{
		// The cast sits outside the try, so a payload that is not a RecordEvent throws
		// ClassCastException to the caller.
		RecordEvent recordEvent = (RecordEvent) event.getEvent();
		
		try {
			// Types outside 0 to 2 are ignored. Exceptions thrown by the listener are printed and
			// not rethrown, so the caller never sees a listener failure.
			switch (event.getType()) {
				
				case kEventRecordAdded: {
					m_listener.recordAdded(recordEvent);
					break;
				}
				
				case kEventRecordDeleted: {
					m_listener.recordDeleted(recordEvent);
					break;
				}
				
				case kEventRecordModified: {
					m_listener.recordModified(recordEvent);
					break;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets listener for wrapper.
	 * @return listener for wrapper
	 */
	public Object getListener()
	{
		return m_listener;
	}
	
	/**
	 * Performs work after firing event is complete.
	 * @param event event that occurred
	 */
	public void afterFireEvent(Event event)
	{
	}

	/**
	 * Occurs when a record is added.
	 */
	public static final int kEventRecordAdded = 0;
	
	/**
	 * Occurs when a record is deleted.
	 */
	public static final int kEventRecordDeleted = 1;
	
	/**
	 * Occurs when a record is modified.
	 */
	public static final int kEventRecordModified = 2;

}
