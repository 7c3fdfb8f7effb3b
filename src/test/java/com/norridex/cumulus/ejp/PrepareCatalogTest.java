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
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.NativeModuleNatives;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.JPack;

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
		PlugInHost.await(new Callable<Boolean>() {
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

	@Test
	public void theExifWizardAddsTheFieldsTheCatalogLacks() throws Throwable {
		File files = folder.newFolder("files");
		new File(files, "a.txt").createNewFile();
		Model.modules.add(new Model.Module(NativeModuleNatives.APPLICATION, Module.MODULE_APPLICATION));
		Model.Module exif = new Model.Module(new GUID("{C8581BE6-9CD8-484f-BED1-2D7D94EE3A2F}"), Module.MODULE_FILTER);
		GUID exposure = new GUID("{3f1c9e20-5b7a-4d2e-8c61-2a9d4e7b1c05}"), flash = new GUID("{3f1c9e21-5b7a-4d2e-8c61-2a9d4e7b1c05}");
		new Model.ModuleField(exif, exposure, "Exposure Time", 0, 0);
		new Model.ModuleField(exif, flash, "Flash", 7, 0).enums = new String[] {"Off", "On"};
		// a field the catalog has already stays as it is
		new Model.ModuleField(exif, GUID.UID_REC_WIDTH, "Image Width", 3, 0);
		Model.modules.add(exif);
		PlugInHost.start(files, folder.newFolder("ejp"), "PrepareCatalog");
		try {
			assertTrue("off until a collection window opens", !item("EXIF").enabled);
			Handles.call(Application.getInstance(), "fireCollectionWindowEvent", Integer.valueOf(0), Integer.valueOf(Model.front.id));
			assertTrue(item("EXIF").enabled);
			assertNull(fields().getCatalogField(exposure.toString()));

			Thread job = new Thread(new Runnable() {
				public void run() {
					Host.choose(item("EXIF"), 0);
				}
			});
			job.start();
			Window wizard = PlugInHost.dialog("Prepare EXIF");
			next(wizard); // the catalogs chosen (all): the scan
			next(wizard); // Start: the fields are added
			next(wizard); // Close
			PlugInHost.join(job);

			CatalogField added = fields().getCatalogField(exposure.toString());
			assertEquals("Exposure Time", added.getName(0));
			assertEquals("On", fields().getCatalogField(flash.toString()).getCatalogFieldEnumListValueContainer().getEnumName(2, 0));
			assertEquals("Width", fields().getCatalogField(GUID.UID_REC_WIDTH.toString()).getName(0));
		} finally {
			EJPManager.shutdown();
		}
	}

	/** Runs the wizard of the menu item through its four steps: catalogs, asset handling sets, the changes, the work. */
	private static void runWizard(final String label, String title) throws Exception {
		Thread job = new Thread(new Runnable() {
			public void run() {
				Host.choose(item(label), 0);
			}
		});
		job.start();
		Window wizard = PlugInHost.dialog(title);
		for (int i = 0; i < 4; i++) {
			next(wizard);
		}
		PlugInHost.join(job);
	}

	@Test
	public void theIptcAndXmpWizardsAddTheFieldsAndSetTheAssetHandlingSetsToWriteMetadata() throws Throwable {
		File files = folder.newFolder("files");
		new File(files, "a.txt").createNewFile();
		Model.modules.add(new Model.Module(NativeModuleNatives.APPLICATION, Module.MODULE_APPLICATION));
		Model.Module iptc = new Model.Module(new GUID("{258F9CA0-901B-11d2-8E1D-008048FDADA5}"), Module.MODULE_FILTER);
		Model.Module xmp = new Model.Module(new GUID("{814B7531-E7F0-11d5-B5E2-0050BAEBA6C7}"), Module.MODULE_FILTER);
		GUID scene = new GUID("{4a2e6c10-7d3b-4f19-9e52-1b8c3d6a0f27}"), rights = new GUID("{4a2e6c11-7d3b-4f19-9e52-1b8c3d6a0f27}");
		new Model.ModuleField(iptc, scene, "Scene Code", 0, 0);
		new Model.ModuleField(xmp, rights, "Usage Terms", 0, 0);
		Model.modules.add(iptc);
		Model.modules.add(xmp);
		Model.initPreferences();
		JPack root = new JPack(Model.preferences.get("/")), server = root.getPackage(JPack.buildKey("SSET")), set = JPack.newRecordPack(), sets = JPack.newListPack();
		set.putString(JPack.buildKey("SNam"), "Standard");
		sets.putPackageAt(set);
		server.putPackage(JPack.buildKey("AHST"), sets);
		root.putPackage(JPack.buildKey("SSET"), server);
		Model.preferences.put("/", root.getData());
		PlugInHost.start(files, folder.newFolder("ejp"), "PrepareCatalog");
		try {
			Handles.call(Application.getInstance(), "fireCollectionWindowEvent", Integer.valueOf(0), Integer.valueOf(Model.front.id));
			runWizard("IPTC", "Prepare IPTC");
			assertEquals("Scene Code", fields().getCatalogField(scene.toString()).getName(0));
			assertNull("not an IPTC field", fields().getCatalogField(rights.toString()));
			assertEquals(1, CumulusSessionNatives.session().getPreferences().getAssetHandlingSet("Standard").getWriteMDToAssets());

			runWizard("XMP", "Prepare XMP");
			assertEquals("Usage Terms", fields().getCatalogField(rights.toString()).getName(0));
		} finally {
			EJPManager.shutdown();
		}
	}
}
