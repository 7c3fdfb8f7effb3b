package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.find;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.onEDT;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.press;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.utils.JPack;

import standin.Host;
import standin.Model;

/**
 * A set panel of the preferences dialog (print sets): a shared set is copied under a new name and
 * deleted with the panel's buttons, and the store holds the result after OK.
 */
public class SetPanelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aSharedSetIsCopiedAndDeleted() throws Throwable {
		File ejps = folder.newFolder("ejp");
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		Model.initPreferences();
		JPack root = new JPack(Model.preferences.get("/")), server = root.getPackage(JPack.buildKey("SSET")), sets = JPack.newListPack(), set = JPack.newRecordPack();
		set.putString(JPack.buildKey("SNam"), "Labels");
		sets.putPackageAt(set);
		server.putPackage(JPack.buildKey("PrtS"), sets);
		root.putPackage(JPack.buildKey("SSET"), server);
		Model.preferences.put("/", root.getData());
		Host.start(folder.newFolder("files"));

		JPack command = JPack.newRecordPack(), jump = JPack.newListPack();
		command.putInt(JPack.buildKey("Comd"), 1);
		jump.putStringAt("PRINT_SETS");
		command.putPackage(JPack.buildKey("Parm"), jump);
		EJPManager.callEJP("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP", command.getXML());
		Window dialog = waitForDialog();
		final JComboBox chooser = find(dialog, JComboBox.class, null);
		assertEquals("Labels", chooser.getSelectedItem());

		click(find(dialog, AbstractButton.class, "Copy"));
		Window name = waitFor("Input set name and ask for sharing dialog");
		final JTextField field = find(name, JTextField.class, null);
		onEDT(new Runnable() { public void run() { field.setText("Labels for boxes"); } });
		press(name, "OK");
		assertEquals("the copy is chosen", "Labels for boxes", chooser.getSelectedItem());

		onEDT(new Runnable() { public void run() { chooser.setSelectedItem("Labels"); } });
		click(find(dialog, AbstractButton.class, "Delete"));
		press(waitFor("Delete"), "Yes");
		press(dialog, "OK");

		String stored = new JPack(Model.preferences.get("/")).getXML();
		assertTrue(stored, stored.contains("Labels for boxes"));
		assertFalse(stored, stored.contains(">Labels<"));
	}

	private static void click(final AbstractButton button) throws Exception {
		// the button opens a modal dialog, so it is pressed without waiting for it
		javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { button.doClick(); } });
	}

	private static Window waitFor(String title) throws InterruptedException {
		for (int i = 0; i < 80; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}
}
