/*
 * Tests the offline-asset plug-in's menu items and its Invert Selection entry. A client
 * configuration file is written and made visible through APP_HOME_PATH and a reset of
 * ConfigurationNatives' cached values before the runtime starts. Each item is run by run(), which
 * joins the job and then waits for the collection's names. The finally block resets the property
 * and the cache so that later tests don't read this configuration.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.utils.ConfigurationNatives;

import standin.Model;

public class FindOfflineAssetsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Makes the stand-in read the configuration file anew. */
	private static void configuration(Object values) throws Exception {
		// g_values is private and static, so it is set by reflection on the class with null as the
		// target.
		Field f = ConfigurationNatives.class.getDeclaredField("g_values");
		f.setAccessible(true);
		f.set(null, values);
	}

	/** Chooses the menu item and waits until the collection holds the records of these names. */
	private static void run(int id, final List<String> expected) throws Exception {
		// The job is joined first, then the collection is polled, because the collection can
		// change after the job ends.
		PlugInJobs.join(PlugInJobs.choose(id));
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(PlugInJobs.names().equals(expected));
			}
		});
	}

	@Test
	public void findsMovedFilesInvertsAndOffersInvertSelection() throws Throwable {
		File files = folder.newFolder("files");
		for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
			assertTrue(new File(files, name).createNewFile());
		}
		// the client's configuration asks for the advanced field view
		File conf = new File(folder.getRoot(), "app/conf/configuration.properties");
		conf.getParentFile().mkdirs();
		Files.write(conf.toPath(), "PrefsUseAdvancedFieldView=true\n".getBytes("UTF-8"));
		// The home is the "app" folder, the parent of conf, so the configuration is found at
		// conf/configuration.properties below it.
		System.setProperty(EJPManager.APP_HOME_PATH, conf.getParentFile().getParent());
		configuration(null);
		PlugInJobs.start(files, new File(folder.getRoot(), "ejp"), "FindOfflineAssets");
		try {
			// b.txt moved away: its record is offline
			assertTrue(new File(files, "b.txt").renameTo(new File(folder.getRoot(), "b.txt")));
			// Item 2017 keeps only the record whose file is gone, and 2029 keeps the rest.
			run(2017, Arrays.asList("b.txt"));
			run(2029, Arrays.asList("a.txt", "c.txt"));
			// files have no versions; no validators: nothing is invalid
			run(2041, Collections.<String>emptyList());
			// The previous run left the collection empty, so it is refilled before item 2030.
			Model.front.records.addAll(Model.front.catalog.records);
			run(2030, Collections.<String>emptyList());

			// "Invert Selection" right after item 55 (Deselect All)
			List<Model.Menu> edit = null;
			// Picks the menu list that holds item 55; the last such menu wins, and if none does,
			// edit stays null and the next lookup fails.
			for (Model.Menu menu : Model.menus) {
				edit = menu.items.contains(Model.findMenu(55, false)) ? menu.items : edit;
			}
			// The entry placed directly after item 55.
			Model.Menu invert = edit.get(edit.indexOf(Model.findMenu(55, false)) + 1);
			assertEquals("Invert Selection", invert.label);
			Model.front.records.addAll(Model.front.catalog.records);
			PlugInJobs.select("a.txt");
			PlugInJobs.join(PlugInJobs.choose(invert));
			// With a.txt selected in the collection a, b, c, inverting selects b and c, in
			// collection order.
			assertEquals(Model.front.records.subList(1, 3), Arrays.asList(Model.front.selection.toArray()));
		} finally {
			EJPManager.shutdown();
			System.clearProperty(EJPManager.APP_HOME_PATH);
			configuration(null);
		}
	}
}
