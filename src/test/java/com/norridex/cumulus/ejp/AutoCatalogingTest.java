/*
 * Checks the scheduled cataloging command 2009 of the AutoCataloging plug-in. The menu item is
 * disabled for the $Categories category and enabled for folder category a. It is then chosen from
 * the categories pane's context menu and its dialog is confirmed with auto sync on. The category's
 * record fields are polled and checked afterwards.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ui.CollectionWindow;

import standin.Host;
import standin.Model;

public class AutoCatalogingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void editsTheScheduledCatalogingOfAFolderCategory() throws Exception {
		PlugInJobs.start(folder.getRoot(), "AutoCataloging", "a/x.jpg");
		Model.Menu item = Model.findMenu(2009, false);
		// only a directory category can be cataloged on schedule
		PlugInJobs.selectCategories(PlugInJobs.category("$Categories"));
		assertFalse(item.enabled);
		final Model.Record a = PlugInJobs.category("a");
		PlugInJobs.selectCategories(a);
		assertTrue(item.enabled);

		// the categories pane's context menu takes it too
		PlugInJobs.choose(Host.contextMenu(Model.front, CollectionWindow.PANE_ID_CATEGORIES).findMenuItem(2009));
		PlugInJobs.click("Enable auto sync");
		PlugInJobs.click("OK");
		// The field held in enabled is polled until the dialog's result has been written to
		// category a.
		final GUID enabled = new GUID("{F744337D-60FC-453d-BC9A-56617E9303BD}");
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(a.fields.containsKey(enabled));
			}
		});
		assertEquals(Boolean.TRUE, a.fields.get(enabled));
		// The other three fields must hold 60 × 60 × 1000, the current user's name and a Date.
		assertEquals(Integer.valueOf(60 * 60 * 1000), a.fields.get(new GUID("{AF1F07B5-40FA-404f-9BB8-3118B14FCA00}")));
		assertEquals(Model.USER_NAME, a.fields.get(new GUID("{1641ED5B-E0A4-4d8d-BF9B-2FA89206C543}")));
		assertTrue(a.fields.get(new GUID("{1BBC0812-6127-468c-AB56-F788F861A721}")) instanceof Date);
	}
}
