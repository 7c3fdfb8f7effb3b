package com.norridex.cumulus.ejp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.norridex.cumulus.modules.NativeModuleNatives;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.MenuItem;

import standin.Handles;
import standin.Host;
import standin.Model;

/**
 * What the tests of the plug-in jobs share: the host's start on a folder of files with some
 * plug-ins from target/ejp, its menu items, and the dialogs the jobs open.
 */
class PlugInHost {
	/** the menu items of the host's Tools menu that the plug-ins of parts 005-014 take over */
	static final int[] TOOLS = {2002, 2010, 2016, 2017, 2028, 2029, 2030, 2041};

	/** Opens a catalog of the folder's files in a window, then loads and initialises the plug-ins. */
	static void start(File folder, File ejps, String... names) throws Throwable {
		Model.catalogs.clear();
		Model.windows.clear();
		Model.menus.clear();
		Model.Menu tools = new Model.Menu(2, "Tools", true);
		for (int id : TOOLS) {
			tools.items.add(new Model.Menu(id, "item " + id, false));
		}
		Model.menus.add(tools);
		Model.Menu edit = new Model.Menu(3, "Edit", true);
		edit.items.add(new Model.Menu(54, "Select All", false));
		edit.items.add(new Model.Menu(55, "Deselect All", false));
		edit.items.add(new Model.Menu(56, "Copy", false));
		Model.menus.add(edit);
		Model.openWindow(Model.catalogOf(folder));
		// as the host: the runtime's preferences, its modules and Standard sets
		Model.initPreferences();
		if (Model.modules.isEmpty()) {
			Model.modules.add(new Model.Module(NativeModuleNatives.APPLICATION, 128));
		}
		Host.assetModules();
		Host.standardSets();
		ejps.mkdirs();
		for (String name : names) {
			Files.copy(new File(System.getProperty("ejp.build.directory"), name + ".ejp").toPath(), new File(ejps, name + ".ejp").toPath());
		}
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		// the client makes its application object before it starts the plug-in manager
		Handles.call(Application.class, "initialize", Integer.valueOf(1));
		EJPManager.startup();
	}

	/** Chooses the menu item as the user does, on a thread of its own since dialogs block. */
	static Thread choose(int id) {
		return choose(Application.getInstance().getMenuBar().findMenuItem(id));
	}

	/** Chooses the item (of a menu or a context menu) as the user does, on a thread of its own. */
	static Thread choose(final MenuItem item) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Handles.call(item, "fireHandleAction", Integer.valueOf(0));
			}
		});
		t.start();
		return t;
	}

	/** Chooses the menu item and waits until the collection holds the records of these names. */
	static void run(int id, final List<String> expected) throws Exception {
		join(choose(id));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(names().equals(expected));
			}
		});
	}

	/** Waits up to 10 s for the condition. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call().booleanValue(); i++) {
			Thread.sleep(50);
		}
		if (!condition.call().booleanValue()) {
			throw new AssertionError("timed out");
		}
	}

	/** The showing window whose class name ends so. */
	static Window window(final String className) throws Exception {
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
	static Window dialog(final String title) throws Exception {
		final Window[] found = new Window[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle())) {
						found[0] = w;
					}
				}
				return Boolean.valueOf(found[0] != null);
			}
		});
		return found[0];
	}

	/** Waits up to 10 s for the job's end. */
	static void join(Thread job) throws Exception {
		job.join(10000);
		if (job.isAlive()) {
			throw new AssertionError("the job still runs");
		}
	}

	/** Clicks (or ticks) the button of the window with this text. */
	static void click(Window window, String text) throws Exception {
		for (final Component c : components(window)) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						((AbstractButton) c).doClick();
					}
				});
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static List<Component> components(Container container) {
		List<Component> all = new ArrayList<Component>();
		for (Component c : container.getComponents()) {
			all.add(c);
			if (c instanceof Container) {
				all.addAll(components((Container) c));
			}
		}
		return all;
	}

	/** The record names of the front window's collection, in order. */
	static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Model.Record r : Model.front.records) {
			names.add(r.toString());
		}
		return names;
	}
}
