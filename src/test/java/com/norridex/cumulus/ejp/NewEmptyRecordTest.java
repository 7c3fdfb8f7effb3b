/*
 * Tests the new-empty-record plug-in, run through menu item 2028 and its dialog of combo boxes.
 * Before the runtime starts, a permission template named "Open" is written into the host
 * preferences. The test makes two records: first with the Standard asset handling set and no
 * permission feature, then after the set is told in Preferences to fill new records from a naming
 * template and the permission feature is enabled. The number of combo boxes and the new record's
 * fields show which settings the plug-in used.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

public class NewEmptyRecordTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Chooses the menu item, the first asset handling set, and OK; answers the dialog's choosers. */
	private static List<JComboBox> create() throws Exception {
		Thread job = PlugInJobs.choose(2028);
		Window dialog = PlugInJobs.dialog("New Empty Record");
		final List<JComboBox> boxes = PlugInJobs.all(dialog, JComboBox.class);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				// The second box holds the asset handling sets; index 0 picks the first.
				boxes.get(1).setSelectedIndex(0);
			}
		});
		PlugInJobs.click(dialog, "OK");
		PlugInJobs.join(job);
		return boxes;
	}

	@Test
	public void createsADatedRecordFilledFromTheSetsTemplate() throws Throwable {
		// a permission template, which the runtime does not start with
		Model.initPreferences();
		// Opens the server settings package SSET from the root of the "/" preferences and makes a
		// list pack and a record pack for one permission template.
		JPack root = new JPack(Model.preferences.get("/")), server = root.getPackage(JPack.buildKey("SSET")), permissions = JPack.newListPack(), open = JPack.newRecordPack();
		open.putString(JPack.buildKey("SNam"), "Open");
		permissions.putPackageAt(open);
		// The list goes into the server package under PeTL and the server package back into the
		// root; the root's data is then stored under "/".
		server.putPackage(JPack.buildKey("PeTL"), permissions);
		root.putPackage(JPack.buildKey("SSET"), server);
		Model.preferences.put("/", root.getData());
		// Started after the preferences are written, so the runtime sees the template.
		PlugInJobs.start(PlugInJobs.images(folder.newFolder("photos"), "a.jpg"), folder.newFolder("ejp"), "NewEmptyRecord", "Preferences");
		try {
			Model.Catalog catalog = Model.front.catalog;
			// the Standard set fills nothing; no permission template without the feature
			List<JComboBox> boxes = create();
			// Without the permission feature the dialog shows only the catalog and set boxes.
			assertEquals(2, boxes.size());
			assertEquals("the catalog shows by name", "photos", boxes.get(0).getSelectedItem().toString());
			// The one image plus the new record.
			assertEquals(2, catalog.records.size());
			// The Standard set fills no name.
			assertNull(catalog.records.get(1).fields.get(Model.NAME));

			// Edit > Preferences: a template that names new records, chosen in the Standard set's Cataloging tab
			Window preferences = PlugInJobs.preferences();
			PlugInJobs.copyStandardTemplate(preferences, "Naming", "Record Name [", "Untitled");
			PlugInJobs.pick(preferences, "Asset handling sets");
			final JTabbedPane tabs = PlugInJobs.all(preferences, JTabbedPane.class).get(0);
			PlugInJobs.onEDT(new Runnable() {
				public void run() {
					tabs.setSelectedIndex(1);
				}
			});
			// Turns on filling from a template, which enables the template box picked next.
			PlugInJobs.click("Fill new records from a metadata template");
			// The first combo box of the selected Cataloging tab.
			final JComboBox template = PlugInJobs.all((Container) tabs.getSelectedComponent(), JComboBox.class).get(0);
			PlugInJobs.onEDT(new Runnable() {
				public void run() {
					template.setSelectedItem("Naming");
				}
			});
			PlugInJobs.close(preferences, "OK");

			// With this feature the dialog adds a third box, for permission templates.
			CumulusSessionNatives.features.add(Integer.valueOf(Feature.RECORD_CATEGORY_PERMISSIONS.getID()));
			boxes = create();
			assertEquals(3, boxes.size());
			// The third box shows the template added to the preferences above.
			assertEquals("Open", ((com.norridex.cumulus.prefs.Item) boxes.get(2).getSelectedItem()).getID());
			assertEquals(3, catalog.records.size());
			Model.Record created = catalog.records.get(2);
			assertEquals("Untitled", created.fields.get(Model.NAME));
			// The record also gets a Date in this field at creation.
			assertTrue(created.fields.get(new GUID("{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}")) instanceof Date);
			assertTrue("the window shows it", Model.front.records.contains(created));
		} finally {
			EJPManager.shutdown();
		}
	}
}
