package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.c6.prefs.ui.CatalogSettingsTest.waitFor;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.find;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.onEDT;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.press;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.norridex.cumulus.ejp.EJPManager;

import standin.Host;
import standin.Model;

/**
 * Printing from the host's menus with the runtime's Standard print set: the selection (2021) saved
 * as a PDF file from the print dialog holds the selected records' names and no others; the preview
 * of all records (2024) opens.
 */
public class PrintFromHostTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theSelectionIsSavedAsPDFAndAllArePreviewed() throws Throwable {
		File ejps = folder.newFolder("ejp"), files = folder.newFolder("files");
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		for (String name : new String[] {"alpha.txt", "beta.txt", "gamma.txt"}) {
			Files.write(new File(files, name).toPath(), name.getBytes());
		}
		Host.start(files);
		Model.front.selection.add(Model.front.records.get(0));
		Model.front.selection.add(Model.front.records.get(1));

		choose(2021);
		Window chooser = waitFor("Print");
		final AbstractButton toPDF = find(chooser, AbstractButton.class, "Save as a PDF file");
		onEDT(new Runnable() { public void run() { toPDF.doClick(); } });
		press(chooser, "OK");
		final File pdf = new File(folder.getRoot(), "selection.pdf");
		final JFileChooser save = find(waitFor("Save"), JFileChooser.class, null);
		onEDT(new Runnable() {
			public void run() {
				save.setSelectedFile(pdf);
				save.approveSelection();
			}
		});
		String text = null;
		for (int i = 0; i < 300 && text == null; i++) {
			Thread.sleep(100);
			try {
				text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
			} catch (Exception notYetWritten) {
			}
		}
		assertTrue(text, text.contains("alpha.txt") && text.contains("beta.txt"));
		assertFalse(text, text.contains("gamma.txt"));

		choose(2024);
		press(waitFor("Preview"), "OK");
		Window preview = waitFor("Preview - Standard");
		press(preview, "OK");
		assertFalse(preview.isShowing());
	}

	/** the item's handler opens modal dialogs, so it is chosen off the test's thread */
	private static void choose(final int item) {
		new Thread() {
			public void run() {
				Host.choose(Model.findMenu(item, false), 0);
			}
		}.start();
	}
}
