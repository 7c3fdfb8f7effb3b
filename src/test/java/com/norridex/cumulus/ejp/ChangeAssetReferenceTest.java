/*
 * Tests a plug-in that rewrites the file reference stored in catalog records. The first test
 * builds the plug-in's settings store through the plug-in's own class loader and calls its
 * generateAssetReference rule by reflection under several server and folder modes. The other two
 * drive the plug-in through the host's menus and wizard with PlugInJobs helpers. They then check
 * the records' asset fields and categories, or that the Enter key ends the job. Each test starts
 * the runtime on its temporary folder first, because utils() and the store can only be reached
 * once the plug-in is loaded.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.KeyStroke;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;

import standin.Handles;
import standin.Host;
import standin.Model;

public class ChangeAssetReferenceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Settings object of the plug-in's nested SettingsPanel$Store class, created by the first test
	 * before any rebuild call; rebuild needs it set.
	 */
	private Object store;

	/** The path the plug-in's rule builds for the reference's display string under the store's settings. */
	private String rebuild(String displayString, boolean[] unixPath) {
		// The display string is the only input that changes between calls; every other setting
		// stays on the store from the earlier calls, so each assertion depends on the settings
		// made before it.
		Handles.call(store, "setDisplayString", displayString);
		// unixPath is an out-parameter: it stays false for a colon-separated result and turns true
		// when the result is a path of this machine; callers pass null where they don't check it.
		return (String) Handles.call(utils(), "generateAssetReference", store, unixPath);
	}

	private Class<?> utils() {
		try {
			// The class lives in the plug-in's jar, so it must come from the plug-in's loader; the
			// wrapper is found by name only after the runtime has started.
			ClassLoader plugIn = EJPManager.getInstance().getEJPWrapperByName("Change Asset ReferenceInfo").getEJP().getClass().getClassLoader();
			return plugIn.loadClass("com.norridex.cumulus.ejp.ChangeAssetReference.utils.Utils");
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into a test failure, so callers need no throws clause
			// for it.
			throw new AssertionError(e);
		}
	}

	@Test
	public void rebuildsThePathsOfAMacReferenceByFolderMode() throws Exception {
		// Starts the runtime with one file so that the plug-in and its classes are loaded before
		// the store is created.
		PlugInJobs.start(folder.getRoot(), "ChangeAssetReference", "x.jpg");
		store = utils().getClassLoader().loadClass("com.norridex.cumulus.ejp.ChangeAssetReference.panels.SettingsPanel$Store").newInstance();
		// server: new server and volume, the folders kept
		Handles.call(store, "setUseNewServer", Boolean.TRUE);
		Handles.call(store, "setNewServer", "srv");
		Handles.call(store, "setUseNewVolume", Boolean.TRUE);
		Handles.call(store, "setNewVolume", "vol");
		boolean[] unixPath = {false};
		// Worked example: the volume "HD" is replaced by "srv:vol" and the folders dir:sub and the
		// file name follow unchanged.
		assertEquals("srv:vol:dir:sub:f.jpg", rebuild("HD:dir:sub:f.jpg", unixPath));
		assertArrayEquals(new boolean[] {false}, unixPath);
		// local: a parent added, a parent changed (the volume dropped: the display string loses two characters)
		Handles.call(store, "setServerMode", Integer.valueOf(1));
		Handles.call(store, "setFolderMode", Integer.valueOf(2));
		Handles.call(store, "setAddParent", "new");
		// Folder mode 2 puts the added parent "new" in front of the first folder, giving
		// ":new:dir:sub:f.jpg".
		assertEquals(":new:dir:sub:f.jpg", rebuild("HD:dir:sub:f.jpg", null));
		Handles.call(store, "setFolderMode", Integer.valueOf(3));
		Handles.call(store, "setChangeParentSource", "dir");
		Handles.call(store, "setChangeParentTarget", "other");
		// Folder mode 3 replaces only the folder named "dir" with "other"; sub and the file name
		// stay.
		assertEquals(":other:sub:f.jpg", rebuild("HD:dir:sub:f.jpg", null));
		// one new folder for all: a path of this machine
		Handles.call(store, "setFolderMode", Integer.valueOf(4));
		Handles.call(store, "setNewParent", new File("/data/all"));
		// Folder mode 4 keeps only the file name, joined with "/" to the absolute path of the
		// chosen folder, and sets the flag to true.
		assertEquals(new File("/data/all").getAbsolutePath() + "/f.jpg", rebuild("HD:dir:sub:f.jpg", unixPath));
		assertArrayEquals(new boolean[] {true}, unixPath);
	}

	@Test
	public void pointsTheSelectedRecordsAtTheirFilesInANewFolderAndTagsTheOthers() throws Exception {
		// Three files in two folders, a and b; only x and y are then copied into "moved", so z has
		// no file there.
		Host.open(PlugInJobs.start(folder.getRoot(), "ChangeAssetReference", "a/x.jpg", "a/y.jpg", "b/z.jpg"));
		final File moved = folder.newFolder("moved");
		for (String name : new String[] {"x.jpg", "y.jpg"}) {
			Files.copy(new File(folder.getRoot(), "photos/a/" + name).toPath(), new File(moved, name).toPath());
		}
		PlugInJobs.select("x.jpg", "y.jpg", "z.jpg");
		// Item 2006 opens the wizard whose "Put all in one folder" option is clicked next.
		PlugInJobs.choose(2006);
		PlugInJobs.click("Put all in one folder");
		final FileChooser newFolder = PlugInJobs.find(FileChooser.class).get(0);
		// The chooser is a Swing component, so its file is set on the event dispatch thread.
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				newFolder.setFile(moved);
			}
		});
		PlugInJobs.click("Start");
		PlugInJobs.click("Close");
		assertEquals(new File(moved, "x.jpg").getPath(), PlugInJobs.record("x.jpg").fields.get(Model.ASSET));
		assertEquals(new File(moved, "y.jpg").getPath(), PlugInJobs.record("y.jpg").fields.get(Model.ASSET));
		// z.jpg is not in the new folder: kept, and put in a new category below "Skipped assets"
		assertTrue(((String) PlugInJobs.record("z.jpg").fields.get(Model.ASSET)).endsWith("photos/b/z.jpg"));
		Model.Record skipped = PlugInJobs.category("Skipped assets");
		// Keeps the last category whose parent is "Skipped assets"; if there is none, run stays
		// null and the assertion below fails with an exception.
		Model.Record run = null;
		for (Model.Record c : Model.front.catalog.categories) {
			run = Model.front.catalog.parent(c) == skipped ? c : run;
		}
		// z keeps its old category b and gains the new one, in that order, compared as the list's
		// string form.
		assertEquals("[" + PlugInJobs.category("b").id + ", " + run.id + "]", PlugInJobs.record("z.jpg").fields.get(Model.CATEGORIES).toString());
		// the host window's categories pane shows it
		final Model.Record shown = run;
		// Waits on the condition, since the host frame's category list shows the new category only
		// after the job.
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Boolean.valueOf(((DefaultListModel<?>) PlugInJobs.all(PlugInJobs.window("JFrame"), JList.class).get(0).getModel()).contains(shown));
			}
		});

		// the single-file variant: the chosen file
		PlugInJobs.select("z.jpg");
		// Item 2020 asks for one file; the answer moved/x.jpg becomes z's asset, and its asset
		// name follows the new file.
		PlugInJobs.choose(2020);
		PlugInJobs.chooseFile(new File(moved, "x.jpg"));
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(new File(moved, "x.jpg").getPath().equals(PlugInJobs.record("z.jpg").fields.get(Model.ASSET)));
			}
		});
		assertEquals("x.jpg", PlugInJobs.record("z.jpg").fields.get(Model.ASSET_NAME));
	}

	@Test
	public void enterRunsTheCloseOfTheLastPage() throws Exception {
		Host.open(PlugInJobs.start(folder.getRoot(), "ChangeAssetReference", "x.jpg"));
		PlugInJobs.select("x.jpg");
		// The job thread is kept so the test can join it at the end; the test only completes if
		// the Enter action ends the job.
		Thread job = PlugInJobs.choose(2006);
		PlugInJobs.click("Put all in one folder");
		final FileChooser newFolder = PlugInJobs.find(FileChooser.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				newFolder.setFile(folder.getRoot());
			}
		});
		PlugInJobs.click("Start");
		final JDialog wizard = (JDialog) PlugInJobs.window("WizardDialog");
		// Waits until Close is enabled, that is until the wizard's last page is reached, so that
		// Enter runs Close and not another page's action.
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				JButton close = PlugInJobs.find(wizard, JButton.class, "Close");
				return Boolean.valueOf(close != null && close.isEnabled());
			}
		});
		// the Enter key's binding, as the key runs it
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				JLayeredPane pane = wizard.getLayeredPane();
				// Reads the action bound to Enter in the layered pane's focused-window map and
				// runs it directly, as Swing does for the key, without needing keyboard focus.
				Object enter = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
				pane.getActionMap().get(enter).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		PlugInJobs.join(job);
	}
}
