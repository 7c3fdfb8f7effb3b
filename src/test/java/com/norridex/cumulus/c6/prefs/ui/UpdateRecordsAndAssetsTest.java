package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.c6.prefs.ui.CatalogSettingsTest.waitFor;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.AssetHandlingSetList;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.JPack;

import standin.Handles;
import standin.Host;
import standin.Model;

/**
 * Update records (2043) reads the selected records' changed files again; update assets (2044),
 * enabled once an asset handling set writes metadata, writes the selected records' fields into
 * their metadata files.
 */
public class UpdateRecordsAndAssetsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void selectedRecordsAreUpdatedAndWrittenBack() throws Throwable {
		File ejps = folder.newFolder("ejp"), files = folder.newFolder("files");
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		File a = new File(files, "a.txt"), b = new File(files, "b.txt");
		Files.write(a.toPath(), "a".getBytes());
		Files.write(b.toPath(), "b".getBytes());
		Model.initPreferences();
		AssetHandlingSetList sets = ((ServerRoot) new PreferencesImpl(CumulusSessionNatives.session()).getPreferences("/")).getServerSettings().getAssetHandlingSetList();
		JPack data = JPack.newRecordPack();
		data.putString(JPack.buildKey("SNam"), "Standard");
		sets.importSet(data, SetImportDuplicatesMode.ADD_NUMBER);
		sets.save();
		Host.start(files);

		// only a set that writes metadata to assets enables update assets
		Handles.call(Application.getInstance(), "fireCollectionWindowEvent", Integer.valueOf(0), Integer.valueOf(Model.front.id));
		assertFalse(Model.findMenu(2044, false).enabled);
		sets = ((ServerRoot) new PreferencesImpl(CumulusSessionNatives.session()).getPreferences("/")).getServerSettings().getAssetHandlingSetList();
		((AssetHandlingSet) sets.getItem("Standard")).setWriteMDToAssets(2);
		sets.save();
		assertTrue(Model.findMenu(2044, false).enabled);

		Files.write(a.toPath(), "changed".getBytes(), StandardOpenOption.APPEND);
		Files.write(b.toPath(), "changed".getBytes(), StandardOpenOption.APPEND);
		Model.front.selection.add(Model.front.records.get(0));
		choose(2043);
		press(waitFor("Update records"), "OK");
		for (int i = 0; i < 300 && !Long.valueOf(a.length()).equals(Model.front.records.get(0).fields.get(Model.SIZE)); i++) {
			Thread.sleep(100);
		}
		assertEquals("the selected record is updated", Long.valueOf(a.length()), Model.front.records.get(0).fields.get(Model.SIZE));
		assertEquals("the other is not", Long.valueOf(1), Model.front.records.get(1).fields.get(Model.SIZE));

		choose(2044);
		press(waitFor("Update assets"), "OK");
		File metadata = new File(files, "a.txt.xml");
		for (int i = 0; i < 300 && !metadata.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		Properties written = new Properties();
		FileInputStream in = new FileInputStream(metadata);
		written.loadFromXML(in);
		in.close();
		assertEquals("a.txt", written.getProperty("Record Name"));
		assertFalse(new File(files, "b.txt.xml").exists());
	}

	/** the item's handler opens a modal dialog, so it is chosen off the test's thread */
	private static void choose(final int item) {
		new Thread() {
			public void run() {
				Host.choose(Model.findMenu(item, false), 0);
			}
		}.start();
	}
}
