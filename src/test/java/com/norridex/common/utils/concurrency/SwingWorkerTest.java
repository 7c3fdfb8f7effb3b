package com.norridex.common.utils.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingWorkerTest {

	@Test
	public void constructRunsOffTheEventThreadAndFinishedOnIt() throws Exception {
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
		assertEquals("result", worker.get());
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(constructOnEdt[0]);
		assertTrue(finishedOnEdt[0]);
		assertEquals("result", valueInFinished[0]);
	}
}
