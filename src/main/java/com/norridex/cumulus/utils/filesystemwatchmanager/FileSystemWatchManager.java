package com.norridex.cumulus.utils.filesystemwatchmanager;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchEventObject;
import com.norridex.cumulus.utils.filesystemwatchmanager.events.WatchListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Maintains the watching of a file system given a file to watch and a callback to execute when changes are discovered.
 *
 */
public class FileSystemWatchManager {
    /** dispatches watch events to the listeners registered for a native instance */
	private static EventManager<FileSystemWatchManager, WatchListener<FileSystemWatchManager>, WatchEventObject<FileSystemWatchManager>>
            watchEventManager =
				new EventManager<FileSystemWatchManager, WatchListener<FileSystemWatchManager>, WatchEventObject<FileSystemWatchManager>>();

	/** the wrapper registered for each addWatch request, keyed by an equal wrapper */
    private Map<WatchListener<FileSystemWatchManager>, ListenerWrapper>
	        wrappedListeners = new HashMap<WatchListener<FileSystemWatchManager>, ListenerWrapper>();
	
	/** handle of the native counterpart, also used as the event source key */
	private long m_native;
	
	/**
	 * Default constructor.
	 */
	public FileSystemWatchManager() {
        initNative1();
    }
    private native void initNative1();
	
	/**
	 * Add a new directory to watch.
	 *
	 * @param dir             the folder to watch
	 * @param watchRecursive  watch subfolders of <code>dir</code> also?
	 * @param watchListener   the listener to call when an event occurs
	 *
	 * @return the watch ID for this request.  Used to remove this watch.
	 */
	public int addWatch(File dir, boolean watchRecursive, WatchListener<FileSystemWatchManager> watchListener) {
        // Null, missing and non-directory arguments are rejected before any native call, so a
        // failed request creates no native watch.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            throw new InvalidArgumentException("Invalid folder reference: " + dir);
        }

        // The native side always receives the absolute path, never the relative form.
        int watchID = addWatch1(dir.getAbsolutePath(), watchRecursive);
        ListenerWrapper listenerWrapper = new ListenerWrapper(watchID, watchListener);
        // One wrapper is kept per watch ID and listener, so each watch of a shared listener
        // can be removed on its own.
        wrappedListeners.put(listenerWrapper, listenerWrapper);
        // Every wrapper of this instance is filed under m_native, so each wrapper receives every
        // event for this instance and filters by watch ID itself.
        watchEventManager.addListener(m_native, this, listenerWrapper);
        return watchID;
	}
    private native int addWatch1(String absolutePath, boolean watchRecursive);

	/**
	 * Remove this watch.  This doesn't delete any file, just stops watching further events.
	 *
	 * @param watchID        the ID returned from {@link #addWatch(File, boolean, WatchListener)}
	 * @param watchListener  the listener that requested this watch
	 */
    public void removeWatch(int watchID, WatchListener<FileSystemWatchManager> watchListener) {
        // The wrapper is found by watchID and listener. The Java listener is detached before
        // the native watch is removed.
        ListenerWrapper listenerWrapper = wrappedListeners.remove(new ListenerWrapper(watchID, watchListener));
        watchEventManager.removeListener(m_native, listenerWrapper);
        removeWatch1(watchID);
	}
    private native void removeWatch1(int watchID);

	/**
	 * Handle the watch events with java.  The event was previously sent from native to this method.
	 */
    private static void fireWatchEvent(long  nativeKey,
									   int   watchID,
									   int   eventType,
									   String newFileName,
									   String oldFileName) {
        // Events for a key with no registered listener are dropped before any event object is
        // built.
        if (watchEventManager.hasListener(nativeKey)) {
            WatchEventObject<FileSystemWatchManager>
                    watchEventObject = new WatchEventObject<FileSystemWatchManager>(
                            watchID,
                            WatchEventObject.EventType.find(eventType),
                            new File(newFileName), new File(oldFileName));
            watchEventManager.fire(nativeKey, watchEventObject);
        }
    }
    
	/**
	 * Call the finalizer in the native implementation
	 */
	@Override
	protected void finalize() {
        // The native finalizer runs first. Any Throwable from the superclass finalizer is
        // swallowed so finalize never throws.
        finalizeNative1();
		
		try {
			super.finalize();
		} catch (Throwable t) {
			// ignore
		}
	}
    private native void finalizeNative1();


	/**
	 * A watch listener for the specific <code>watchID</code>.
	 */
	private static final class ListenerWrapper implements WatchListener<FileSystemWatchManager> {
		/** the ID of the watch whose events are passed on */
		private int watchID;
		
		/** the requesting class's WatchListener */
		private WatchListener<FileSystemWatchManager> watchListener;

		/**
		 * Constructor.
		 *
		 * @param watchID        the ID for this watch
		 * @param watchListener  the requesting class's WatchListener
		 */
		private ListenerWrapper(int watchID, WatchListener<FileSystemWatchManager> watchListener) {
            this.watchID = watchID;
            this.watchListener = watchListener;
		}

		@Override
		public boolean equals(Object o) {
            if (!(o instanceof ListenerWrapper)) {
                return false;
            }
            ListenerWrapper other = (ListenerWrapper) o;
            return watchID == other.watchID
                    && (watchListener == null ? other.watchListener == null : watchListener.equals(other.watchListener));
		}

		@Override
		public int hashCode() {
            return 31 * watchID + (watchListener == null ? 0 : watchListener.hashCode());
		}

		/**
		 * Call the identical method in the requesting class's WatchListener.
		 */
		@Override
		public void fileCreated(WatchEventObject<FileSystemWatchManager> event) {
            // All wrappers of one manager share the same event key, so each passes on only the
            // events whose watch ID matches its own watch.
            if (event.getWatchID() == watchID) {
                watchListener.fileCreated(event);
            }
		}

		/**
		 * Call the identical method in the requesting class's WatchListener.
		 */
		@Override
		public void fileDeleted(WatchEventObject<FileSystemWatchManager> event) {
            if (event.getWatchID() == watchID) {
                watchListener.fileDeleted(event);
            }
		}

		/**
		 * Call the identical method in the requesting class's WatchListener.
		 */
		@Override
		public void fileModified(WatchEventObject<FileSystemWatchManager> event) {
            if (event.getWatchID() == watchID) {
                watchListener.fileModified(event);
            }
		}

		/**
		 * Call the identical method in the requesting class's WatchListener.
		 */
		@Override
		public void fileRenamed(WatchEventObject<FileSystemWatchManager> event) {
            if (event.getWatchID() == watchID) {
                watchListener.fileRenamed(event);
            }
		}
	}

    public static void main(String[] args) {
        try {
            // The pause after starting gives the runtime a second before the watch is set up.
            Cumulus.CumulusStart();
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        FileSystemWatchManager fileSystemWatchManager = new FileSystemWatchManager();
        WatchListener<FileSystemWatchManager> watchListener = new WatchListener<FileSystemWatchManager>() {
            AtomicLong  createdCount = new AtomicLong(), deletedCount = new AtomicLong(),
                        modifiedCount = new AtomicLong(), renamedCount = new AtomicLong();

            @Override
            public void fileCreated(WatchEventObject<FileSystemWatchManager> event) {
                System.out.println(createdCount.incrementAndGet() + " fileCreated = " + event);
            }

            @Override
            public void fileDeleted(WatchEventObject<FileSystemWatchManager> event) {
                System.out.println(deletedCount.incrementAndGet() + " fileDeleted = " + event);
            }

            @Override
            public void fileModified(WatchEventObject<FileSystemWatchManager> event) {
                System.out.println(modifiedCount.incrementAndGet() + " fileModified = " + event);
            }

            @Override
            public void fileRenamed(WatchEventObject<FileSystemWatchManager> event) {
                System.out.println(renamedCount.incrementAndGet() + " fileRenamed = " + event);
            }
        };

        // Watches /tmp and its subfolders with the counting listener below.
        int watchID = fileSystemWatchManager.addWatch(new File("/tmp"), true, watchListener);

        System.out.println("      got watchID = " + watchID);

        /*------------------------------------------------------------------------------------------
            Create various files and folders in /tmp.  Watch output from here.  Then create files /
            folders inside the folders that were created in /tmp.
        ------------------------------------------------------------------------------------------*/

        // Wait for some events
        try {
            // 60 * 1000 ms keeps the watch open for one minute.
            Thread.sleep(60 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fileSystemWatchManager.removeWatch(watchID, watchListener);
        // Dropping the only reference makes the manager unreachable, so its finalizer can run.
        fileSystemWatchManager = null;

        try {
            // Force garbage collection and finalization
            for (int i = 0; i < 100; ++i) {
                // Up to 100 rounds of collection and finalization aim to run finalizeNative1
                // before CumulusStop.
                System.gc();
                System.runFinalization();
            }
            Thread.sleep(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Cumulus.CumulusStop();
    }
}
