package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CatalogNatives;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.CatalogFieldList;

import standin.Handles;
import standin.Host;
import standin.Model;

public class PrepareCatalogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The menu item the plug-in added to the Tools menu with this label. */
	private static Model.Menu item(String label) {
		for (Model.Menu item : Model.findMenu(2, true).items) {
			if (label.equals(item.label)) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** Presses the wizard's Next (or Start, Close) button once it is enabled. */
	private static void next(Window wizard) throws Exception {
		Field f = wizard.getClass().getDeclaredField("wizardManager");
		f.setAccessible(true);
		final JButton next = (JButton) Handles.call(f.get(wizard), "getNextButton");
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(next.isEnabled());
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				next.doClick();
			}
		});
	}

	private static CatalogFieldList fields() {
		return CatalogNatives.getProperties1(CatalogNatives.wrap(Model.front.catalog)).getCatalogRecordFieldList();
	}

	/** Runs the wizard of the menu item through its steps (the catalogs, the asset handling sets for IPTC and XMP, the changes, the work). */
	private static void runWizard(String label, String title, int steps) throws Exception {
		Thread job = PlugInJobs.choose(item(label));
		Window wizard = PlugInJobs.dialog(title);
		for (int i = 0; i < steps; i++) {
			next(wizard);
		}
		PlugInJobs.join(job);
	}

	/**
	 * The host's EXIF filter's fields that the catalog lacks are added; the IPTC wizard adds only
	 * the IPTC filter's fields and sets the asset handling sets to write metadata.
	 */
	@Test
	public void theWizardsAddTheFilterFieldsTheCatalogLacksAndSetTheSetsToWriteMetadata() throws Throwable {
		File files = folder.newFolder("files");
		new File(files, "a.txt").createNewFile();
		EJPManagerApplet applet = PlugInJobs.start(files, folder.newFolder("ejp"), "PrepareCatalog");
		GUID exposure = new GUID("{3f1c9e20-5b7a-4d2e-8c61-2a9d4e7b1c05}"), scene = new GUID("{4a2e6c10-7d3b-4f19-9e52-1b8c3d6a0f27}"),
				rights = new GUID("{4a2e6c11-7d3b-4f19-9e52-1b8c3d6a0f27}");
		assertTrue("off until a collection window opens", !item("EXIF").enabled);
		Host.open(applet);
		assertTrue(item("EXIF").enabled);
		assertNull(fields().getCatalogField(exposure.toString()));

		runWizard("EXIF", "Prepare EXIF", 3);
		assertEquals("Exposure Time", fields().getCatalogField(exposure.toString()).getName(0));

		runWizard("IPTC", "Prepare IPTC", 4);
		assertEquals("Scene Code", fields().getCatalogField(scene.toString()).getName(0));
		assertNull("not an IPTC field", fields().getCatalogField(rights.toString()));
		assertEquals(1, CumulusSessionNatives.session().getPreferences().getAssetHandlingSet("Standard").getWriteMDToAssets());
	}
}
