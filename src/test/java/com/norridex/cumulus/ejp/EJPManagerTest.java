/*
 * Tests the plug-in runtime's life cycle through EJPManagerApplet. Model.starts shows whether the
 * runtime is running. The tests cover a start that fails, loading plug-ins from a folder in which
 * one jar is broken, finding and calling a plug-in by name, and unloading all of them on stop.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Model;

public class EJPManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFailedStartStillStopsTheRuntime() {
		// without a plug-in folder the start fails once the runtime runs; closing still stops it
		System.clearProperty(EJPManager.EJP_DIRECTORY_PATH);
		EJPManagerApplet applet = new EJPManagerApplet();
		applet.start();
		// 1 while running and 0 after stop, so stop still ran the shutdown after the failed start.
		assertEquals(1, Model.starts);
		applet.stop();
		assertEquals(0, Model.starts);
	}

	@Test
	public void loadsInitializesCallsAndClosesThePlugInsOfItsFolder() throws Throwable {
		File ejps = folder.newFolder("ejp");
		// a plug-in whose manifest names no Main-Class is skipped, the others still load
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		// A jar that has only a manifest version and no entries or Main-Class.
		new JarOutputStream(new FileOutputStream(new File(ejps, "Broken.ejp")), manifest).close();
		EJPManagerApplet applet = PlugInJobs.start(folder.newFolder("files"), ejps, "Optimizer");
		assertTrue(Model.inited);
		String name = "com.norridex.cumulus.ejp.optimizer.Optimizer";
		EJPWrapper wrapper = EJPManager.getInstance().getEJPWrapperByName(name);
		assertNotNull(wrapper);
		// The wrapper keeps the file it was loaded from inside the folder.
		assertTrue(wrapper.getLocation().getPath().endsWith("/Optimizer.ejp"));
		assertTrue(wrapper.getEJP().getClass().getClassLoader() instanceof EJPClassLoader);
		// Calling this plug-in by name with this argument gives null.
		assertNull(EJPManager.callEJP(name, "anything"));

		applet.stop();
		// After stop the name no longer resolves, so the plug-ins are unloaded.
		assertNull(EJPManager.getInstance().getEJPWrapperByName(name));
		assertEquals(0, Model.starts);
	}
}
