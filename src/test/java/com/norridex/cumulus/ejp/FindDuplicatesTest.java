/*
 * Tests the duplicate finder on five files whose names, extensions, folders, sizes and
 * modification times are chosen so that each option of the dialog gives a different set of
 * duplicates. Each run refills the collection, answers the dialog through menu item 2016 and waits
 * until the collection holds only the records the job kept.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Model;

public class FindDuplicatesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Size comes from the content length: a.doc and b.txt are 2 bytes, a.txt 1, c.txt 4 and
	 * sub/a.txt 3; the time argument sets the modification time.
	 */
	private File file(String name, String content, long modified) throws Exception {
		File f = new File(folder.getRoot(), "files/" + name);
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(content);
		w.close();
		f.setLastModified(modified);
		return f;
	}

	/** Runs the job with the dialog's choices; the collection then holds what the job kept. */
	private void find(final List<String> expected, String... choices) throws Exception {
		// Refills the collection with every catalog record, so that a run does not start from what
		// the previous run kept.
		Model.front.records.clear();
		Model.front.records.addAll(Model.front.catalog.records);
		Thread job = PlugInJobs.choose(2016);
		Window dialog = PlugInJobs.window("ConfigureFindDuplicates");
		for (String choice : choices) {
			PlugInJobs.click(dialog, choice);
		}
		PlugInJobs.click(dialog, "OK");
		PlugInJobs.join(job);
		// Waits on the collection's names, since the collection may change after the job thread
		// has ended.
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(PlugInJobs.names().equals(expected));
			}
		});
	}

	@Test
	public void keepsOnlyTheDuplicatesByEachCriterion() throws Throwable {
		file("a.doc", "22", 5000000L);
		file("a.txt", "1", 3000000L);
		file("b.txt", "22", 4000000L);
		file("c.txt", "4444", 5000000L);
		file("sub/a.txt", "333", 6000000L);
		PlugInJobs.start(new File(folder.getRoot(), "files"), new File(folder.getRoot(), "ejp"), "FindDuplicates");
		try {
			// Without options only the equal names a.txt and sub/a.txt match.
			find(Arrays.asList("a.txt", "a.txt"));
			// Without the extension, a.doc joins the two a.txt records.
			find(Arrays.asList("a.doc", "a.txt", "a.txt"), "Ignore extension");
			// different folders break the tie
			find(Arrays.<String>asList(), "Ignore different folder paths");
			// a.doc and b.txt are the only pair of equal size, 2 bytes each.
			find(Arrays.asList("a.doc", "b.txt"), "File Data Size");
			// a.doc and c.txt were both given the time 5000000.
			find(Arrays.asList("a.doc", "c.txt"), "Asset Creation Date");
			// After this run the collection is sorted by the creation field.
			assertEquals(Model.CREATED, Model.front.collection.sortField);
		} finally {
			// Shut down in finally so that a failed assertion doesn't leave the runtime running
			// for later tests.
			EJPManager.shutdown();
		}
	}
}
