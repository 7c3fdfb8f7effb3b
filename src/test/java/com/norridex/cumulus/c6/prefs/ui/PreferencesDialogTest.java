/*
 * Opens the preferences dialog on a host started with one file and selects every panel so each one
 * builds, failing if any thread threw meanwhile. It then toggles a personal setting, confirms with
 * OK, and checks both the stored preferences and the reopened dialog. A jump to the print sets
 * must open with that panel selected.
 */
package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.ejp.PlugInJobs.close;
import static com.norridex.cumulus.ejp.PlugInJobs.find;
import static com.norridex.cumulus.ejp.PlugInJobs.onEDT;
import static com.norridex.cumulus.ejp.PlugInJobs.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ejp.PlugInJobs;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

/**
 * The preferences dialog as the host opens it (menu item 58, scripting command 1): every panel
 * builds, and a personal setting changed and confirmed with OK is seen again after reopening.
 */
public class PreferencesDialogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<Throwable> errors = new ArrayList<Throwable>();

	@Test
	public void panelsOpenAndAPersonalSettingIsKept() throws Throwable {
		PlugInJobs.start(PlugInJobs.files(folder.newFolder("files"), "a.txt"), folder.newFolder("ejp"), "Preferences");
		// The default handler collects uncaught throwables from every thread, the event thread
		// included, so an exception raised while a panel builds shows up in the errors list
		// checked below.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		Window dialog = preferences();
		final JList panels = find(dialog, JList.class, null);
		assertEquals("personal settings, 8 kinds of sets and the catalog settings", 10, panels.getModel().getSize());
		// Panels are selected from last to first, each on the event thread, so all ten have been
		// built before the errors check.
		for (int i = panels.getModel().getSize() - 1; i >= 0; i--) {
			final int index = i;
			onEDT(new Runnable() { public void run() { panels.setSelectedIndex(index); } });
		}
		assertTrue(errors.toString(), errors.isEmpty());

		// personal settings, printing tab: print the assets instead of the thumbnails
		final AbstractButton useAssets = find(dialog, AbstractButton.class, "Use assets for thumbnails");
		assertFalse(useAssets.isSelected());
		onEDT(new Runnable() { public void run() { useAssets.doClick(); } });
		close(dialog, "OK");
		// After OK the stored preference tree must hold an "HRPr" entry.
		assertTrue(new JPack(Model.preferences.get("/")).getXML().contains("HRPr"));

		dialog = preferences();
		assertTrue("seen again after reopening", find(dialog, AbstractButton.class, "Use assets for thumbnails").isSelected());
		close(dialog, "Cancel");

		// scripting command 1 opens the dialog at a jump target
		dialog = preferences("PRINT_SETS");
		// The selected entry's toString carries text='...'; the regex keeps only that text, which
		// must be "Print sets".
		assertEquals("Print sets", String.valueOf(find(dialog, JList.class, null).getSelectedValue()).replaceAll(".*text='([^']*)'.*", "$1"));
		close(dialog, "Cancel");
		// Checked again so that errors from the later dialogs count too.
		assertTrue(errors.toString(), errors.isEmpty());
	}
}
