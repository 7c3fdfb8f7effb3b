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
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.NativeModuleNatives;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.ui.Application;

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
}
