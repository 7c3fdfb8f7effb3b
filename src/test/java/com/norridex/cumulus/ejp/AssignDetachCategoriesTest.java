/*
 * Runs the AssignDetachCategories plug-in on three images in folders a and b. With category b
 * chosen, command 2004 assigns b to x.jpg and y.jpg, which then hold a and b. Command 2005 then
 * detaches b from y.jpg and z.jpg, leaving y.jpg with a and z.jpg with none, while x.jpg keeps
 * both.
 */
package com.norridex.cumulus.ejp;

import static com.norridex.cumulus.ejp.PlugInJobs.category;
import static com.norridex.cumulus.ejp.PlugInJobs.record;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Model;

public class AssignDetachCategoriesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a polling check that compares a record's CATEGORIES field with the set of the given
	 * categories' IDs; order does not count, and no categories means an empty set is expected.
	 */
	private static Callable<Boolean> categoriesAre(final String record, final Model.Record... categories) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Object ids = record(record).fields.get(Model.CATEGORIES);
				java.util.Set<Integer> wanted = new java.util.HashSet<Integer>();
				for (Model.Record c : categories) {
					wanted.add(Integer.valueOf(c.id));
				}
				return Boolean.valueOf(wanted.equals(ids));
			}
		};
	}

	@Test
	public void assignsTheSelectedCategoriesAndDetachesThem() throws Exception {
		PlugInJobs.start(folder.getRoot(), "AssignDetachCategories", "a/x.jpg", "a/y.jpg", "b/z.jpg");
		Model.Record a = category("a"), b = category("b");

		PlugInJobs.select("x.jpg", "y.jpg");
		PlugInJobs.selectCategories(b);
		// join waits for the command's thread, yet the fields are still polled with await until
		// they match.
		PlugInJobs.choose(2004).join();
		for (String name : Arrays.asList("x.jpg", "y.jpg")) {
			PlugInJobs.await(categoriesAre(name, a, b));
		}

		PlugInJobs.select("y.jpg", "z.jpg");
		PlugInJobs.selectCategories(b);
		PlugInJobs.choose(2005).join();
		PlugInJobs.await(categoriesAre("z.jpg"));
		PlugInJobs.await(categoriesAre("y.jpg", a));
		PlugInJobs.await(categoriesAre("x.jpg", a, b));
	}
}
