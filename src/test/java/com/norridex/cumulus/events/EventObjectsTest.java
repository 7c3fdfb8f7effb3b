/*
 * Checks that EventManager delivers an event only to listeners registered under the same id, and
 * that each event calls just the listener method for its type. A WatchListener receives three
 * events: a rename, an event of the type find(9) returns, and a create sent to id 8. Only the
 * rename is recorded. A CollectionListener on a second manager then receives a catalog-removed
 * event. Afterwards the event's source reads the string its listener was registered with.
 */
package com.norridex.cumulus.events;

import static org.junit.Assert.assertEquals;

import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchEventObject;
import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventObjectsTest {

	@Test
	public void eachEventCallsOnlyItsListenerMethod() {
		final List<String> calls = new ArrayList<String>();
		WatchListener<Object> listener = new WatchListener<Object>() {
			public void fileCreated(WatchEventObject<Object> e) { calls.add("created"); }
			public void fileDeleted(WatchEventObject<Object> e) { calls.add("deleted"); }
			public void fileModified(WatchEventObject<Object> e) { calls.add("modified"); }
			public void fileRenamed(WatchEventObject<Object> e) { calls.add("renamed " + e.getOldFile().getName()); }
		};
		EventManager<Object, WatchListener<Object>, WatchEventObject<Object>> manager = new EventManager<Object, WatchListener<Object>, WatchEventObject<Object>>();
		manager.addListener(7, "source", listener);
		// The RENAMED event takes the new file first and the old one second, so the listener
		// records the old file's name.
		manager.fireImmediately(7, new WatchEventObject<Object>(1, WatchEventObject.EventType.RENAMED, new File("new"), new File("old")));
		// Whatever type find(9) returns, it calls none of the four methods, since nothing is
		// recorded for it.
		manager.fireImmediately(7, new WatchEventObject<Object>(1, WatchEventObject.EventType.find(9), new File("x"), new File("y")));
		// Sent under id 8, where no listener is registered, so nothing runs even for a CREATED
		// event.
		manager.fireImmediately(8, new WatchEventObject<Object>(1, WatchEventObject.EventType.CREATED, new File("x"), new File("y")));
		assertEquals(Arrays.asList("renamed old"), calls);

		CollectionCatalogEventObject<Object> removed = new CollectionCatalogEventObject<Object>(5, CollectionCatalogEventObject.Type.REMOVED);
		// Removing the watch listener leaves the second manager untouched, because each
		// EventManager keeps its own listeners.
		manager.removeListener(7, listener);
		final List<Integer> catalogs = new ArrayList<Integer>();
		EventManager<Object, CollectionListener<Object>, CollectionEventObject<Object>> collections = new EventManager<Object, CollectionListener<Object>, CollectionEventObject<Object>>();
		collections.addListener(1, "source", new CollectionListener<Object>() {
			public void itemAdded(CollectionItemAddedEventObject<Object> e) { }
			public void itemUpdated(CollectionItemUpdatedEventObject<Object> e) { }
			public void itemDeleted(CollectionItemDeletedEventObject<Object> e) { }
			public void contentChanged(CollectionContentChangedEventObject<Object> e) { }
			public void sortingChanged(CollectionSortingChangedEventObject<Object> e) { }
			public void catalogAdded(CollectionCatalogEventObject<Object> e) { catalogs.add(e.getCatalogID()); }
			// The negated id separates removals from additions in one list, so -5 means catalog 5
			// was removed.
			public void catalogRemoved(CollectionCatalogEventObject<Object> e) { catalogs.add(-e.getCatalogID()); }
		});
		collections.fireImmediately(1, removed);
		assertEquals(Arrays.asList(-5), catalogs);
		assertEquals("source", removed.getSource());
	}
}
