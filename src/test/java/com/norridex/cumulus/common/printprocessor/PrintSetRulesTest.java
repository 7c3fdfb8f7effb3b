package com.norridex.cumulus.common.printprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.naming.InvalidNameException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiItemCollectionNatives;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.prefs.PrintSetsList;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

/**
 * The rules the print set panel and the print job rest on: copy, rename, delete and default of
 * shared sets, an exported set imported again under a numbered name, and a print set's PDF
 * holding the records' field values.
 */
public class PrintSetRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PrintSetsList sets() {
		return ((ServerRoot) new PreferencesImpl(CumulusSessionNatives.session()).getPreferences("/")).getServerSettings().getPrintSetsList();
	}

	@Test
	public void setsAreCopiedRenamedDeletedExportedAndImported() throws Exception {
		Model.initPreferences();
		JPack data = JPack.newRecordPack();
		data.putString(JPack.buildKey("SNam"), "Contact sheet");
		PrintSetsList sets = sets();
		sets.importSet(data, SetImportDuplicatesMode.ADD_NUMBER);
		sets.copy("Proof", sets.getPrintSet("Contact sheet"), true, true);
		sets.save();
		sets = sets();
		try {
			sets.copy("Proof", sets.getPrintSet("Contact sheet"), true, true);
			fail("a name the shared sets hold is refused");
		} catch (InvalidNameException expected) {
		}
		sets.rename("Proofs", sets.getPrintSet("Proof"), true, true);
		sets.setAsDefault(sets.getPrintSet("Proofs"));
		sets.save();
		sets = sets();
		assertEquals(Arrays.asList("Contact sheet", "Proofs"), sets.getPrintSetNames());
		assertTrue(sets.getPrintSet("Proofs").isDefault());

		// exported as the set panel writes it into its zip, then imported again
		JPack exported = JPack.newListPack();
		exported.putPackageAt(sets.getPrintSet("Proofs").exportSet());
		JPack read = new JPack(exported.getXML());
		PrintSet imported = sets.importSet(read.getPackageAt(0), SetImportDuplicatesMode.ADD_NUMBER);
		assertEquals("Proofs 1", imported.getName());
		assertTrue("an imported set is not the default", !imported.isDefault());
		assertNull(sets.importSet(read.getPackageAt(0), SetImportDuplicatesMode.SKIP));

		sets.delete(sets.getPrintSet("Contact sheet"));
		sets.save();
		assertEquals(Arrays.asList("Proofs", "Proofs 1"), sets().getPrintSetNames());
	}

	@Test
	public void aPrintSetsPDFHoldsTheRecordsFields() throws Exception {
		File files = folder.newFolder("files");
		Files.write(new File(files, "alpha.txt").toPath(), "a".getBytes());
		Files.write(new File(files, "beta.txt").toPath(), "b".getBytes());
		Model.openWindow(Model.catalogOf(files));
		Model.initPreferences();
		JPack data = JPack.newRecordPack();
		data.putString(JPack.buildKey("SNam"), "Names");
		PrintSetsList sets = sets();
		PrintSet printSet = sets.importSet(data, SetImportDuplicatesMode.ADD_NUMBER);
		printSet.setPrintMode(PrintSet.PRINT_MODE_OPTION_ADVANCED);
		printSet.getPrintSetAdvanced().setFieldToThumbnailAlignment(PrintSetAdvanced.FIELDS_BELOW_THUMBNAIL);
		MultiItemCollection collection = MultiItemCollectionNatives.wrap(Model.front.collection);
		Layout layout = collection.getItemCollection(Model.front.catalog.id).getLayout();
		printSet.getPrintSetAdvanced().getRecordFieldList().insert(layout.getFieldDefinition(GUID.UID_REC_RECORD_NAME), 0);

		File pdf = new File(folder.getRoot(), "names.pdf");
		new PrintProcessor(printSet, collection, null).printToPDF(pdf, new PrintProgress() {
			public void printStarted() {
			}

			public void printFinished() {
			}

			public boolean isCanceled() {
				return false;
			}

			public void printing(int currentPage, int maxPages) {
			}
		}, new PercentSignsPlaceHolderProvider());

		PdfReader reader = new PdfReader(pdf.getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("alpha.txt") && text.contains("beta.txt"));
	}
}
