package com.norridex.cumulus.ejp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.utils.JPack;

import standin.Handles;
import standin.Host;
import standin.Model;

/**
 * What the tests of the jobs share: the host started as the program starts it, on a folder of
 * files with some plug-ins from target/ejp; the record and category selections; the menu items,
 * and the windows the jobs open, driven as a user drives them.
 */
public class PlugInJobs {
	/** Copies the plug-ins into ejps and starts the host on the folder's files with them. */
	public static EJPManagerApplet start(File files, File ejps, String... plugIns) throws Exception {
		ejps.mkdirs();
		for (String plugIn : plugIns) {
			Files.copy(new File(System.getProperty("ejp.build.directory"), plugIn + ".ejp").toPath(), new File(ejps, plugIn + ".ejp").toPath());
		}
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		// the windows keep their last state in the user's preferences: start from none
		System.setProperty("java.util.prefs.userRoot", new File(ejps.getParentFile(), "userprefs").getPath());
		return Host.start(files);
	}

	/** Makes the images (path under root/photos) and starts the host on them with the plug-in. */
	public static EJPManagerApplet start(File root, String plugIn, String... images) throws Exception {
		return start(images(new File(root, "photos"), images), new File(root, "ejp"), plugIn);
	}

	/** Makes the images (paths under dir). */
	public static File images(File dir, String... paths) throws Exception {
		for (String path : paths) {
			File image = new File(dir, path);
			image.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", image);
		}
		return dir;
	}

	/** Writes the files (paths under dir), each holding its path. */
	public static File files(File dir, String... paths) throws Exception {
		for (String path : paths) {
			File file = new File(dir, path);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), path.getBytes());
		}
		return dir;
	}

	public static Model.Record record(String name) {
		for (Model.Record r : Model.front.catalog.records) {
			if (name.equals(r.toString())) {
				return r;
			}
		}
		throw new AssertionError("no record " + name);
	}

	public static Model.Record category(String name) {
		for (Model.Record c : Model.front.catalog.categories) {
			if (name.equals(c.toString())) {
				return c;
			}
		}
		throw new AssertionError("no category " + name);
	}

	/** The record names of the front window's collection, in order. */
	public static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Model.Record r : Model.front.records) {
			names.add(r.toString());
		}
		return names;
	}

	/** Selects the records as the user does in the host's window. */
	public static void select(String... names) {
		Model.front.selection.clear();
		for (String name : names) {
			Model.front.selection.add(record(name));
		}
		Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(Model.front.id), CollectionWindow.PANE_ID_MAIN_RECORD_VIEW);
	}

	/** Selects the categories in the host's categories pane. */
	public static void selectCategories(Model.Record... categories) {
		Model.front.categorySelection.clear();
		for (Model.Record c : categories) {
			Model.front.categorySelection.add(c);
		}
		Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(Model.front.id), CollectionWindow.PANE_ID_CATEGORIES);
	}

	/** Chooses the menu item as the user does, on a thread of its own since dialogs block. */
	public static Thread choose(int id) {
		return choose(Model.findMenu(id, false));
	}

	/** Chooses the item (of a menu the plug-ins changed) as the user does, on a thread of its own. */
	public static Thread choose(final Model.Menu item) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Host.choose(item, 0);
			}
		});
		t.start();
		return t;
	}

	/** Chooses the item of a context menu that the host built (Host.contextMenu) as the user does. */
	public static Thread choose(MenuItem item) {
		return choose((Model.Menu) Handles.of(item));
	}

	/**
	 * Opens the preferences dialog as the user does: from the Edit menu, or (a jump target given)
	 * with the preferences plug-in's scripting command 1.
	 */
	public static Window preferences(String... jump) throws Throwable {
		if (jump.length == 0) {
			choose(58);
		} else {
			JPack command = JPack.newRecordPack(), target = JPack.newListPack();
			command.putInt(JPack.buildKey("Comd"), 1);
			for (String step : jump) {
				target.putStringAt(step);
			}
			command.putPackage(JPack.buildKey("Parm"), target);
			EJPManager.callEJP("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP", command.getXML());
		}
		return window("c6.prefs.ui.Preferences");
	}

	/** Waits up to 20 s for the job's end. */
	public static void join(Thread job) throws Exception {
		job.join(20000);
		if (job.isAlive()) {
			throw new AssertionError("the job still runs");
		}
	}

	/** Waits up to 20 s for the condition. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call().booleanValue(); i++) {
			Thread.sleep(50);
		}
		if (!condition.call().booleanValue()) {
			throw new AssertionError("timed out");
		}
	}

	/** The showing window whose class name ends so (plug-in classes have their own loader). */
	public static Window window(final String className) throws Exception {
		final Window[] found = new Window[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w.getClass().getName().endsWith(className)) {
						found[0] = w;
					}
				}
				return Boolean.valueOf(found[0] != null);
			}
		});
		return found[0];
	}

	/** The showing dialog with this title. */
	public static Window dialog(final String title) throws Exception {
		final Window[] found = new Window[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
						found[0] = w;
					}
				}
				return Boolean.valueOf(found[0] != null);
			}
		});
		return found[0];
	}

	/** The showing components of the type in the container. */
	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> all = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && c.isShowing()) {
				all.add(type.cast(c));
			}
			if (c instanceof Container) {
				all.addAll(all((Container) c, type));
			}
		}
		return all;
	}

	/** The first component of the type in the container, shown or not (a button: with this text), or null. */
	public static <T> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The components of the given type in the showing windows, once there is one. */
	public static <T> List<T> find(final Class<T> type) throws Exception {
		final List<T> found = new ArrayList<T>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				found.clear();
				for (Window w : Window.getWindows()) {
					if (w.isShowing()) {
						if (type.isInstance(w)) {
							found.add(type.cast(w));
						}
						found.addAll(all(w, type));
					}
				}
				return Boolean.valueOf(!found.isEmpty());
			}
		});
		return found;
	}

	/** The showing question or message of an option pane. */
	public static Window optionPane() throws Exception {
		return SwingUtilities.getWindowAncestor(find(JOptionPane.class).get(0));
	}

	/** Answers the showing file chooser with the file. */
	public static void chooseFile(final File file) throws Exception {
		final JFileChooser chooser = find(JFileChooser.class).get(0);
		onEDT(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** The row of the table whose first column shows the text, or -1. */
	public static int row(JTable table, String first) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (first.equals(table.getValueAt(r, 0))) {
				return r;
			}
		}
		return -1;
	}

	/** Selects the entry of the container's first showing list whose value, or the text it is shown with, holds the text. */
	public static void pick(Container container, final String text) throws Exception {
		final JList list = all(container, JList.class).get(0);
		onEDT(new Runnable() {
			public void run() {
				for (int i = list.getModel().getSize() - 1; i >= 0; i--) {
					Object entry = list.getModel().getElementAt(i);
					Component shown = list.getCellRenderer().getListCellRendererComponent(list, entry, i, false, false);
					if ((entry + " " + (shown instanceof JLabel ? ((JLabel) shown).getText() : "")).contains(text)) {
						list.setSelectedIndex(i);
					}
				}
			}
		});
	}

	/**
	 * In the open preferences, copies the Standard metadata template to a shared one of the name and
	 * adds an entry that fills the field (the start of its entry in the field list) with the value.
	 */
	public static void copyStandardTemplate(final Window preferences, final String name, String field, Object value) throws Exception {
		pick(preferences, "Metadata templates");
		click(preferences, "Copy");
		Window named = dialog("Name of the set");
		type(all(named, JTextField.class).get(0), name);
		click(named, "Share the set with other users");
		close(named, "OK");
		final JComboBox sets = all(preferences, JComboBox.class).get(0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(name.equals(sets.getSelectedItem()));
			}
		});
		click(preferences, "Add");
		Window add = dialog("Add fields to the template");
		final JTabbedPane tabs = all(add, JTabbedPane.class).get(0);
		onEDT(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(1);
			}
		});
		pick(add, field);
		// OK is enabled once the dialog has seen the selection
		close(add, "OK");
		// the entry shows in the template's table (the panel may build it anew)
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(all(preferences, JTable.class).get(0).getRowCount() == 1);
			}
		});
		final JTable entries = all(preferences, JTable.class).get(0);
		final Object filled = value;
		onEDT(new Runnable() {
			public void run() {
				entries.setValueAt(Boolean.TRUE, 0, 0);
				entries.setValueAt(filled, 0, 2);
			}
		});
	}

	/** Clicks (or ticks) the showing button with this text once it is enabled. */
	public static void click(String text) throws Exception {
		click(null, text);
	}

	/** Clicks (or ticks) the showing button of the window (null: of any window) with this text once it is enabled. */
	public static void click(final Container in, final String text) throws Exception {
		final AbstractButton[] button = new AbstractButton[1];
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (AbstractButton b : in != null ? all(in, AbstractButton.class) : find(AbstractButton.class)) {
					if (text.equals(b.getText()) && b.isEnabled()) {
						button[0] = b;
					}
				}
				return Boolean.valueOf(button[0] != null);
			}
		});
		onEDT(new Runnable() {
			public void run() {
				button[0].doClick();
			}
		});
	}

	/** Clicks the window's button that closes it, and waits until it has closed and its owner is done. */
	public static void close(final Window window, String text) throws Exception {
		click(window, text);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(!window.isShowing());
			}
		});
		onEDT(new Runnable() {
			public void run() {
			}
		});
	}

	/** Sets a field's text on the event thread, as typing would. */
	public static void type(final JTextComponent field, final String text) throws Exception {
		onEDT(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** Runs the change on the event dispatch thread, as the user's input would; a modal dialog it opens doesn't block. */
	public static void onEDT(Runnable change) throws Exception {
		SwingUtilities.invokeLater(change);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
}
