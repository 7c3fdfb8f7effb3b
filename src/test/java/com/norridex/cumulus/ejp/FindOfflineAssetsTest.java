package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.utils.ConfigurationNatives;

import standin.Handles;
import standin.Model;

public class FindOfflineAssetsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Makes the stand-in read the configuration file anew. */
	private static void configuration(Object values) throws Exception {
		Field f = ConfigurationNatives.class.getDeclaredField("g_values");
		f.setAccessible(true);
		f.set(null, values);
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
		System.setProperty(EJPManager.APP_HOME_PATH, conf.getParentFile().getParent());
		configuration(null);
		PlugInHost.start(files, new File(folder.getRoot(), "ejp"), "FindOfflineAssets");
		try {
			// b.txt moved away: its record is offline
			assertTrue(new File(files, "b.txt").renameTo(new File(folder.getRoot(), "b.txt")));
			PlugInHost.run(2017, Arrays.asList("b.txt"));
			PlugInHost.run(2029, Arrays.asList("a.txt", "c.txt"));
			PlugInHost.run(2029, Arrays.asList("b.txt"));
			PlugInHost.run(2029, Arrays.asList("a.txt", "c.txt"));
			// files have no versions; no validators: nothing is invalid
			PlugInHost.run(2041, Collections.<String>emptyList());
			Model.front.records.addAll(Model.front.catalog.records);
			PlugInHost.run(2030, Collections.<String>emptyList());

			// "Invert Selection" right after item 55
			Menu edit = Application.getInstance().getMenuBar().findMenuItem(55).getMenu();
			MenuItem invert = edit.getMenuItem(2);
			assertEquals("Invert Selection", ((Model.Menu) Handles.of(invert)).label);
			Model.front.records.addAll(Model.front.catalog.records);
			Model.front.selection.add(Model.front.records.get(0));
			Handles.call(invert, "fireHandleAction", Integer.valueOf(0));
			assertEquals(Model.front.records.subList(1, 3), Arrays.asList(Model.front.selection.toArray()));
		} finally {
			EJPManager.shutdown();
			System.clearProperty(EJPManager.APP_HOME_PATH);
			configuration(null);
		}
	}
}
