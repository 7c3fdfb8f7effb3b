package com.norridex.cumulus.eventmanager;

import com.norridex.cumulus.ui.event.RecordCollectionEvent;
import com.norridex.cumulus.ui.event.RecordCollectionListener;

/**
 * Listens to RecordCollection events.
 */
public class RecordCollectionListenerWrapper
implements Listener
{
	/**
	 * Reference to the listener.
	 */
	private RecordCollectionListener m_listener = null;
	
	/**
	 * Creates a new wrapper with the given listener.
	 * @param listener listener for wrapper
	 */
	public RecordCollectionListenerWrapper(RecordCollectionListener listener)
	{
		m_listener = listener;
	}
	
	/**
	 * Fires event with the given type.
	 * @param event event that occurred
	 */
	public void fireEvent(Event event)
	{
		// The cast sits outside the try, so a payload that is not a RecordCollectionEvent throws
		// ClassCastException to the caller.
		RecordCollectionEvent recordCollectionEvent = (RecordCollectionEvent) event.getEvent();
		
		try {
			// Types other than kEventThumbnailClicked are ignored. Exceptions thrown by the
			// listener are printed and never reach the caller.
			switch (event.getType()) {
				
				case kEventThumbnailClicked: {
					m_listener.thumbnailClicked(recordCollectionEvent);
					break;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the listener.
	 * @return the wrapped listener
	 */
	public Object getListener()
	{
		return m_listener;
	}
	
	/**
	 * Conduct work after firing event is completed.
	 * @param event event that occurred
	 */
	public void afterFireEvent(Event event)
	{
	}

	/**
	 * Occurs when the user clicks on a thumbnail.
	 */
	public static final int kEventThumbnailClicked = 0;

}
