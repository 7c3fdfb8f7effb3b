package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Model;

public class BulkEditTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fillsAFieldOfAllSelectedRecords() throws Exception {
		PlugInJobs.start(folder.getRoot(), "BulkEdit", "x.jpg", "y.jpg", "z.jpg");
		PlugInJobs.select("x.jpg", "z.jpg");
		PlugInJobs.choose(2038);
		// the first field of the information window's view set is the record name: click, type
		final JTextComponent name = PlugInJobs.find(JTextComponent.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
				name.setText("Holiday");
			}
		});
		PlugInJobs.click("Save");
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf("Holiday".equals(Model.front.catalog.records.get(2).toString()));
			}
		});
		assertEquals("[Holiday, y.jpg, Holiday]", Model.front.catalog.records.toString());
	}
}
