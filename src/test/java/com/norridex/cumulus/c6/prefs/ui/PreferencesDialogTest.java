package com.norridex.cumulus.c6.prefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.utils.JPack;

import standin.Host;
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
		start();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		Host.choose(Model.findMenu(58, false), 0);
		Window dialog = waitForDialog();
		final JList panels = find(dialog, JList.class, null);
		assertEquals("personal settings, 8 kinds of sets and the catalog settings", 10, panels.getModel().getSize());
		for (int i = panels.getModel().getSize() - 1; i >= 0; i--) {
			final int index = i;
			onEDT(new Runnable() { public void run() { panels.setSelectedIndex(index); } });
		}
		assertTrue(errors.toString(), errors.isEmpty());

		// personal settings, printing tab: print the assets instead of the thumbnails
		final AbstractButton useAssets = find(dialog, AbstractButton.class, "Use assets for thumbnails");
		assertFalse(useAssets.isSelected());
		onEDT(new Runnable() { public void run() { useAssets.doClick(); } });
		press(dialog, "OK");
		assertTrue(new JPack(Model.preferences.get("/")).getXML().contains("HRPr"));

		Host.choose(Model.findMenu(58, false), 0);
		dialog = waitForDialog();
		assertTrue("seen again after reopening", find(dialog, AbstractButton.class, "Use assets for thumbnails").isSelected());
		press(dialog, "Cancel");

		// scripting command 1 opens the dialog at a jump target
		JPack command = JPack.newRecordPack();
		command.putInt(JPack.buildKey("Comd"), 1);
		JPack jump = JPack.newListPack();
		jump.putStringAt("PRINT_SETS");
		command.putPackage(JPack.buildKey("Parm"), jump);
		EJPManager.callEJP("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP", command.getXML());
		dialog = waitForDialog();
		assertEquals("Print sets", String.valueOf(find(dialog, JList.class, null).getSelectedValue()).replaceAll(".*text='([^']*)'.*", "$1"));
		press(dialog, "Cancel");
		assertTrue(errors.toString(), errors.isEmpty());
	}

	private void start() throws Exception {
		File ejps = folder.newFolder("ejp");
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		File files = folder.newFolder("files");
		Files.write(new File(files, "a.txt").toPath(), "hello".getBytes());
		Host.start(files);
	}

	static Window waitForDialog() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w.getClass().getName().endsWith("c6.prefs.ui.Preferences")) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the preferences dialog did not open");
	}

	public static void press(Window dialog, String text) throws Exception {
		final AbstractButton button = find(dialog, AbstractButton.class, text);
		onEDT(new Runnable() { public void run() { button.doClick(); } });
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		// what the owner does once the dialog is closed runs on the event thread too
		onEDT(new Runnable() { public void run() { } });
	}

	public static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** the first component of the type (with the text, if given) */
	public static <T> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
