package com.norridex.cumulus.c6.prefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.norridex.cumulus.common.printprocessor.PercentSignsPlaceHolderProvider;
import com.norridex.cumulus.ejp.PlugInJobs;

/**
 * Printing from the host's menus with the runtime's Standard print set: the selection (2021) saved
 * as a PDF file from the print dialog holds the selected records' names and no others; the preview
 * of all records (2024) opens. A header's own placeholders are "%" and a word: a lone "%" is
 * none, and punctuation after one is not part of it.
 */
public class PrintFromHostTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theSelectionIsSavedAsPDFAndAllArePreviewed() throws Throwable {
		PlugInJobs.start(PlugInJobs.files(folder.newFolder("files"), "alpha.txt", "beta.txt", "gamma.txt"), folder.newFolder("ejp"), "Preferences");
		PlugInJobs.select("alpha.txt", "beta.txt");

		PlugInJobs.choose(2021);
		Window chooser = PlugInJobs.dialog("Print");
		PlugInJobs.click(chooser, "Save as a PDF file");
		PlugInJobs.close(chooser, "OK");
		final File pdf = new File(folder.getRoot(), "selection.pdf");
		PlugInJobs.dialog("Save");
		PlugInJobs.chooseFile(pdf);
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

		PlugInJobs.choose(2024);
		PlugInJobs.close(PlugInJobs.dialog("Preview"), "OK");
		Window preview = PlugInJobs.dialog("Preview - Standard");
		PlugInJobs.close(preview, "OK");
	}

	@Test
	public void aHeadersPlaceholdersAreWords() {
		assertEquals(new HashSet<String>(Arrays.asList("%client", "%gr\u00f6\u00dfe")),
				new PercentSignsPlaceHolderProvider().getPlaceHolders("50 % for %client, see %client. %gr\u00f6\u00dfe"));
	}
}
