package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.find;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.onEDT;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.press;
import static com.norridex.cumulus.c6.prefs.ui.PreferencesDialogTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CatalogNatives;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import standin.Host;
import standin.Model;

/**
 * Catalog settings from the preferences dialog: a field renamed with the name editor and made
 * read-only in the field editor, and a custom field added, are in the catalog's layout after OK
 * and in the record field table after reopening. A local catalog has no mirroring tab; its
 * category fields tab lists its category fields.
 */
public class CatalogSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fieldsAreEditedAddedAndKept() throws Throwable {
		File ejps = folder.newFolder("ejp");
		Files.copy(new File(System.getProperty("ejp.build.directory"), "Preferences.ejp").toPath(), new File(ejps, "Preferences.ejp").toPath());
		System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejps.getPath());
		Host.start(folder.newFolder("files"));

		Window dialog = openCatalogSettings();
		final JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
		assertEquals("mirroring, permission summary and statistics are only for remote catalogs", 3, tabs.getTabCount());
		onEDT(new Runnable() { public void run() { tabs.setSelectedIndex(1); } });
		final JTable table = find(tabs.getComponentAt(1), JTable.class, null);
		onEDT(new Runnable() { public void run() { table.setRowSelectionInterval(row(table, "Headline"), row(table, "Headline")); } });
		click(find(tabs.getComponentAt(1), AbstractButton.class, "Properties..."));

		// the field editor: its name in English with the name editor, and users may no longer edit it
		Window editor = waitFor("Field editor: Headline");
		click(find(editor, AbstractButton.class, "..."));
		Window names = waitFor("Names and descriptions");
		final JTable languages = find(names, JTable.class, null);
		onEDT(new Runnable() { public void run() { languages.setValueAt("Title", row(languages, "English"), 1); } });
		press(names, "OK");
		assertEquals("Title", find(editor, JTextField.class, null).getText());
		final AbstractButton editable = find(editor, AbstractButton.class, "Is user editable");
		assertTrue(editable.isSelected());
		onEDT(new Runnable() { public void run() { editable.doClick(); } });
		press(editor, "OK");

		// a custom string field
		click(find(tabs.getComponentAt(1), AbstractButton.class, "Add..."));
		Window add = waitFor("Add record fields");
		final JTabbedPane addTabs = find(add, JTabbedPane.class, null);
		onEDT(new Runnable() { public void run() { addTabs.setSelectedIndex(2); } });
		final JTextField name = find(addTabs.getComponentAt(2), JTextField.class, null);
		final JList types = find(addTabs.getComponentAt(2), JList.class, null);
		onEDT(new Runnable() {
			public void run() {
				name.setText("Project");
				for (int i = 0; i < types.getModel().getSize(); i++) {
					if ("Text".equals(types.getModel().getElementAt(i).toString())) {
						types.setSelectedIndex(i);
					}
				}
			}
		});
		press(add, "OK");
		assertTrue(row(table, "Project") >= 0);
		press(dialog, "OK");

		Layout layout = CatalogNatives.wrap(Model.catalogs.get(0)).getLayout("AssetRecords");
		FieldDefinition headline = layout.getFieldDefinition(new GUID("{af4b2e36-5f6a-11d2-8f20-0000c0e166dc}"));
		assertEquals("Title", headline.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())));
		assertEquals("Headline", headline.getName(0));
		assertFalse(headline.isEditable());
		FieldDefinition project = null;
		for (GUID uid : layout.getFieldUIDs(true)) {
			if ("Project".equals(layout.getFieldDefinition(uid).getName(0))) {
				project = layout.getFieldDefinition(uid);
			}
		}
		assertNotNull("the new field is in the catalog's layout", project);
		assertEquals(0, project.getFieldType());

		dialog = openCatalogSettings();
		final JTabbedPane reopened = find(dialog, JTabbedPane.class, null);
		JTable fields = find(reopened.getComponentAt(1), JTable.class, null);
		assertTrue("seen again after reopening", row(fields, "Title") >= 0 && row(fields, "Project") >= 0 && row(fields, "Headline") < 0);
		// the catalog's category fields
		JTable categoryFields = find(reopened.getComponentAt(2), JTable.class, null);
		assertTrue(row(categoryFields, "Category Name") >= 0 && row(categoryFields, "Folder Path") >= 0);
		press(dialog, "Cancel");
	}

	public static Window openCatalogSettings() throws Throwable {
		JPack command = JPack.newRecordPack(), jump = JPack.newListPack();
		command.putInt(JPack.buildKey("Comd"), 1);
		jump.putStringAt("CATALOG_SETTINGS");
		command.putPackage(JPack.buildKey("Parm"), jump);
		EJPManager.callEJP("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP", command.getXML());
		return waitForDialog();
	}

	public static int row(JTable table, String first) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (first.equals(table.getValueAt(r, 0))) {
				return r;
			}
		}
		return -1;
	}

	/** the button opens a modal dialog, so it is pressed without waiting for it */
	public static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() { public void run() { button.doClick(); } });
	}

	public static Window waitFor(String title) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}
}
