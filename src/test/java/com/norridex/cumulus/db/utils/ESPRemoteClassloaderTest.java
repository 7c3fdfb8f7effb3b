/*
 * Feeds ESPRemoteClassloader a map from resource paths to bytes, registered under a GUID in
 * Model.espResources. The class file of Remote is read from the test classpath and stored under
 * its name with slashes and ".class", next to one plain text resource. The test checks the loader
 * defines the class itself, distinct from the Remote already loaded, returns the same class on a
 * second load, serves the resource, and reports misses for unknown names and an unknown GUID.
 */
package com.norridex.cumulus.db.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;

import standin.Model;

public class ESPRemoteClassloaderTest {
	/** a class of a server module; the loaders below get it only as bytes from the server */
	public static class Remote implements Callable<String> {
		public String call() {
			return "remote";
		}
	}

	private static void assertNotFound(ClassLoader loader, String name) {
		try {
			loader.loadClass(name);
			fail(name + " is not on the server");
		} catch (ClassNotFoundException expected) {
		}
	}

	@Test
	public void definesClassesAndResourcesFromTheBytesTheServerHandsOut() throws Exception {
		String name = Remote.class.getName();
		Map<String, byte[]> resources = new HashMap<String, byte[]>();
		// The nested class's file is named with "$" and looked up relative to this test's package,
		// e.g. com/norridex/cumulus/db/utils/ESPRemoteClassloaderTest$Remote.class as the key.
		resources.put(name.replace('.', '/') + ".class", Files.readAllBytes(Paths.get(Remote.class.getResource("ESPRemoteClassloaderTest$Remote.class").toURI())));
		resources.put("conf/module.txt", "settings".getBytes("UTF-8"));
		GUID item = new GUID();
		Model.espResources.put(item, resources);

		ESPRemoteClassloader loader = new ESPRemoteClassloader(null, new Server(), item, "ESP");
		Class<?> remote = loader.loadClass(name);
		assertSame(loader, remote.getClassLoader());
		assertNotSame(Remote.class, remote);
		// A second load must return the class already defined, since the JVM does not let one
		// loader define the same name twice.
		assertSame(remote, loader.loadClass(name));
		// The cast works because Callable comes from the JDK, shared by both classes, while Remote
		// itself differs.
		assertEquals("remote", ((Callable<?>) remote.newInstance()).call());
		InputStream in = loader.getResource("conf/module.txt").openStream();
		assertEquals("settings", new Scanner(in, "UTF-8").next());
		in.close();
		assertNull(loader.getResource("conf/other.txt"));
		assertNotFound(loader, "com.norridex.Missing");
		// A loader for a GUID with no registered resources cannot find even Remote's name.
		assertNotFound(new ESPRemoteClassloader(null, new Server(), new GUID(), "ESP"), name);
	}
}
