package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Model;

public class PowerPointTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void countsTheSelectedRecordsAndAnswersTheTest() throws Throwable {
		File files = folder.newFolder("files");
		for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
			new File(files, name).createNewFile();
		}
		PlugInHost.start(files, folder.newFolder("ejp"), "PowerPoint");
		try {
			String id = "com.norridex.cumulus.ejp.PowerPointEJP.PowerPointEJP";
			Model.front.selection.add(Model.front.records.get(0));
			Model.front.selection.add(Model.front.records.get(2));
			assertEquals("2", EJPManager.callEJP(id, "ctSR"));
			assertEquals("2", EJPManager.callEJP(id, "CTSR 1"));
			assertEquals("Test OK.", EJPManager.callEJP(id, "test"));
			PlugInHost.click(PlugInHost.dialog("Message"), "OK");
			// an unknown command answers nothing
			assertEquals("", EJPManager.callEJP(id, "none"));
		} finally {
			EJPManager.shutdown();
		}
	}
}
