package com.norridex.cumulus.ejp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;

import standin.Handles;
import standin.Host;
import standin.Model;

/**
 * What the tests of the part-014 plug-in jobs share: the host started on a folder of images with
 * one plug-in from target/ejp, the record and category selections, and the windows the jobs open.
 */
class PlugInJobs {
	/** Makes the images (path: colour) under root/photos and starts the host on them with the plug-in. */
	static void start(File root, String plugIn, String... images) throws Exception {
		File photos = new File(root, "photos"), ejps = new File(root, "ejp");
		for (String path : images) {
			File image = new File(photos, path);
			image.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", image);
		}
		ejps.mkdirs();
		File built = new File(System.getProperty("ejp.build.directory"));
		Files.copy(new File(built, plugIn + ".ejp").toPath(), new File(ejps, plugIn + ".ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		Host.start(photos);
	}

	static Model.Record record(String name) {
		for (Model.Record r : Model.front.catalog.records) {
			if (name.equals(r.toString())) {
				return r;
			}
		}
		throw new AssertionError("no record " + name);
	}

	static Model.Record category(String name) {
		for (Model.Record c : Model.front.catalog.categories) {
			if (name.equals(c.toString())) {
				return c;
			}
		}
		throw new AssertionError("no category " + name);
	}

	/** Selects the records as the user does in the host's window. */
	static void select(String... names) {
		Model.front.selection.clear();
		for (String name : names) {
			Model.front.selection.add(record(name));
		}
		Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(Model.front.id), CollectionWindow.PANE_ID_MAIN_RECORD_VIEW);
	}

	/** Selects the categories in the host's categories pane. */
	static void selectCategories(Model.Record... categories) {
		Model.front.categorySelection.clear();
		for (Model.Record c : categories) {
			Model.front.categorySelection.add(c);
		}
		Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(Model.front.id), CollectionWindow.PANE_ID_CATEGORIES);
	}

	/** Chooses the menu item as the user does, on a thread of its own since dialogs block. */
	static Thread choose(final int id) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Host.choose(Model.findMenu(id, false), 0);
			}
		});
		t.start();
		return t;
	}

	/** Waits up to 20 s for the condition. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call().booleanValue(); i++) {
			Thread.sleep(50);
		}
		if (!condition.call().booleanValue()) {
			throw new AssertionError("timed out");
		}
	}

	/** The components of the given type in the showing windows, once there is one. */
	static <T> List<T> find(final Class<T> type) throws Exception {
		final List<T> found = new ArrayList<T>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				found.clear();
				for (Window w : Window.getWindows()) {
					if (w.isShowing()) {
						if (type.isInstance(w)) {
							found.add(type.cast(w));
						}
						for (Component c : components(w)) {
							if (type.isInstance(c) && c.isShowing()) {
								found.add(type.cast(c));
							}
						}
					}
				}
				return Boolean.valueOf(!found.isEmpty());
			}
		});
		return found;
	}

	/** Clicks (or ticks) the showing button with this text. */
	static void click(final String text) throws Exception {
		final AbstractButton[] button = new AbstractButton[1];
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (AbstractButton b : find(AbstractButton.class)) {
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

	/** Runs the change on the event dispatch thread, as the user's input would; a modal dialog it opens doesn't block. */
	static void onEDT(Runnable change) throws Exception {
		SwingUtilities.invokeLater(change);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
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
}
