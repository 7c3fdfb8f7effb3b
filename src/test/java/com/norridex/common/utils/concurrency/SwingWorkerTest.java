/*
 * Checks which thread SwingWorker and SmartProgressSplash use: the work runs off the event
 * dispatch thread, while finished and every window change run on it. One-element arrays and
 * latches carry what the worker and the event thread saw back to the test thread, which asserts
 * only after the latches release.
 */
package com.norridex.common.utils.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;

public class SwingWorkerTest {

	@Test
	public void constructRunsOffTheEventThreadAndFinishedOnIt() throws Exception {
		// Starts true, so the later assertFalse fails if construct never runs at all.
		final boolean[] constructOnEdt = { true };
		final boolean[] finishedOnEdt = { false };
		final Object[] valueInFinished = { null };
		final CountDownLatch done = new CountDownLatch(1);
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				constructOnEdt[0] = SwingUtilities.isEventDispatchThread();
				return "result";
			}

			public void finished() {
				finishedOnEdt[0] = SwingUtilities.isEventDispatchThread();
				valueInFinished[0] = getValue();
				done.countDown();
			}
		};
		worker.setDaemon(true);
		worker.start();
		// The latch is still awaited after get, because finished runs on the event thread and sets
		// the values checked below.
		assertEquals("result", worker.get());
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(constructOnEdt[0]);
		assertTrue(finishedOnEdt[0]);
		assertEquals("result", valueInFinished[0]);
	}

	@Test
	public void smartProgressSplashChangesItsWindowOnTheEventThreadAndClosesItAfterEveryRun() throws Exception {
		// Index 0 counts hierarchy changes seen on the event thread, index 1 those seen on any
		// other thread.
		final int[] changes = { 0, 0 };
		// Each of the thirty runs builds a new splash and must end and close its window;
		// repetition gives thread mix-ups more chances to show.
		for (int run = 0; run < 30; run++) {
			final SmartProgressSplash splash = new SmartProgressSplash((Frame) null, true, "Working", "Progress");
			final CountDownLatch finished = new CountDownLatch(1);
			// showing, hiding and packing the window tell its contents on the thread that does it
			splash.getProgressSplash().getContentPane().addHierarchyListener(new HierarchyListener() {
				public void hierarchyChanged(HierarchyEvent e) {
					changes[SwingUtilities.isEventDispatchThread() ? 0 : 1]++;
				}
			});
			// Zero makes the splash pop up at once, so the label changes below reach a shown
			// window.
			splash.setMillisToPopup(0);
			splash.setWorker(new Runnable() {
				public void run() {
					String label = "Removing non duplicates";
					for (int i = 0; i < 200; i++) {
						// a longer label each step, so that the splash packs while it is shown
						splash.setLabel(label += ".");
					}
					splash.setDone(true);
				}
			});
			splash.setFinishedProcessor(new Runnable() {
				public void run() {
					finished.countDown();
				}
			});
			splash.start();
			assertTrue("run " + run + " ended", finished.await(10, TimeUnit.SECONDS));
			assertFalse("run " + run + " left its window open", splash.getProgressSplash().isShowing());
		}
		// At least one change must be seen on the event thread, which proves the listener fired,
		// so the zero count below means something.
		assertTrue(changes[0] > 0);
		assertEquals("window changes off the event thread", 0, changes[1]);
	}
}
