package com.norridex.cumulus.ejp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import standin.Host;

/** Starts the host with one plug-in and drives the plug-in's windows as a user would. */
class Gui {
	static EJPManagerApplet start(File folder, String plugIn) throws Exception {
		File ejps = new File(folder, "ejp"), files = new File(folder, "files");
		ejps.mkdirs();
		new File(files, "sub").mkdirs();
		Files.copy(new File(System.getProperty("ejp.build.directory"), plugIn + ".ejp").toPath(), new File(ejps, plugIn + ".ejp").toPath());
		for (String name : new String[] {"a.txt", "b.jpg", "sub/c.jpg"}) {
			Files.write(new File(files, name).toPath(), name.getBytes());
		}
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		// the windows keep their last state in the user's preferences: start from none
		System.setProperty("java.util.prefs.userRoot", new File(folder, "prefs").getPath());
		return Host.start(files);
	}

	/** The showing window of that class (by simple name, plug-in classes have their own loader). */
	static Window window(String simpleName) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w.getClass().getSimpleName().equals(simpleName)) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + simpleName);
	}

	static void waitClosed(Window w) throws InterruptedException {
		for (int i = 0; i < 100 && w.isShowing(); i++) {
			Thread.sleep(100);
		}
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing()) {
				result.add(type.cast(child));
			}
			if (child instanceof Container) {
				result.addAll(all((Container) child, type));
			}
		}
		return result;
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Presses later on the event thread: the button may open a modal dialog. */
	static void press(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Sets a field's text on the event thread, as typing would. */
	static void type(final javax.swing.text.JTextComponent field, final String text) throws Exception {
		edt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** Waits until the event thread has done what was queued before. */
	static void idle() throws Exception {
		Thread.sleep(300);
		edt(new Runnable() {
			public void run() {
			}
		});
	}
}
