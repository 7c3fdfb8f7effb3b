package com.norridex.cumulus.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class which holds event listeners and manages firing events to them.
 */
public class EventManager<_Source, _Listener extends BaseEventListener<_Source>, _EventObject extends BaseEventObject<_Source, _Listener>> {

	/**
	 * Keyed by source ID. An entry exists only while it has at least one listener, because
	 * removeListener drops emptied entries. Every access is guarded by this manager's monitor.
	 */
	private Map<Long, EventRegistration<_Source, _Listener>> listeners = new HashMap<Long, EventRegistration<_Source, _Listener>>();
	private ExecutorService executorService;

	// ---------------------------------------------------------------------------------------------
	// Construction etc
	// ---------------------------------------------------------------------------------------------

	/**
	 * Construct an EventManager. Will automatically create a thread for asynchronously firing the event.
	 */
	public EventManager() {
		// A single worker thread means asynchronously fired events are delivered one at a time, in
		// the order they were submitted.
		executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
			final AtomicInteger threadNumber = new AtomicInteger(1);
			final String namePrefix = "eventManagerThread-";

			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
				// Daemon thread, so a pending event queue does not keep the JVM alive; events
				// still queued at exit may never be delivered.
				t.setDaemon(true);
				// A new thread inherits the creating thread's priority, so it is reset here to the
				// normal priority.
				if (t.getPriority() != Thread.NORM_PRIORITY) {
					t.setPriority(Thread.NORM_PRIORITY);
				}
				return t;
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Add / remove listeners
	// ---------------------------------------------------------------------------------------------

	/**
	 * Add a new listener to this EventManager.
	 *
	 * @param source       Unique ID of the source object. This allows an EventManager to manage fired events for different sources
	 *                     without having to create separate EventManager instances.
	 * @param registration Registration object. This is an generic object passed back to listeners when an event is fired. This
	 *                     allows the listener to identify that object that has fired the event. Not all object types will need to
	 *                     pass an object here: in such cases, just pass null.
	 * @param listener     The listener to add
	 */
	public synchronized void addListener(long source, _Source registration, _Listener listener) {

		// The registration object is stored only when the first listener for a source is added.
		// Later calls for the same source keep the original object and ignore the one passed in.
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);

		if (eventRegistration == null) {
			eventRegistration = new EventRegistration<_Source, _Listener>(registration);
			listeners.put(source, eventRegistration);
		}

		eventRegistration.addListener(listener);
	}

	/**
	 * Remove a listener from this EventManager.
	 *
	 * @param source   Unique ID of the source object whose listeners we want to remove.
	 * @param listener Listener to remove
	 */
	public synchronized void removeListener(long source, _Listener listener) {

		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);

		if (eventRegistration != null) {
			eventRegistration.removeListener(listener);
			// Dropping the empty entry keeps hasListener correct and lets a later addListener
			// store a new registration object.
			if (!eventRegistration.hasListeners()) {
				listeners.remove(source);
			}
		}
	}

	/**
	 * Does this EventManager have any listeners registered to it for a particular source?
	 *
	 * @param source Unique ID of the source object.
	 * @return {@code true} if this EventManager has at least 1 listener for the specified source.
	 */
	public synchronized boolean hasListener(long source) {
		// Presence alone is enough because entries with no listeners are always removed.
		return listeners.get(source) != null;
	}

	// ---------------------------------------------------------------------------------------------
	// Fire methods. Will use registration object specified when listener was added.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Asychronously fire an event to all listeners. Uses registration object that was passed to {@link
	 * #addListener(long, Object, BaseEventListener)}.
	 *
	 * @param source      Unique ID of the source object we are firing the event for.
	 * @param eventObject EventObject instance to fire.
	 */
	public synchronized void fire(long source, _EventObject eventObject) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);

		if (eventRegistration != null) {
			eventObject.setRegistration(eventRegistration.getRegistration());
			// The listener list is a copy taken now, so listeners added or removed after this call
			// do not affect this delivery. The registration is written into the event object
			// before it is queued and is read later on the worker thread.
			executorService.submit(new EventInstance<_Source, _Listener, _EventObject>(eventObject, eventRegistration.getListeners()));
		}
	}

	/**
	 * Asynchronously fire an event to all listeners.
	 *
	 * @param source       Unique ID of the source object we are firing the event for.
	 * @param eventObject  EventObject instance to fire.
	 * @param registration Registration object of the source object associated with the eventobject. Required if the EventObject
	 *                     calls a listener method that accepts a Registration object.
	 *                     <p/>
	 *                     The value passed in here will overwrite any value that was passed into {@link
	 *                     #addListener(long, Object, BaseEventListener)} when the listener was added.
	 */
	public synchronized void fire(long source, _EventObject eventObject, _Source registration) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);

		if (eventRegistration != null) {
			// The override is written only into this event object. The registration stored for the
			// source is unchanged, and nothing is set when the source has no listeners.
			eventObject.setRegistration(registration);
			executorService.submit(new EventInstance<_Source, _Listener, _EventObject>(eventObject, eventRegistration.getListeners()));
		}
	}

	/**
	 * Synchronously fire an event to all listeners. This can cause deadlocks etc.
	 *
	 * @param source      Unique ID of the source object we are firing the event for.
	 * @param eventObject EventObject instance to fire.
	 */
	public synchronized void fireImmediately(long source, _EventObject eventObject) {
		EventRegistration<_Source, _Listener> eventRegistration = listeners.get(source);

		if (eventRegistration != null) {
			eventObject.setRegistration(eventRegistration.getRegistration());

			try {
				// Listeners run on the caller's thread while this manager's lock is held. A
				// listener that waits on another thread which needs this manager will deadlock.
				// Exceptions are printed, not rethrown.
				eventObject.fire(eventRegistration.getListeners());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Helper classes. Callable used to run an event in the background thread. EventRegistration used to
	// track all listeners for a particular registration object.
	// ---------------------------------------------------------------------------------------------

	private static class EventInstance<_Source, _Listener extends BaseEventListener<_Source>, _EventObject extends BaseEventObject<_Source, _Listener>> implements Callable<Object> {

		/**
		 * Holds the listener snapshot taken at fire time, so delivery never iterates the live
		 * list.
		 */
		private _EventObject eventObject;
		private List<_Listener> listeners;

		private EventInstance(_EventObject eventObject, List<_Listener> listeners) {
			this.eventObject = eventObject;
			this.listeners = listeners;
		}

		public Object call() throws Exception {
			try {
				// Exceptions are caught here because the executor would otherwise store them in a
				// Future that nobody reads.
				eventObject.fire(listeners);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/*
	* Helper class to track all listeners for a particular registration object.
	*/
	private static class EventRegistration<_Source, _Listener extends BaseEventListener<_Source>> {

		private _Source registration;
		/**
		 * Insertion order is kept and duplicates are allowed. A listener added twice is called
		 * twice per event, and remove deletes one occurrence.
		 */
		private List<_Listener> listeners = new ArrayList<_Listener>();

		private EventRegistration(_Source registration) {
			this.registration = registration;
		}

		public void addListener(_Listener listener) {
			this.listeners.add(listener);
		}

		public void removeListener(_Listener listener) {
			this.listeners.remove(listener);
		}

		public boolean hasListeners() {
			return !listeners.isEmpty();
		}

		public _Source getRegistration() {
			return registration;
		}

		public List<_Listener> getListeners() {
			// Returns a copy so that iteration on the worker thread does not race with add or
			// remove calls made under the manager's lock.
			return new ArrayList<_Listener>(listeners);
		}
	}
}
