package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.find;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.onEDT;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.press;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.utils.JPack;

import standin.Host;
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
		start(folder);
		final List<Throwable> errors = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		Host.choose(Model.findMenu(58, false), 0);
		Window dialog = waitForDialog();
		for (String[] panel : PANELS) {
			final JComboBox chooser = showPanel(dialog, panel[0]);
			final String base = (String) chooser.getSelectedItem();
			assertEquals(panel[0], Arrays.asList(base), items(chooser));

			click(dialog, "Copy");
			Window name = waitFor("Name of the set");
			enter(name, "Second");
			click(name, "Share the set with other users");
			press(name, "OK");
			assertEquals(panel[0], "Second", chooser.getSelectedItem());

			click(dialog, "Rename");
			enter(waitFor("Name of the set"), "Renamed");
			press(waitFor("Name of the set"), "OK");
			click(dialog, "Default");

			File zip = new File(folder.getRoot(), panel[1] + ".zip");
			menu(chooser, "Export", null);
			choose(zip);

			select(chooser, base);
			click(dialog, "Delete");
			press(waitForOptionPane(), "Yes");

			menu(chooser, "Import", "Into shared sets");
			choose(zip);
			Window sets = waitFor("Import sets");
			final JList list = find(sets, JList.class, null);
			onEDT(new Runnable() { public void run() { list.setSelectedIndex(0); } });
			press(sets, "OK");
			assertEquals(panel[0], Arrays.asList("Renamed", "Renamed 1"), items(chooser));
			assertTrue(panel[0] + ": " + errors, errors.isEmpty());
		}
		press(dialog, "OK");

		JPack server = new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET"));
		Host.choose(Model.findMenu(58, false), 0);
		dialog = waitForDialog();
		for (String[] panel : PANELS) {
			JPack sets = server.getPackage(JPack.buildKey(panel[1]));
			assertEquals(panel[0], 2, sets.countItems());
			assertTrue(panel[0], sets.getPackageAt(0).getXML().contains("Renamed") && sets.getPackageAt(1).getXML().contains("Renamed 1"));
			JComboBox chooser = showPanel(dialog, panel[0]);
			assertEquals(panel[0] + ": seen again", Arrays.asList("Renamed", "Renamed 1"), items(chooser));
			select(chooser, "Renamed");
			assertTrue(panel[0] + ": the default", !find(dialog, AbstractButton.class, "Default").isEnabled());
			select(chooser, "Renamed 1");
			assertTrue(panel[0], find(dialog, AbstractButton.class, "Default").isEnabled());
		}
		press(dialog, "Cancel");
		assertTrue(errors.toString(), errors.isEmpty());
	}

	static <T> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** the host, which holds one shared set "Standard" of each kind */
	static void start(TemporaryFolder folder) throws Exception {
		File ejps = folder.newFolder("ejp");
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		// the editors keep their last tab in the user's preferences: start from none
		System.setProperty("java.util.prefs.userRoot", folder.newFolder("prefs").getPath());
		File files = folder.newFolder("files");
		Files.write(new File(files, "a.txt").toPath(), "hello".getBytes());
		Host.start(files);
	}

	/** selects the panel in the dialog's icon list and answers its set chooser */
	static JComboBox showPanel(Window dialog, String label) throws Exception {
		final JList panels = find(dialog, JList.class, null);
		for (int i = 0; i < panels.getModel().getSize(); i++) {
			if (String.valueOf(panels.getModel().getElementAt(i)).contains("text='" + label + "'")) {
				final int index = i;
				onEDT(new Runnable() { public void run() { panels.setSelectedIndex(index); } });
				return find(dialog, JComboBox.class, null);
			}
		}
		throw new AssertionError("no panel " + label);
	}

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

	private static void enter(Window window, final String text) throws Exception {
		final JTextField field = find(window, JTextField.class, null);
		onEDT(new Runnable() { public void run() { field.setText(text); } });
	}

	/** the button may open a modal dialog, so it is pressed without waiting for it */
	private static void click(Window window, String text) throws Exception {
		final AbstractButton button = find(window, AbstractButton.class, text);
		assertTrue(text, button.isEnabled());
		SwingUtilities.invokeLater(new Runnable() { public void run() { button.doClick(); } });
		onEDT(new Runnable() { public void run() { } });
	}

	/** right-clicks the set chooser and chooses the item (in the submenu, if given) */
	static void menu(final JComboBox chooser, final String item, final String subItem) throws Exception {
		onEDT(new Runnable() {
			public void run() {
				chooser.dispatchEvent(new MouseEvent(chooser, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
			}
		});
		AbstractButton found = null;
		for (Window w : Window.getWindows()) {
			found = found != null ? found : find(w, AbstractButton.class, item);
		}
		final AbstractButton menuItem = subItem == null ? found : (AbstractButton) menuItem((JMenu) found, subItem);
		SwingUtilities.invokeLater(new Runnable() { public void run() { menuItem.doClick(); } });
	}

	private static Component menuItem(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return c;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** answers the panel's file chooser with the file */
	private static void choose(final File file) throws Exception {
		for (int i = 0; i < 80; i++) {
			for (Window w : Window.getWindows()) {
				final JFileChooser chooser = w.isShowing() ? find(w, JFileChooser.class, null) : null;
				if (chooser != null) {
					onEDT(new Runnable() {
						public void run() {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						}
					});
					onEDT(new Runnable() { public void run() { } });
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file chooser");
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

	static Window waitForOptionPane() throws InterruptedException {
		for (int i = 0; i < 80; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && find(w, JOptionPane.class, null) != null) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no question");
	}
}
