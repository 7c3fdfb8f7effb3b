package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;

import com.norridex.cumulus.ui.CollectionWindow;

import standin.Host;
import standin.Model;

public class IPTCWindowTest {
	private static final GUID HEADLINE = new GUID("{af4b2e36-5f6a-11d2-8f20-0000c0e166dc}"), CREDITS = new GUID("{af4b2e3b-5f6a-11d2-8f20-0000c0e166dc}");

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static EJPManagerApplet applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = PlugInJobs.start(PlugInJobs.files(folder.newFolder("files"), "a.txt", "b.jpg", "sub/c.jpg"), folder.newFolder("ejp"), "IPTCWindow", "Preferences");
	}

	@AfterClass
	public static void stop() {
		applet.stop();
	}

	/** The IPTC window of the selected record, after menu 2008. */
	private static Window open(int record) throws Exception {
		PlugInJobs.select(PlugInJobs.names().get(record));
		PlugInJobs.choose(2008);
		return PlugInJobs.window("IPTCWindow");
	}

	/** The text component that the window's data manager shows the field in. */
	@SuppressWarnings("unchecked")
	private static JTextComponent field(Window iptc, GUID uid) throws Exception {
		Object dataManager = iptc.getClass().getMethod("getDataManager").invoke(iptc);
		Field components = dataManager.getClass().getDeclaredField("textComponents");
		components.setAccessible(true);
		for (Map.Entry<JTextComponent, GUID> entry : ((Map<JTextComponent, GUID>) components.get(dataManager)).entrySet()) {
			if (entry.getValue().equals(uid)) {
				return entry.getKey();
			}
		}
		throw new AssertionError("no field " + uid);
	}

	/** Clicks the menu item of the popup that the action opens. */
	private static void choose(Runnable opener, String item) throws Exception {
		PlugInJobs.onEDT(opener);
		PlugInJobs.click(item);
	}

	private static Runnable rightClick(final JTextComponent field) {
		return new Runnable() {
			public void run() {
				field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
			}
		};
	}

	/**
	 * Menu 2008 edits the selected record's IPTC fields; a template of the preferences fills a
	 * field, and a quick list entry is kept in the module preferences for the next window.
	 */
	@Test
	public void editsTheSelectedRecordWithTemplatesAndQuickLists() throws Throwable {
		// Edit > Preferences: a copy of the Standard metadata template that fills the credits
		Window preferences = PlugInJobs.preferences();
		PlugInJobs.copyStandardTemplate(preferences, "Press", "Credits [", "Agency");
		PlugInJobs.close(preferences, "OK");

		final Window iptc = open(1);
		assertEquals("IPTC - b.jpg", ((java.awt.Dialog) iptc).getTitle());
		final JTextComponent headline = field(iptc, HEADLINE);
		PlugInJobs.type(headline, "Sunset");
		choose(rightClick(headline), "Add to quick list");
		for (final AbstractButton b : PlugInJobs.all(iptc, AbstractButton.class)) {
			if (b.getAction() != null && "Fill from template".equals(b.getAction().getValue(javax.swing.Action.NAME))) {
				choose(new Runnable() {
					public void run() {
						b.doClick();
					}
				}, "Press");
			}
		}
		assertEquals("Agency", field(iptc, CREDITS).getText());
		PlugInJobs.close(iptc, "OK");
		Model.Record b = Model.front.records.get(1);
		assertEquals("Sunset", b.fields.get(HEADLINE));
		assertEquals("Agency", b.fields.get(CREDITS));

		// the quick lists are the module's own preferences
		assertTrue(GeneralEJPRegistryImpl.getInstance().getPreferencesAsJPack(CumulusSessionNatives.session(), "com.norridex.cumulus.ejp.iptceditor").hasItem(22));
		assertEquals(0, GeneralEJPRegistryImpl.getInstance().getPreferencesAsJPack(CumulusSessionNatives.session(), "another.module").countItems());
		Window next = open(2);
		JTextComponent nextHeadline = field(next, HEADLINE);
		// importing a file that isn't a quick-list file shows the window's message; the lists stay
		final File text = folder.newFile("notes.txt");
		Files.write(text.toPath(), "not a quick list\n".getBytes());
		for (final AbstractButton button : PlugInJobs.all(next, AbstractButton.class)) {
			if (button.getAction() != null && "Import Quick Lists".equals(button.getAction().getValue(javax.swing.Action.NAME))) {
				PlugInJobs.onEDT(new Runnable() {
					public void run() {
						button.doClick();
					}
				});
			}
		}
		PlugInJobs.chooseFile(text);
		JOptionPane message = PlugInJobs.find(JOptionPane.class).get(0);
		assertEquals("The quick lists could not be imported from this file.", message.getMessage());
		PlugInJobs.click(message, "OK");
		choose(rightClick(nextHeadline), "Sunset");
		assertEquals("Sunset", nextHeadline.getText());
		PlugInJobs.close(next, "Cancel");
		assertEquals(null, Model.front.records.get(2).fields.get(HEADLINE));

		// the record pane's context menu: its item 2018 opens the window too
		PlugInJobs.select("a.txt");
		PlugInJobs.join(PlugInJobs.choose(Host.contextMenu(Model.front, CollectionWindow.PANE_ID_MAIN_RECORD_VIEW).findMenuItem(2018)));
		Window fromContext = PlugInJobs.window("IPTCWindow");
		assertEquals("IPTC - a.txt", ((java.awt.Dialog) fromContext).getTitle());
		PlugInJobs.close(fromContext, "Cancel");
	}

	/** A template's Replace if empty fills a keywords list that is empty. */
	@Test
	public void aReplaceIfEmptyTemplateFillsAnEmptyKeywordsList() throws Throwable {
		Window preferences = PlugInJobs.preferences();
		PlugInJobs.copyStandardTemplate(preferences, "Tags", "Keywords [", "sea");
		final JTable entries = PlugInJobs.all(preferences, JTable.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				entries.setValueAt(Integer.valueOf(6), 0, 3);
			}
		});
		// the next copy is of the Standard template again
		final JComboBox<?> sets = PlugInJobs.all(preferences, JComboBox.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				sets.setSelectedItem("Standard");
			}
		});
		PlugInJobs.close(preferences, "OK");

		Window iptc = open(0);
		for (final AbstractButton b : PlugInJobs.all(iptc, AbstractButton.class)) {
			if (b.getAction() != null && "Fill from template".equals(b.getAction().getValue(javax.swing.Action.NAME))) {
				choose(new Runnable() {
					public void run() {
						b.doClick();
					}
				}, "Tags");
			}
		}
		final JTabbedPane tabs = PlugInJobs.all(iptc, JTabbedPane.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(1);
			}
		});
		ListModel<?> keywords = PlugInJobs.all(iptc, JList.class).get(0).getModel();
		assertEquals(1, keywords.getSize());
		assertEquals("sea", keywords.getElementAt(0));
		PlugInJobs.close(iptc, "Cancel");
	}

	/** A quick list entry added before the selected one leaves the same entry selected. */
	@Test
	public void anEntryAddedToAQuickListKeepsTheSelectedEntry() throws Exception {
		ClassLoader plugIn = EJPManager.getInstance().getEJPWrapperByName("IPTC Window").getEJP().getClass().getClassLoader();
		DefaultListModel model = (DefaultListModel) plugIn.loadClass("com.norridex.cumulus.ejp.iptc.quicklists.SetListModel")
				.getConstructor(Set.class).newInstance(new TreeSet<String>(Arrays.asList("b", "c")));
		JList list = new JList(model);
		list.setSelectedValue("c", false);
		model.addElement("a");
		assertEquals("c", list.getSelectedValue());
	}

	/** With the selection emptied the window shows the collection's first record and saves to it. */
	@Test
	public void anEmptiedSelectionEditsTheFirstRecord() throws Throwable {
		Window iptc = open(0);
		PlugInJobs.select();
		PlugInJobs.type(field(iptc, HEADLINE), "Dawn");
		PlugInJobs.close(iptc, "OK");
		assertEquals("Dawn", Model.front.records.get(0).fields.get(HEADLINE));
	}
}
