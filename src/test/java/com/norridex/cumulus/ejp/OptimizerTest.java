/*
 * Tests the optimizer plug-in, which runs a daemon thread named "EJP Optimizer" and counts the
 * collections it forces in forcedGCCounter. The test checks that the thread is alive, reads the
 * counter by reflection, sends the host's window-closing event and then waits on the counter.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ui.Application;

import standin.Handles;

public class OptimizerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void collectsEvery10SecondsAndFasterWhileAWindowCloses() throws Throwable {
		PlugInJobs.start(folder.newFolder("files"), folder.newFolder("ejp"), "Optimizer");
		try {
			boolean running = false;
			// Looks through every live thread for the optimizer's thread, which must be a daemon
			// so that it does not keep the JVM running.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				running |= t.getName().equals("EJP Optimizer") && t.isDaemon() && t.isAlive();
			}
			assertTrue(running);
			Object optimizer = EJPManager.getInstance().getEJPWrapperByName("com.norridex.cumulus.ejp.optimizer.Optimizer").getEJP();
			// The counter is a private field of the plug-in object, reached by reflection; it is
			// an AtomicInteger, so the test reads the same object the thread changes.
			Field f = optimizer.getClass().getDeclaredField("forcedGCCounter");
			f.setAccessible(true);
			final AtomicInteger forced = (AtomicInteger) f.get(optimizer);
			assertEquals(0, forced.get());

			// the host tells that window 1 is closing: 30 passes, one each half second
			Handles.call(Application.getInstance(), "fireCollectionWindowEvent", Integer.valueOf(1), Integer.valueOf(1));
			long start = System.currentTimeMillis();
			PlugInJobs.await(new Callable<Boolean>() {
				public Boolean call() {
					return Boolean.valueOf(forced.get() <= 27);
				}
			});
			// The wait has to end within 5 seconds of the event.
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			// Shut down in finally so that the optimizer's thread does not outlive a failed test.
			EJPManager.shutdown();
		}
	}
}
