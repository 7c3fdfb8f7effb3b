package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;

/**
 * Listens to RecordSelection events.
 */
public class RecordSelectionListenerWrapper
implements Listener
{
	/**
	 * Reference to listener.
	 */
	private SelectionListener m_listener = null;
	
	/**
	 * Creates a new RecordSelectionListenerWrapper with the 
	 * given listener.
	 * @param listener listener for wrapper
	 */
	public RecordSelectionListenerWrapper(SelectionListener listener)
	{
		m_listener = listener;
	}
	
	/**
	 * Fires event with the given type.
	 * @param event event to fire
	 */
	public void fireEvent(Event event)
	{
		// The cast sits outside the try, so a payload that is not a SelectionEvent throws
		// ClassCastException to the caller.
		SelectionEvent selectionEvent = (SelectionEvent) event.getEvent();
		
		try {
			// Only kEventSelectionChanged is dispatched. Listener exceptions are printed and never
			// reach the caller.
			switch (event.getType()) {
				
				case kEventSelectionChanged: {
					m_listener.selectionChanged(selectionEvent);
					break;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the listener.
	 * @return listener
	 */
	public Object getListener()
	{
		return m_listener;
	}
	
	/**
	 * To be called after firing event.
	 * @param event event that occurred
	 */
	public void afterFireEvent(Event event)
	{
	}

	/**
	 * Occurs when selection changes.
	 */
	public static final int kEventSelectionChanged = 0;

}
