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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.NativeModuleNatives;
import com.norridex.cumulus.prefs.PreferencesImplNatives;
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
	private static final String[][] PANELS = { { "Record view sets", "RCVW" }, { "Category view sets", "CTVW" }, { "Asset handling sets", "AHST" },
			{ "Asset actions", "AASt" }, { "Metadata templates", "MDTL" }, { "Print sets", "PrtS" }, { "Record filters", "RecF" },
			{ "Catalog templates", "CaTp" } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachSetPanelCopiesRenamesDefaultsExportsDeletesAndImports() throws Throwable {
		start();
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
			Window name = waitFor("Input set name and ask for sharing dialog");
			enter(name, "Second");
			click(name, "Share set");
			press(name, "OK");
			assertEquals(panel[0], "Second", chooser.getSelectedItem());

			click(dialog, "Rename");
			enter(waitFor("Input set name and ask for sharing dialog"), "Renamed");
			press(waitFor("Input set name and ask for sharing dialog"), "OK");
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

	/** in each editor that has options, the first option not chosen is chosen; the set keeps it */
	@Test
	public void setEditorsKeepAChosenOption() throws Throwable {
		start();
		Host.choose(Model.findMenu(58, false), 0);
		Window dialog = waitForDialog();
		Map<String, String> chosen = new LinkedHashMap<String, String>();
		for (String[] panel : PANELS) {
			showPanel(dialog, panel[0]);
			final JToggleButton option = option(dialog, null);
			if (option != null) {
				chosen.put(panel[0], option.getText());
				onEDT(new Runnable() { public void run() { option.doClick(); } });
			}
		}
		assertEquals(Arrays.asList("Record view sets", "Asset handling sets", "Print sets", "Record filters", "Catalog templates"), new ArrayList<String>(chosen.keySet()));
		JPack before = new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET"));
		press(dialog, "OK");
		JPack after = new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET"));

		Host.choose(Model.findMenu(58, false), 0);
		dialog = waitForDialog();
		for (String[] panel : PANELS) {
			if (chosen.containsKey(panel[0])) {
				int key = JPack.buildKey(panel[1]);
				assertTrue(panel[0] + " stored", !before.getPackage(key).getXML().equals(after.getPackage(key).getXML()));
				showPanel(dialog, panel[0]);
				assertTrue(panel[0] + ": " + chosen.get(panel[0]), option(dialog, chosen.get(panel[0])).isSelected());
			}
		}
		press(dialog, "Cancel");
	}

	/** asset actions: a processing step added from the runtime's asset action modules is kept */
	@Test
	public void anAssetActionKeepsAnAddedStep() throws Throwable {
		GUID processor = new GUID();
		Model.modules.add(new Model.Module(NativeModuleNatives.APPLICATION, Module.MODULE_APPLICATION));
		Model.modules.add(new Model.Module(processor, Module.MODULE_ASSET_ACTION_PROCESSOR));
		start();
		Host.choose(Model.findMenu(58, false), 0);
		Window dialog = waitForDialog();
		showPanel(dialog, "Asset actions");
		final JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
		onEDT(new Runnable() { public void run() { tabs.setSelectedIndex(1); } });
		final AbstractButton add = find(dialog, AbstractButton.class, "Add");
		onEDT(new Runnable() { public void run() { add.doClick(); } });
		assertEquals(Arrays.asList(processor.toString()), steps(dialog));
		press(dialog, "OK");
		assertTrue(new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET")).getPackage(JPack.buildKey("AASt")).getXML().contains(processor.toString()));

		Host.choose(Model.findMenu(58, false), 0);
		dialog = waitForDialog();
		showPanel(dialog, "Asset actions");
		final JTabbedPane reopened = find(dialog, JTabbedPane.class, null);
		onEDT(new Runnable() { public void run() { reopened.setSelectedIndex(1); } });
		assertEquals(Arrays.asList(processor.toString()), steps(dialog));
		press(dialog, "Cancel");
	}

	/** record view sets: a field that no catalog defines is removed from the set's views when the user agrees */
	@Test
	public void undefinedFieldsAreRemovedFromARecordViewSet() throws Throwable {
		start();
		String path = "/SSET/RCVW";
		JPack sets = PreferencesImplNatives.loadPreferences1(null, null, path), set = sets.getPackageAt(0), views = set.getPackage(JPack.buildKey("VwLs")),
				view = views.getPackageAt(0), options = view.getPackage(JPack.buildKey("SOpG")), fields = options.getPackage(JPack.buildKey("FUID")),
				field = JPack.newRecordPack();
		String undefined = new GUID().toString();
		field.putString(JPack.buildKey("GUID"), undefined);
		field.putInt(JPack.buildKey("FTyp"), 0);
		field.putString(JPack.buildKey("FNam"), "Gone");
		fields.putPackageAt(field);
		options.putPackage(JPack.buildKey("FUID"), fields);
		view.putPackage(JPack.buildKey("SOpG"), options);
		views.deleteItemAt(0);
		views.putPackageAt(view, 0);
		set.putPackage(JPack.buildKey("VwLs"), views);
		sets.deleteItemAt(0);
		sets.putPackageAt(set, 0);
		PreferencesImplNatives.savePreferences1(null, CumulusSessionNatives.session(), path, sets);

		Host.choose(Model.findMenu(58, false), 0);
		Window dialog = waitForDialog();
		menu(showPanel(dialog, "Record view sets"), "Remove undefined fields...", null);
		Window question = waitForOptionPane();
		assertTrue(find(question, javax.swing.JLabel.class, null).getText().contains("Gone"));
		press(question, "Yes");
		press(waitForOptionPane(), "OK");
		press(dialog, "OK");
		String stored = PreferencesImplNatives.loadPreferences1(null, null, path).getXML();
		assertTrue(stored, !stored.contains(undefined) && stored.contains(Model.FIELD_NAMES.get(Model.NAME)));
	}

	/** the entries of the asset action's step list */
	private static List<String> steps(Window dialog) {
		List<String> steps = new ArrayList<String>();
		for (JList list : all(dialog, JList.class)) {
			for (int i = 0; list.getClass() == JList.class && list.isShowing() && i < list.getModel().getSize(); i++) {
				steps.add(String.valueOf(list.getModel().getElementAt(i)));
			}
		}
		return steps;
	}

	/** the editor's check box or radio button with the text, or (text null) its first one not chosen */
	private static JToggleButton option(Window dialog, String text) {
		for (JToggleButton b : all(dialog, JToggleButton.class)) {
			if (b.isShowing() && b.isEnabled() && (text != null ? text.equals(b.getText()) : !b.isSelected())) {
				return b;
			}
		}
		return null;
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

	/** the host with one shared set of each kind (the host gives the record view set "Standard") */
	private void start() throws Exception {
		File ejps = folder.newFolder("ejp");
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		Model.initPreferences();
		JPack root = new JPack(Model.preferences.get("/")), server = root.getPackage(JPack.buildKey("SSET"));
		for (String[] panel : Arrays.copyOfRange(PANELS, 1, PANELS.length)) {
			JPack sets = JPack.newListPack(), set = JPack.newRecordPack();
			set.putString(JPack.buildKey("SNam"), "Base");
			sets.putPackageAt(set);
			server.putPackage(JPack.buildKey(panel[1]), sets);
		}
		root.putPackage(JPack.buildKey("SSET"), server);
		Model.preferences.put("/", root.getData());
		File files = folder.newFolder("files");
		Files.write(new File(files, "a.txt").toPath(), "hello".getBytes());
		Host.start(files);
	}

	/** selects the panel in the dialog's icon list and answers its set chooser */
	private static JComboBox showPanel(Window dialog, String label) throws Exception {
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
	private static void menu(final JComboBox chooser, final String item, final String subItem) throws Exception {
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

	private static Window waitForOptionPane() throws InterruptedException {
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
