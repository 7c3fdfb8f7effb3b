package com.norridex.cumulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ejp.EJPManagerApplet;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.ui.Application;

import standin.Host;
import standin.Model;

/** The Java side of the core classes, over the stand-in runtime. */
public class CoreApiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void versionNumbersPutEachPartInItsOwnByteAndCompareInOrder() {
		assertEquals("8.1", Cumulus.getVersion());
		assertEquals(0x08010000, Cumulus.getVersionNumber());
		assertEquals(Cumulus.VERSION_NUMBER_8_1, Cumulus.getVersionNumber());
		assertEquals(0x07050300, Cumulus.VERSION_NUMBER_7_5_3);
		int[] ordered = { Cumulus.VERSION_NUMBER_7_5, Cumulus.VERSION_NUMBER_7_5_3, Cumulus.VERSION_NUMBER_7_5_4, Cumulus.VERSION_NUMBER_7_6,
				Cumulus.VERSION_NUMBER_8_0, Cumulus.VERSION_NUMBER_8_0_1, Cumulus.VERSION_NUMBER_8_0_2, Cumulus.VERSION_NUMBER_8_1 };
		for (int i = 1; i < ordered.length; i++) {
			assertTrue(ordered[i - 1] < ordered[i]);
		}
	}

	@Test
	public void collectionPairsIdsAndSortFieldsAndItemKeepsEmptyDatesEmpty() throws Exception {
		File files = folder.newFolder("files");
		Files.write(new File(files, "a").toPath(), new byte[1]);
		Files.write(new File(files, "b").toPath(), new byte[3]);
		Files.write(new File(files, "c").toPath(), new byte[3]);
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, folder.newFolder("ejp").getPath());
		EJPManagerApplet applet = Host.start(files);
		MultiItemCollection collection = Application.getInstance().getCurrentCollectionWindow().getMainRecordPane().getMultiItemCollection();
		int catalog = Model.catalogs.get(0).id;

		assertEquals(Arrays.asList(new ItemIdentifier(catalog, 2), new ItemIdentifier(catalog, 3)), collection.getItemIDs(1, 5));

		collection.setMultiSorting(Arrays.asList(new SortFieldDescriptor(GUID.UID_REC_ASSET_DATA_SIZE, SortDirection.DESCENDING),
				new SortFieldDescriptor(GUID.UID_REC_RECORD_NAME, SortDirection.ASCENDING)));
		List<SortFieldDescriptor> sorting = collection.getMultiSorting();
		assertEquals(2, sorting.size());
		assertEquals(GUID.UID_REC_ASSET_DATA_SIZE, sorting.get(0).getFieldUID());
		assertEquals(SortDirection.DESCENDING, sorting.get(0).getSortDirection());
		assertEquals(GUID.UID_REC_RECORD_NAME, sorting.get(1).getFieldUID());
		assertEquals(SortDirection.ASCENDING, sorting.get(1).getSortDirection());
		assertEquals(new ItemIdentifier(catalog, 2), collection.getItemIDs(0, 3).get(0));
		assertEquals(new ItemIdentifier(catalog, 1), collection.getItemIDs(0, 3).get(2));

		// a date-only value is stored as its core int; an empty one clears the field
		Item item = collection.getItemByID(catalog, 1);
		GUID field = new GUID();
		item.setDateOnlyValue(field, new DateOnlyFieldValue(20240229));
		assertEquals(20240229, item.getIntValue(field));
		assertEquals(new DateOnlyFieldValue(20240229), item.getDateOnlyValue(field));
		item.setDateOnlyValue(field, new DateOnlyFieldValue());
		assertFalse(item.hasValue(field));
		assertFalse(item.getDateOnlyValue(field).hasValue());
		applet.stop();
	}
}
