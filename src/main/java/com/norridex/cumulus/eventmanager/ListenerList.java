package com.norridex.cumulus.eventmanager;

/**
 * List of all listeners in the system.
 */
public class ListenerList
{
	/**
	 * Array holding event listeners.
	 */
	private java.util.ArrayList arrayList = new java.util.ArrayList(10);
	
	/**
	 * Adds listener to the list.
	 * @param listener listener to add
	 */
	public synchronized void addListener(Listener listener)
	{
		arrayList.add(listener);
	}
	
	/**
	 * Removes listener from the list.
	 * @param listener listener to remove
	 */
	public synchronized void removeListener(Listener listener)
	{
		// Walks backwards so removing index i does not shift unchecked entries. Every wrapper
		// whose wrapped object is the same instance is removed.
		for (int i = arrayList.size() - 1; i >= 0; i--) {
			if (((Listener) arrayList.get(i)).getListener() == listener.getListener())
				arrayList.remove(i);
		}
	}
	
	/**
	 * Gets array of listeners.
	 * @return array of listeners
	 */
	public synchronized java.util.ArrayList getArrayList()
	{
		// Returns the backing list itself, not a copy.
		return arrayList;
	}
	
	/**
	 * Gets count of listeners.
	 * @return count of listeners
	 */
	public synchronized int countListeners()
	{
		return arrayList.size();
	}
}
