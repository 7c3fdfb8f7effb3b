/*
 * Drives each set panel of the preferences dialog through copy, rename, default, export, delete
 * and import, then checks the stored server settings and a reopened dialog. The test starts the
 * host with one file and collects uncaught exceptions from any thread into a shared list. It then
 * walks PANELS in order, reaching each panel's combo box and right-click menu through showPanel,
 * items, select and menu. Each round must end with exactly two sets, "Renamed" and "Renamed 1".
 * That lets the second pass count them in the pack under SSET and expect the first to be the
 * default.
 */
package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.ejp.PlugInJobs.all;
import static com.norridex.cumulus.ejp.PlugInJobs.chooseFile;
import static com.norridex.cumulus.ejp.PlugInJobs.click;
import static com.norridex.cumulus.ejp.PlugInJobs.close;
import static com.norridex.cumulus.ejp.PlugInJobs.dialog;
import static com.norridex.cumulus.ejp.PlugInJobs.find;
import static com.norridex.cumulus.ejp.PlugInJobs.onEDT;
import static com.norridex.cumulus.ejp.PlugInJobs.optionPane;
import static com.norridex.cumulus.ejp.PlugInJobs.preferences;
import static com.norridex.cumulus.ejp.PlugInJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ejp.PlugInJobs;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

/**
 * The set panels of the preferences dialog as the user works them from the host's menu 58: in each
 * panel a shared set is copied, renamed, made the default, exported to a zip, deleted and the zip
 * imported again; after OK the store holds the result and the reopened dialog shows it.
 */
public class SetPanelTest {
	/** each set panel's label in the icon list and the key of its list under the server settings */
	static final String[][] PANELS = { { "Record view sets", "RCVW" }, { "Category view sets", "CTVW" }, { "Asset handling sets", "AHST" },
			{ "Asset actions", "AASt" }, { "Metadata templates", "MDTL" }, { "Print sets", "PrtS" }, { "Record filters", "RecF" },
			{ "Catalog templates", "CaTp" } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachSetPanelCopiesRenamesDefaultsExportsDeletesAndImports() throws Throwable {
		PlugInJobs.start(PlugInJobs.files(folder.newFolder("files"), "a.txt"), folder.newFolder("ejp"), "Preferences");
		final List<Throwable> errors = new ArrayList<Throwable>();
		// Exceptions thrown on other threads, such as the event dispatch thread, would otherwise
		// not fail the test; they are gathered here and checked after each panel, with its label,
		// and once more at the end.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		Window dialog = preferences();
		for (String[] panel : PANELS) {
			final JComboBox chooser = showPanel(dialog, panel[0]);
			final String base = (String) chooser.getSelectedItem();
			// Each panel must start with a single set; base keeps its name so that set can be
			// selected and deleted later in the round.
			assertEquals(panel[0], Arrays.asList(base), items(chooser));

			click(dialog, "Copy");
			Window name = dialog("Name of the set");
			type(all(name, JTextField.class).get(0), "Second");
			// Ticking the share box before OK puts the copy among the shared sets, the group the
			// later import targets.
			click(name, "Share the set with other users");
			close(name, "OK");
			assertEquals(panel[0], "Second", chooser.getSelectedItem());

			click(dialog, "Rename");
			type(all(dialog("Name of the set"), JTextField.class).get(0), "Renamed");
			close(dialog("Name of the set"), "OK");
			// Default applies to the selected set, now "Renamed"; the second pass checks it
			// through the Default button being disabled while that set is selected.
			click(dialog, "Default");

			// The zip is named after the panel's key, e.g. RCVW.zip for the record view sets, so
			// the eight exports never overwrite each other.
			File zip = new File(folder.getRoot(), panel[1] + ".zip");
			menu(chooser, "Export", null);
			chooseFile(zip);

			// Deleting the original leaves "Renamed" alone, so the imported set clashes with it by
			// name; the assertion below expects it back as "Renamed 1".
			select(chooser, base);
			click(dialog, "Delete");
			close(optionPane(), "Yes");

			menu(chooser, "Import", "Into shared sets");
			chooseFile(zip);
			Window sets = dialog("Import sets");
			final JList list = find(sets, JList.class, null);
			// Only the first set listed in the import dialog is chosen, and the selection is
			// changed on the event thread before OK.
			onEDT(new Runnable() { public void run() { list.setSelectedIndex(0); } });
			close(sets, "OK");
			assertEquals(panel[0], Arrays.asList("Renamed", "Renamed 1"), items(chooser));
			assertTrue(panel[0] + ": " + errors, errors.isEmpty());
		}
		// OK stores the changes; the checks below read them from Model.preferences, not from the
		// dialog.
		close(dialog, "OK");

		// The server settings package under SSET holds one list per panel, keyed by the second
		// column of PANELS.
		JPack server = new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET"));
		dialog = preferences();
		for (String[] panel : PANELS) {
			JPack sets = server.getPackage(JPack.buildKey(panel[1]));
			assertEquals(panel[0], 2, sets.countItems());
			// Order matters here: the first stored set must mention "Renamed" and the second
			// "Renamed 1".
			assertTrue(panel[0], sets.getPackageAt(0).getXML().contains("Renamed") && sets.getPackageAt(1).getXML().contains("Renamed 1"));
			JComboBox chooser = showPanel(dialog, panel[0]);
			assertEquals(panel[0] + ": seen again", Arrays.asList("Renamed", "Renamed 1"), items(chooser));
			select(chooser, "Renamed");
			// A set that is already the default disables the Default button, so disabled on
			// "Renamed" and enabled on "Renamed 1" shows the default survived the save.
			assertTrue(panel[0] + ": the default", !find(dialog, AbstractButton.class, "Default").isEnabled());
			select(chooser, "Renamed 1");
			assertTrue(panel[0], find(dialog, AbstractButton.class, "Default").isEnabled());
		}
		// Cancel keeps this second look from changing anything; the final check covers exceptions
		// raised during it.
		close(dialog, "Cancel");
		assertTrue(errors.toString(), errors.isEmpty());
	}

	/** selects the panel in the dialog's icon list and answers its set chooser */
	static JComboBox showPanel(Window dialog, String label) throws Exception {
		// After the icon list switches panels, the combo box found with no text filter is taken as
		// the set chooser.
		PlugInJobs.pick(dialog, label);
		return find(dialog, JComboBox.class, null);
	}

	/**
	 * Copies the chooser's entries in display order so they can be compared with a plain list.
	 */
	private static List<Object> items(JComboBox chooser) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < chooser.getItemCount(); i++) {
			items.add(chooser.getItemAt(i));
		}
		return items;
	}

	private static void select(final JComboBox chooser, final String item) throws Exception {
		onEDT(new Runnable() { public void run() { chooser.setSelectedItem(item); } });
	}

	/** right-clicks the set chooser and chooses the item (in the submenu, if given) */
	static void menu(final JComboBox chooser, final String item, final String subItem) throws Exception {
		onEDT(new Runnable() {
			public void run() {
				// A single right-button click at (5, 5) inside the chooser is dispatched directly
				// on the event thread to open its context menu.
				chooser.dispatchEvent(new MouseEvent(chooser, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
			}
		});
		AbstractButton found = null;
		// The popup may sit in a window of its own, so every open window is searched and the first
		// button whose text equals item is kept.
		for (Window w : Window.getWindows()) {
			found = found != null ? found : find(w, AbstractButton.class, item);
		}
		// With a submenu the found button is cast to JMenu and its child with text subItem is
		// used; a missing child fails with an AssertionError.
		final AbstractButton menuItem = subItem == null ? found : (AbstractButton) menuItem((JMenu) found, subItem);
		// The click is queued rather than waited for, so the caller can go on to answer the file
		// dialog it opens with chooseFile.
		SwingUtilities.invokeLater(new Runnable() { public void run() { menuItem.doClick(); } });
	}

	/**
	 * Scans only the menu's direct components and matches button text exactly.
	 */
	private static Component menuItem(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return c;
			}
		}
		throw new AssertionError("no menu item " + text);
	}
}
