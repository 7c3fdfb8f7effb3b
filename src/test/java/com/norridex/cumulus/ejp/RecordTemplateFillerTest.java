package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ui.CollectionWindow;

import standin.Host;
import standin.Model;

public class RecordTemplateFillerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final GUID CAPTION = new GUID("{af4b2e34-5f6a-11d2-8f20-0000c0e166dc}");

	/** The container's first showing component of the type. */
	static <T> T first(Container container, Class<T> type) {
		for (Component c : PlugInHost.components(container)) {
			if (type.isInstance(c) && c.isShowing()) {
				return type.cast(c);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Selects the entry of the container's list whose text (or the text it is shown with) holds the given text. */
	static void select(Container container, final String text) throws Exception {
		final JList list = first(container, JList.class);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				for (int i = list.getModel().getSize() - 1; i >= 0; i--) {
					Object entry = list.getModel().getElementAt(i);
					Component shown = list.getCellRenderer().getListCellRendererComponent(list, entry, i, false, false);
					if ((entry + " " + (shown instanceof JLabel ? ((JLabel) shown).getText() : "")).contains(text)) {
						list.setSelectedIndex(i);
					}
				}
			}
		});
	}

	/**
	 * In the open preferences, copies the Standard metadata template to a shared one of the name and adds an
	 * entry that fills the field (the start of its entry in the field list) with the value.
	 */
	static void copyStandardTemplate(final Window preferences, final String name, String field, final Object value) throws Exception {
		select(preferences, "Metadata templates");
		PlugInJobs.click("Copy");
		Window named = PlugInHost.dialog("Name of the set");
		final JTextField text = first(named, JTextField.class);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				text.setText(name);
			}
		});
		PlugInHost.click(named, "Share the set with other users");
		PlugInHost.click(named, "OK");
		final JComboBox sets = first(preferences, JComboBox.class);
		PlugInHost.await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(name.equals(sets.getSelectedItem()));
			}
		});
		// and the copy's view shows
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		PlugInJobs.click("Add");
		Window add = PlugInHost.dialog("Add fields to the template");
		final JTabbedPane tabs = first(add, JTabbedPane.class);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(1);
			}
		});
		select(add, field);
		// OK is enabled once the dialog has seen the selection
		for (final Component c : PlugInHost.components(add)) {
			if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
				PlugInHost.await(new java.util.concurrent.Callable<Boolean>() {
					public Boolean call() {
						return Boolean.valueOf(c.isEnabled());
					}
				});
			}
		}
		PlugInHost.click(add, "OK");
		// the entry shows in the template's table (the panel may build it anew)
		PlugInHost.await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(first(preferences, JTable.class).getRowCount() == 1);
			}
		});
		final JTable entries = first(preferences, JTable.class);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				entries.setValueAt(Boolean.TRUE, 0, 0);
				entries.setValueAt(value, 0, 2);
			}
		});
	}

	/** Presses OK in the preferences and waits until they have stored the sets and closed. */
	static void close(final Window preferences, Thread job) throws Exception {
		PlugInHost.click(preferences, "OK");
		PlugInHost.await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(!preferences.isShowing());
			}
		});
		PlugInHost.join(job);
	}

	@Test
	public void appliesACopyOfTheStandardTemplateToTheSelectedRecords() throws Throwable {
		File ejps = new File(folder.getRoot(), "ejp");
		ejps.mkdirs();
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		// the dialogs keep their last state in the user's preferences: start from none
		System.setProperty("java.util.prefs.userRoot", new File(folder.getRoot(), "prefs").getPath());
		PlugInJobs.start(folder.getRoot(), "RecordTemplateFiller", "a.jpg", "b.jpg", "c.jpg");
		try {
			// Edit > Preferences: the Standard template copied as "Checked", with a caption to fill
			Thread job = PlugInJobs.choose(58);
			Window preferences = PlugInHost.window("c6.prefs.ui.Preferences");
			copyStandardTemplate(preferences, "Checked", "Caption [", "checked");
			close(preferences, job);

			// Apply Record Template: the copy is offered (the Standard template fills nothing)
			PlugInJobs.select("a.jpg", "c.jpg");
			// from the records' context menu
			job = PlugInHost.choose(Host.contextMenu(Model.front, CollectionWindow.PANE_ID_MAIN_RECORD_VIEW).findMenuItem(2002));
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
			preferences = PlugInHost.window("c6.prefs.ui.Preferences");
			assertTrue(String.valueOf(first(preferences, JList.class).getSelectedValue()).contains("Metadata templates"));
			PlugInHost.click(preferences, "Cancel");
			assertEquals(1, first(chooser, JList.class).getModel().getSize());
			select(chooser, "Checked");
			PlugInHost.click(chooser, "OK");
			PlugInHost.join(job);
			PlugInHost.await(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return Boolean.valueOf("checked".equals(PlugInJobs.record("a.jpg").fields.get(CAPTION)) && "checked".equals(PlugInJobs.record("c.jpg").fields.get(CAPTION)));
				}
			});
			assertNull(PlugInJobs.record("b.jpg").fields.get(CAPTION));
		} finally {
			EJPManager.shutdown();
		}
	}
}
