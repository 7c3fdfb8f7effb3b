/*
 * Checks menu commands 2043 and 2044 in the host's open window with two text files. An asset
 * handling set is first changed through the preferences API until 2044 becomes enabled. Both files
 * are then appended to and only a.txt is selected, so 2043 must refresh a.txt's size field while
 * b.txt keeps its old one. Last, 2044 must write a.txt's fields to a.txt.xml as XML properties and
 * create no b.txt.xml.
 */
package com.norridex.cumulus.c6.prefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.ejp.PlugInJobs;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.AssetHandlingSetList;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.prefs.ServerRoot;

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
		final File files = PlugInJobs.files(folder.newFolder("files"), "a.txt", "b.txt"), a = new File(files, "a.txt"), b = new File(files, "b.txt");
		// the host's window open
		Host.open(PlugInJobs.start(files, folder.newFolder("ejp"), "Preferences"));

		// only a set that writes metadata to assets enables update assets
		assertFalse(Model.findMenu(2044, false).enabled);
		// The Standard set is reached through a fresh PreferencesImpl on the current session; the
		// list is saved before the menu state is read again.
		AssetHandlingSetList sets = ((ServerRoot) new PreferencesImpl(CumulusSessionNatives.session()).getPreferences("/")).getServerSettings().getAssetHandlingSetList();
		((AssetHandlingSet) sets.getItem("Standard")).setWriteMDToAssets(2);
		sets.save();
		assertTrue(Model.findMenu(2044, false).enabled);

		// Appending "changed" (7 bytes) makes each file's length differ from its recorded size;
		// b.txt's expected old size below is taken as "b.txt".length(), 5.
		Files.write(a.toPath(), "changed".getBytes(), StandardOpenOption.APPEND);
		Files.write(b.toPath(), "changed".getBytes(), StandardOpenOption.APPEND);
		PlugInJobs.select("a.txt");
		PlugInJobs.choose(2043);
		PlugInJobs.close(PlugInJobs.dialog("Update records"), "OK");
		// The update runs in the background, so a.txt's size field is polled until it equals the
		// file's new length.
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(Long.valueOf(a.length()).equals(PlugInJobs.record("a.txt").fields.get(Model.SIZE)));
			}
		});
		assertEquals("the other is not", Long.valueOf("b.txt".length()), PlugInJobs.record("b.txt").fields.get(Model.SIZE));

		PlugInJobs.choose(2044);
		PlugInJobs.close(PlugInJobs.dialog("Update assets"), "OK");
		final File metadata = new File(files, "a.txt.xml");
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(metadata.length() > 0);
			}
		});
		// The metadata file can be non-empty before writing has finished, so a short pause comes
		// before it is parsed.
		Thread.sleep(200);
		Properties written = new Properties();
		FileInputStream in = new FileInputStream(metadata);
		written.loadFromXML(in);
		in.close();
		assertEquals("a.txt", written.getProperty("Record Name"));
		// b.txt was not selected, so no metadata file may appear for it.
		assertFalse(new File(files, "b.txt.xml").exists());
	}
}
