package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

public class NewEmptyRecordTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static JPack named(String name) {
		JPack set = JPack.newRecordPack();
		set.putString(JPack.buildKey("SNam"), name);
		return set;
	}

	private static JPack list(JPack... sets) {
		JPack list = JPack.newListPack();
		for (JPack set : sets) {
			list.putPackageAt(set);
		}
		return list;
	}

	/** The server's sets: "Standard", "Filled" (its metadata template names new records), a permission template; the user's module preferences. */
	private static void preferences() {
		JPack entry = JPack.newRecordPack();
		entry.putString(JPack.buildKey("GUID"), Model.NAME.toString());
		entry.putInt(JPack.buildKey("FTyp"), 0);
		entry.putInt(JPack.buildKey("FilF"), 1);
		entry.putString(JPack.buildKey("Valu"), "Untitled");
		JPack template = named("Naming");
		template.putPackage(JPack.buildKey("Enty"), list(entry));
		JPack filled = named("Filled");
		filled.putInt(AssetHandlingSet.KEY_USE_METADATA_TEMPLATE, 1);
		filled.putString(AssetHandlingSet.KEY_METADATA_TEMPLATE_TO_USE, "Naming");
		JPack server = JPack.newRecordPack();
		server.putPackage(JPack.buildKey("AHST"), list(named("Standard"), filled));
		server.putPackage(JPack.buildKey("MDTL"), list(template));
		server.putPackage(JPack.buildKey("PeTL"), list(named("Open")));
		JPack user = named(Model.USER_NAME);
		user.putString(JPack.buildKey("UUID"), Model.userID);
		user.putPackage(JPack.buildKey("MoPr"), JPack.newListPack());
		JPack root = JPack.newRecordPack();
		root.putString(JPack.buildKey("CUID"), Model.userID);
		root.putPackage(JPack.buildKey("USRS"), list(user));
		root.putPackage(JPack.buildKey("SSET"), server);
		Model.preferences.put("/", root.getData());
	}

	/** Chooses the menu item, the asset handling set at this place, and OK; answers the dialog's choosers. */
	private static List<JComboBox> create(final int set) throws Exception {
		Thread job = PlugInHost.choose(2028);
		Window dialog = PlugInHost.dialog("New Empty Record");
		final List<JComboBox> boxes = new ArrayList<JComboBox>();
		for (Component c : PlugInHost.components(dialog)) {
			if (c instanceof JComboBox) {
				boxes.add((JComboBox) c);
			}
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				boxes.get(1).setSelectedIndex(set);
			}
		});
		PlugInHost.click(dialog, "OK");
		PlugInHost.join(job);
		return boxes;
	}

	@Test
	public void createsADatedRecordFilledFromTheSetsTemplate() throws Throwable {
		File files = folder.newFolder("files");
		new File(files, "a.txt").createNewFile();
		preferences();
		PlugInHost.start(files, folder.newFolder("ejp"), "NewEmptyRecord");
		try {
			Model.Catalog catalog = Model.front.catalog;
			// the sets come sorted by name: "Filled" first; no permission template without the feature
			List<JComboBox> boxes = create(0);
			assertEquals(2, boxes.size());
			assertEquals("the catalog shows by name", "files", boxes.get(0).getSelectedItem().toString());
			assertEquals(2, catalog.records.size());
			Model.Record created = catalog.records.get(1);
			assertEquals("Untitled", created.fields.get(Model.NAME));
			assertTrue(created.fields.get(new GUID("{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}")) instanceof Date);
			assertTrue("the window shows it", Model.front.records.contains(created));

			CumulusSessionNatives.features.add(Integer.valueOf(Feature.RECORD_CATEGORY_PERMISSIONS.getID()));
			boxes = create(1);
			assertEquals(3, boxes.size());
			assertEquals("Open", ((com.norridex.cumulus.prefs.Item) boxes.get(2).getSelectedItem()).getID());
			assertEquals(3, catalog.records.size());
			assertNull(catalog.records.get(2).fields.get(Model.NAME));
		} finally {
			EJPManager.shutdown();
		}
	}
}
