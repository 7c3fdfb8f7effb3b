/*
 * Runs the collection, item and metadata import classes against a host started over a temporary
 * folder of files, one host per test, stopped at the end. The collection tests fetch item ids by
 * offset and count, sort on two fields, store and clear a date-only value, and empty the
 * collection through its iterator. The import test expects an exception for a category exported
 * without its parent field.
 */
package com.norridex.cumulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.ejp.EJPManagerApplet;
import com.norridex.cumulus.ejp.PlugInJobs;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.MetadataExchange;

import standin.Model;

/** The Java side of the core classes, over the stand-in runtime. */
public class CoreApiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void collectionPairsIdsAndSortFieldsAndItemKeepsEmptyDatesEmpty() throws Exception {
		// Files of 1, 3 and 3 bytes; going by the expected ids, a, b and c become items 1, 2 and 3
		// of the first catalog.
		File files = folder.newFolder("files");
		Files.write(new File(files, "a").toPath(), new byte[1]);
		Files.write(new File(files, "b").toPath(), new byte[3]);
		Files.write(new File(files, "c").toPath(), new byte[3]);
		EJPManagerApplet applet = PlugInJobs.start(files, folder.newFolder("ejp"));
		MultiItemCollection collection = Application.getInstance().getCurrentCollectionWindow().getMainRecordPane().getMultiItemCollection();
		int catalog = Model.catalogs.get(0).id;

		// Asking for 5 ids from offset 1 returns only the two items that exist after the first.
		assertEquals(Arrays.asList(new ItemIdentifier(catalog, 2), new ItemIdentifier(catalog, 3)), collection.getItemIDs(1, 5));

		// Size descending puts b and c (3 bytes) before a (1 byte), and the name breaks their tie,
		// so b (id 2) is first and a (id 1) third.
		collection.setMultiSorting(Arrays.asList(new SortFieldDescriptor(GUID.UID_REC_ASSET_DATA_SIZE, SortDirection.DESCENDING),
				new SortFieldDescriptor(GUID.UID_REC_RECORD_NAME, SortDirection.ASCENDING)));
		assertEquals(new ItemIdentifier(catalog, 2), collection.getItemIDs(0, 3).get(0));
		assertEquals(new ItemIdentifier(catalog, 1), collection.getItemIDs(0, 3).get(2));

		// a date-only value is stored as its core int; an empty one clears the field
		Item item = collection.getItemByID(catalog, 1);
		// A fresh random GUID, so the field starts without a value.
		GUID field = new GUID();
		item.setDateOnlyValue(field, new DateOnlyFieldValue(20240229));
		// The date-only value's number reads back unchanged as the field's int.
		assertEquals(20240229, item.getIntValue(field));
		assertEquals(new DateOnlyFieldValue(20240229), item.getDateOnlyValue(field));
		// An empty date-only value removes the field's value instead of storing a number, and
		// reading it back gives a value whose hasValue is false.
		item.setDateOnlyValue(field, new DateOnlyFieldValue());
		assertFalse(item.hasValue(field));
		assertFalse(item.getDateOnlyValue(field).hasValue());
		applet.stop();
	}

	@Test
	public void removingThroughTheIteratorRemovesEveryItem() throws Exception {
		File files = folder.newFolder("files");
		for (String name : new String[] { "a", "b", "c" })
			Files.write(new File(files, name).toPath(), new byte[1]);
		EJPManagerApplet applet = PlugInJobs.start(files, folder.newFolder("ejp"));
		MultiItemCollection collection = Application.getInstance().getCurrentCollectionWindow().getMainRecordPane().getMultiItemCollection();
		// Each it.remove() must follow its it.next(); removing every item leaves a count of 0.
		for (Iterator<Item> it = collection.iterator(); it.hasNext();) {
			it.next();
			it.remove();
		}
		assertEquals(0, collection.getItemCount());
		applet.stop();
	}

	@Test
	public void anImportedCategoryThatCannotBeSavedFailsTheImport() throws Exception {
		File files = folder.newFolder("files");
		Files.write(new File(files, "a").toPath(), new byte[1]);
		EJPManagerApplet applet = PlugInJobs.start(files, folder.newFolder("ejp"));
		ItemCollection categories = CatalogNatives.wrap(Model.catalogs.get(0)).getAllCategoriesItemCollection();
		// a category exported without its parent field
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:Export xmlns:ns=\"http://www.norridex.com/ns/Export/1.0\">"
				+ "<ns:Layout tableName=\"Categories\"><ns:Fields/></ns:Layout><ns:Items><ns:Item catalogid=\"1\" id=\"5\"/></ns:Items></ns:Export>").getBytes("UTF-8");
		// fail throws an AssertionError, which the CumulusException catch does not take, so an
		// import that succeeds fails the test.
		try {
			MetadataExchange.importItems(new ByteArrayInputStream(xml), xml.length, null, categories, MetadataExchange.Format.XML, null, null);
			fail("the import reported success");
		} catch (CumulusException expected) {
		}
		applet.stop();
	}
}
