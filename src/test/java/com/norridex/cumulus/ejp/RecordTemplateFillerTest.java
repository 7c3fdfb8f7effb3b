package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.JPack;

import standin.Host;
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
		JPack templates = JPack.newListPack();
		templates.putPackageAt(template("Checked", " (checked)"));
		templates.putPackageAt(template("Approved", " (approved)"));
		Model.initPreferences();
		JPack root = new JPack(Model.preferences.get("/")), server = root.getPackage(JPack.buildKey("SSET"));
		server.putPackage(JPack.buildKey("MDTL"), templates);
		root.putPackage(JPack.buildKey("SSET"), server);
		Model.preferences.put("/", root.getData());
		PlugInHost.start(files, folder.newFolder("ejp"), "RecordTemplateFiller", "Preferences");
		try {
			Model.front.selection.add(Model.front.records.get(0));
			Model.front.selection.add(Model.front.records.get(2));
			// from the records' context menu
			Thread job = PlugInHost.choose(Host.contextMenu(Model.front, CollectionWindow.PANE_ID_MAIN_RECORD_VIEW).findMenuItem(2002));
			Window chooser = PlugInHost.dialog("Apply Record Template");
			// the preferences open at the templates; the list is read again when they close
			for (final Component c : PlugInHost.components(chooser)) {
				if (c instanceof AbstractButton && "Customize".equals(((AbstractButton) c).getText())) {
					// the preferences show at once, modal: the click returns when they close
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((AbstractButton) c).doClick();
						}
					});
				}
			}
			Window preferences = PlugInHost.window("c6.prefs.ui.Preferences");
			for (Component c : PlugInHost.components(preferences)) {
				if (c instanceof JList) {
					assertTrue(String.valueOf(((JList) c).getSelectedValue()).contains("Metadata templates"));
					break;
				}
			}
			PlugInHost.click(preferences, "Cancel");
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
