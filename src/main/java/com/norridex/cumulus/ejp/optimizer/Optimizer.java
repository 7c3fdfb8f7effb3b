/*
 * Runs a background daemon thread that repeatedly sleeps, forces garbage collection and
 * finalization, measures how much memory was freed and how long that took, and chooses the next
 * sleep interval from those measurements. A collection window listener, registered in the
 * constructor, arms a shared atomic counter and interrupts the thread when a window is closing, so
 * the following passes run back to back at a short interval.
 */
package com.norridex.cumulus.ejp.optimizer;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.events.CollectionWindowEventObject;
import com.norridex.cumulus.ui.events.CollectionWindowListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class Optimizer extends AbstractEJP {

    private static final Logger log = Logging.getLogger(Optimizer.class);

    private static final long DEFAULT_SLEEP_TIME = 10000;
    private static final long FORCED_SHORT_SLEEP_TIME = 500;
    private static final long SHORT_SLEEP_TIME = 5000;
    private static final long LONG_SLEEP_TIME = 20000;
    private long sleeptime = DEFAULT_SLEEP_TIME;

    /**
     * Written by the listener and read by the GC thread, so it is atomic.
     */
    private AtomicInteger forcedGCCounter = new AtomicInteger(0);

    // thresholds used to see if we are garbage collecting too much
    private static final int FINALIZATION_TIME_LIMIT = 1000; // 1 second
    private static final int FREED_MEMORY_LIMIT = 512 * 1024; // 512K
    private static final int FREED_MEMORY_MINIMUM = 5 * 1024; // 5K

    public Optimizer() {
        Thread gcThread = new Thread(new Runnable() {
            long freeAvg = 0;

            public void run() {
                Runtime runtime = Runtime.getRuntime();
                int idleCount = 0;

                while (true) {
                    try {
                        // An interrupt from the listener ends the current sleep early so a pass
                        // starts at once; the exception is swallowed so the loop keeps running.
                        Thread.sleep(sleeptime);
                    } catch (InterruptedException ie) {
                        // don't do anything
                    }
                    long freeBeforeGC = runtime.freeMemory();
                    long startTimePerform = System.currentTimeMillis();
                    System.gc();
                    long finishTimePerform = System.currentTimeMillis();
                    System.runFinalization();
                    long endTimePerform = System.currentTimeMillis();
                    long freeAfterGC = runtime.freeMemory();

                    long differenceFreeMemory = freeAfterGC - freeBeforeGC;
                    // Covers both collection and finalization, so slow finalizers count against
                    // the one-second limit.
                    long deltaGCTimePerform = endTimePerform - startTimePerform;

                    // If forcedGCCounter was set by CollectionWindowListener, do a quick garbage collection.
                    if (forcedGCCounter.get() > 0) {
                        // Each forced pass uses up one count, so a counter of 30 gives 30 passes
                        // at 500 ms before normal tuning resumes.
                        sleeptime = FORCED_SHORT_SLEEP_TIME;
                        forcedGCCounter.decrementAndGet();
                    } else if (differenceFreeMemory <= FREED_MEMORY_LIMIT && deltaGCTimePerform <= FINALIZATION_TIME_LIMIT) {
                        if (differenceFreeMemory < FREED_MEMORY_MINIMUM) {
                            idleCount++;
                            // The count reaches 4 on the fourth consecutive pass freeing under 5K,
                            // so only then does the interval stretch to 20 s.
                            if (idleCount > 3) {
                                // more than 3 consecutive passes freed almost no memory
                                sleeptime = LONG_SLEEP_TIME;
                            } else {
                                sleeptime = DEFAULT_SLEEP_TIME;
                            }
                        } else {
                            idleCount = 0;
                            sleeptime = DEFAULT_SLEEP_TIME;
                        }
                    } else { // gc is too heavy
                        sleeptime = SHORT_SLEEP_TIME;
                        idleCount = 0;
                    }
                }
            }
        }, "EJP Optimizer");
        // A daemon thread keeps this endless loop from holding the JVM open.
        gcThread.setDaemon(true);
        gcThread.start();

        Application.getInstance().addCollectionWindowListener(new CollectionWindowListener<Application>() {
            public void collectionWindowOpened(CollectionWindowEventObject<Application> cwEvent) {
            }

            public void collectionWindowClosing(CollectionWindowEventObject<Application> cwEvent) {
                // During the next 30 iterations through this thread, free memory and finalize as
                // frequently as possible.
                forcedGCCounter.set(30);
                // The counter is set before the interrupt so that the pass it wakes already sees
                // the new count.
                gcThread.interrupt();
            }

            public void frontCollectionWindowChanged(CollectionWindowEventObject<Application> cwEvent) {
            }
        });
    }

    public String getName() {
        return Optimizer.class.getName();
    }
}
