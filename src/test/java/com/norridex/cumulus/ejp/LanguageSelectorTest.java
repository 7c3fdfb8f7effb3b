/*
 * Tests the language selector, which writes the chosen language into the client's conf/client.xml.
 * The client folder is found from the plug-in folder app/plugins/ejp. select() runs menu item
 * 2010, picks the language in the dialog's combo box, confirms it and then the message whose title
 * shows the outcome. The tests cover replacing an existing Language element, adding one where it
 * is missing, and the case where no configuration file exists.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.utils.LanguageManager;

public class LanguageSelectorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void select(String localeString) throws Exception {
		// A successful change shows the message titled "Language Changed".
		select(localeString, "Language Changed");
	}

	/** Chooses the language in the selector's dialog and confirms the message with this title. */
	private void select(final String localeString, String title) throws Exception {
		Thread job = PlugInJobs.choose(2010);
		Window dialog = PlugInJobs.window("LanguageSelector$Dialog");
		JButton ok = null;
		// One pass over the dialog's components finds both the combo box and the OK button.
		for (final Component c : PlugInJobs.all(dialog, Component.class)) {
			if (c instanceof JComboBox) {
				// The selection is set on the event dispatch thread, and invokeAndWait returns
				// only after it is made.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						for (LanguageManager.LanguageDescriptor l : LanguageManager.getInstance().getLanguages()) {
							// If no language matches the locale string, the selection stays as it
							// was.
							if (l.getLocaleString().equals(localeString)) {
								((JComboBox) c).setSelectedItem(l);
							}
						}
					}
				});
			} else if (c instanceof JButton && ok == null && !(c.getParent() instanceof JComboBox)) {
				ok = (JButton) c;
			}
		}
		PlugInJobs.click(dialog, ok.getText());
		// The job waits on the message dialog, so it must be confirmed before the join can return.
		PlugInJobs.click(PlugInJobs.dialog(title), "OK");
		PlugInJobs.join(job);
	}

	@Test
	public void writesTheChosenLanguageIntoTheClientConfiguration() throws Throwable {
		// the client's folder: conf/client.xml, plug-ins three levels below
		File app = folder.newFolder("app"), conf = new File(app, "conf/client.xml");
		conf.getParentFile().mkdirs();
		FileWriter w = new FileWriter(conf);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClientConfig xmlns=\"http://www.norridex.com/ns/ClientConfig/1.0\">\n"
				+ "  <Server>localhost</Server>\n  <Language>en</Language>\n</ClientConfig>\n");
		w.close();
		PlugInJobs.start(folder.newFolder("files"), new File(app, "plugins/ejp"), "LanguageSelector");
		try {
			select("de");
			String xml = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
			assertTrue(xml, xml.contains("<Language>de</Language>") && xml.contains("<Server>localhost</Server>"));
			// split gives one more piece than there are occurrences, so 1 means the element was
			// replaced and not added a second time.
			assertEquals(1, xml.split("<Language").length - 1);

			// a configuration without the element gets it
			w = new FileWriter(conf);
			// A root element with no Language child.
			w.write("<ClientConfig xmlns=\"http://www.norridex.com/ns/ClientConfig/1.0\"/>");
			w.close();
			select("fr");
			xml = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
			// The added element declares the root's namespace on itself under the prefix ns.
			assertTrue(xml, xml.contains("<ns:Language xmlns:ns=\"http://www.norridex.com/ns/ClientConfig/1.0\">fr</ns:Language>"));
		} finally {
			EJPManager.shutdown();
		}
	}

	@Test
	public void saysSoWhenTheClientHasNoConfiguration() throws Throwable {
		File app = folder.newFolder("app");
		PlugInJobs.start(folder.newFolder("files"), new File(app, "plugins/ejp"), "LanguageSelector");
		try {
			// Without conf/client.xml the message is titled "Language Not Changed".
			select("de", "Language Not Changed");
			// The selector does not create the missing file.
			assertFalse(new File(app, "conf/client.xml").exists());
		} finally {
			EJPManager.shutdown();
		}
	}
}
