package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.utils.JPack;

import standin.Model;

public class RecordTemplateFillerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A shared template that appends the text to the record name (fill mode 1). */
	private static JPack template(String name, String text) {
		JPack entry = JPack.newRecordPack();
		entry.putString(JPack.buildKey("GUID"), Model.NAME.toString());
		entry.putInt(JPack.buildKey("FTyp"), 0);
		entry.putInt(JPack.buildKey("FilF"), 1);
		entry.putInt(JPack.buildKey("FilM"), 1);
		entry.putString(JPack.buildKey("Valu"), text);
		JPack entries = JPack.newListPack();
		entries.putPackageAt(entry);
		JPack template = JPack.newRecordPack();
		template.putString(JPack.buildKey("SNam"), name);
		template.putPackage(JPack.buildKey("Enty"), entries);
		return template;
	}

	@Test
	public void appliesTheChosenTemplateToTheSelectedRecords() throws Throwable {
		File files = folder.newFolder("files");
		for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
			new File(files, name).createNewFile();
		}
		JPack templates = JPack.newListPack(), server = JPack.newRecordPack();
		templates.putPackageAt(template("Checked", " (checked)"));
		templates.putPackageAt(template("Approved", " (approved)"));
		server.putPackage(JPack.buildKey("MDTL"), templates);
		Model.preferences.put("/SSET", server.getData());
		PlugInHost.start(files, folder.newFolder("ejp"), "RecordTemplateFiller");
		try {
			Model.front.selection.add(Model.front.records.get(0));
			Model.front.selection.add(Model.front.records.get(2));
			Thread job = PlugInHost.choose(2002);
			Window chooser = PlugInHost.dialog("Select template dialog");
			// the preferences are asked to open at the templates (no preferences plug-in here), the list is read again
			final List<String> logged = new ArrayList<String>();
			Logger.getRootLogger().addAppender(new AppenderSkeleton() {
				protected void append(LoggingEvent event) {
					logged.add(event.getRenderedMessage());
				}

				public void close() {
				}

				public boolean requiresLayout() {
					return false;
				}
			});
			PlugInHost.click(chooser, "Customize");
			assertTrue(logged.contains("EJP id com.norridex.cumulus.c6.prefs.ui.PreferencesEJP not found"));
			// the templates come sorted by name; the second is chosen
			for (final Component c : PlugInHost.components(chooser)) {
				if (c instanceof JList) {
					assertEquals(2, ((JList) c).getModel().getSize());
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							((JList) c).setSelectedIndex(1);
						}
					});
				}
			}
			PlugInHost.click(chooser, "OK");
			PlugInHost.join(job);
			PlugInHost.await(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return Boolean.valueOf(PlugInHost.names().equals(Arrays.asList("a.txt (checked)", "b.txt", "c.txt (checked)")));
				}
			});
		} finally {
			EJPManager.shutdown();
		}
	}
}
