/*
 * Tests the record template filler together with the preferences plug-in on three images. A copy
 * of the Standard template named Checked is made to fill the caption with checked, and a.jpg and
 * c.jpg are selected. The template is then applied from the records' context menu, with a detour
 * through Customize, and the captions are read back.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ui.CollectionWindow;

import standin.Host;
import standin.Model;

public class RecordTemplateFillerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The field that the copied template fills, read back from each record's fields.
	 */
	private static final GUID CAPTION = new GUID("{af4b2e34-5f6a-11d2-8f20-0000c0e166dc}");

	@Test
	public void appliesACopyOfTheStandardTemplateToTheSelectedRecords() throws Throwable {
		PlugInJobs.start(PlugInJobs.images(folder.newFolder("photos"), "a.jpg", "b.jpg", "c.jpg"), folder.newFolder("ejp"), "RecordTemplateFiller", "Preferences");
		try {
			// Edit > Preferences: the Standard template copied as "Checked", with a caption to fill
			Window preferences = PlugInJobs.preferences();
			// "Caption [" matches the start of the field's entry in the field list.
			PlugInJobs.copyStandardTemplate(preferences, "Checked", "Caption [", "checked");
			PlugInJobs.close(preferences, "OK");

			// Apply Record Template from the records' context menu: the copy is offered (the Standard template fills nothing)
			PlugInJobs.select("a.jpg", "c.jpg");
			// Chosen on its own thread because the chooser dialog blocks until it closes.
			Thread job = PlugInJobs.choose(Host.contextMenu(Model.front, CollectionWindow.PANE_ID_MAIN_RECORD_VIEW).findMenuItem(2002));
			Window chooser = PlugInJobs.dialog("Apply Record Template");
			// Customize opens the preferences at the templates, modal; the list is read again when they close
			final AbstractButton customize = PlugInJobs.find(chooser, AbstractButton.class, "Customize");
			// Clicked through onEDT, which returns without waiting, because the preferences it
			// opens are modal and clicking directly would wait until they closed.
			PlugInJobs.onEDT(new Runnable() {
				public void run() {
					customize.doClick();
				}
			});
			preferences = PlugInJobs.window("c6.prefs.ui.Preferences");
			assertTrue(String.valueOf(PlugInJobs.all(preferences, JList.class).get(0).getSelectedValue()).contains("Metadata templates"));
			PlugInJobs.close(preferences, "Cancel");
			// A single entry, since the Standard template fills nothing and is not offered.
			assertEquals(1, PlugInJobs.all(chooser, JList.class).get(0).getModel().getSize());
			PlugInJobs.pick(chooser, "Checked");
			PlugInJobs.click(chooser, "OK");
			PlugInJobs.join(job);
			// Polls for up to 20 s until both selected records carry the caption.
			PlugInJobs.await(new Callable<Boolean>() {
				public Boolean call() {
					return Boolean.valueOf("checked".equals(PlugInJobs.record("a.jpg").fields.get(CAPTION)) && "checked".equals(PlugInJobs.record("c.jpg").fields.get(CAPTION)));
				}
			});
			// b.jpg was not selected, so its caption stays unset.
			assertNull(PlugInJobs.record("b.jpg").fields.get(CAPTION));
		} finally {
			EJPManager.shutdown();
		}
	}
}
