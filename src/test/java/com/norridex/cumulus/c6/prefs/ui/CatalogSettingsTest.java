/*
 * Drives the catalog settings page of the preferences dialog on one host started once for the
 * class. Each test opens the dialog, finds components by type and text, changes them on the event
 * thread and closes the dialogs with OK or Cancel. Changes confirmed with OK are checked in the
 * first catalog's layout and in the reopened dialog. Host state is shared, so a field renamed or
 * added by one test stays renamed or present for any test run after it.
 */
package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.ejp.PlugInJobs.click;
import static com.norridex.cumulus.ejp.PlugInJobs.close;
import static com.norridex.cumulus.ejp.PlugInJobs.dialog;
import static com.norridex.cumulus.ejp.PlugInJobs.find;
import static com.norridex.cumulus.ejp.PlugInJobs.onEDT;
import static com.norridex.cumulus.ejp.PlugInJobs.preferences;
import static com.norridex.cumulus.ejp.PlugInJobs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CatalogNatives;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.ejp.PlugInJobs;
import com.norridex.cumulus.utils.LanguageManager;

import standin.Model;

/**
 * Catalog settings from the preferences dialog: a field renamed with the name editor and made
 * read-only in the field editor, and a custom field added, are in the catalog's layout after OK
 * and in the record field table after reopening. A local catalog has no mirroring tab; its
 * category fields tab lists its category fields. A date field's editor keeps an initial date. The
 * asset reference is not offered as user editable.
 */
public class CatalogSettingsTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// Started once for the class, so every test shares this host and its catalog.
		PlugInJobs.start(folder.newFolder("files"), folder.newFolder("ejp"), "Preferences");
	}

	@Test
	public void fieldsAreEditedAddedAndKept() throws Throwable {
		Window dialog = preferences("CATALOG_SETTINGS");
		final JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
		// Tab 1 holds the record fields table and tab 2 the category fields, as used below.
		assertEquals("mirroring, permission summary and statistics are only for remote catalogs", 3, tabs.getTabCount());
		onEDT(new Runnable() { public void run() { tabs.setSelectedIndex(1); } });
		final JTable table = find(tabs.getComponentAt(1), JTable.class, null);
		// The row is found by its displayed name and selected on the event thread, like every
		// other Swing change here; Properties... then edits that field.
		onEDT(new Runnable() { public void run() { table.setRowSelectionInterval(row(table, "Headline"), row(table, "Headline")); } });
		click((Container) tabs.getComponentAt(1), "Properties...");

		// the field editor: its name in English with the name editor, and users may no longer edit it
		Window editor = dialog("Field editor: Headline");
		// The "..." button opens the names editor; row "English", column 1, is set to "Title", and
		// after OK the field editor's name field shows it.
		click(editor, "...");
		Window names = dialog("Names and descriptions");
		final JTable languages = find(names, JTable.class, null);
		onEDT(new Runnable() { public void run() { languages.setValueAt("Title", row(languages, "English"), 1); } });
		close(names, "OK");
		assertEquals("Title", find(editor, JTextField.class, null).getText());
		final AbstractButton editable = find(editor, AbstractButton.class, "Is user editable");
		// The box starts checked, so one click clears it and the field is stored as not editable.
		assertTrue(editable.isSelected());
		onEDT(new Runnable() { public void run() { editable.doClick(); } });
		close(editor, "OK");

		// a custom string field
		click((Container) tabs.getComponentAt(1), "Add...");
		Window add = dialog("Add record fields");
		final JTabbedPane addTabs = find(add, JTabbedPane.class, null);
		// Tab 2 of the add dialog defines a custom field; the type list is scanned for the entry
		// whose text is "Text", which gives field type 0 in the layout below.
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
		close(add, "OK");
		// The new field is in the table while the preferences dialog is still open; the layout is
		// checked after its OK.
		assertTrue(row(table, "Project") >= 0);
		close(dialog, "OK");

		Layout layout = CatalogNatives.wrap(Model.catalogs.get(0)).getLayout("AssetRecords");
		FieldDefinition headline = layout.getFieldDefinition(new GUID("{af4b2e36-5f6a-11d2-8f20-0000c0e166dc}"));
		// The name set in the English row is expected at the default locale's language id, while
		// language id 0 keeps "Headline", so the test needs a default locale that maps to English.
		assertEquals("Title", headline.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault())));
		assertEquals("Headline", headline.getName(0));
		assertFalse(headline.isEditable());
		FieldDefinition project = null;
		// The added field has no fixed GUID, so it is found by its language-0 name among the
		// layout's field ids.
		for (GUID uid : layout.getFieldUIDs(true)) {
			if ("Project".equals(layout.getFieldDefinition(uid).getName(0))) {
				project = layout.getFieldDefinition(uid);
			}
		}
		assertNotNull("the new field is in the catalog's layout", project);
		assertEquals(0, project.getFieldType());

		dialog = preferences("CATALOG_SETTINGS");
		final JTabbedPane reopened = find(dialog, JTabbedPane.class, null);
		JTable fields = find(reopened.getComponentAt(1), JTable.class, null);
		// The reopened table lists fields by their localized name, so "Title" is present and
		// "Headline" absent.
		assertTrue("seen again after reopening", row(fields, "Title") >= 0 && row(fields, "Project") >= 0 && row(fields, "Headline") < 0);
		// the catalog's category fields
		JTable categoryFields = find(reopened.getComponentAt(2), JTable.class, null);
		assertTrue(row(categoryFields, "Category Name") >= 0 && row(categoryFields, "Folder Path") >= 0);
		close(dialog, "Cancel");
	}

	@Test
	public void aDateFieldKeepsItsInitialDate() throws Throwable {
		final Date date = new Date(1700000000000L);
		Window dialog = fieldEditor("Date Sent");
		Window editor = dialog("Field editor: Date Sent");
		final AbstractButton use = find(editor, AbstractButton.class, "Use initial value");
		final JSpinner chooser = find(editor, JSpinner.class, null);
		// Both steps run in one event-thread task; after both OKs the reopened editor must show
		// the box checked and the same Date.
		onEDT(new Runnable() { public void run() { use.doClick(); chooser.setValue(date); } });
		close(editor, "OK");
		close(dialog, "OK");

		dialog = fieldEditor("Date Sent");
		editor = dialog("Field editor: Date Sent");
		assertTrue(find(editor, AbstractButton.class, "Use initial value").isSelected());
		assertEquals(date, find(editor, JSpinner.class, null).getValue());
		close(editor, "Cancel");
		close(dialog, "Cancel");
	}

	@Test
	public void theAssetReferenceIsNotOfferedAsUserEditable() throws Throwable {
		Window dialog = fieldEditor("Asset Reference");
		Window editor = dialog("Field editor: Asset Reference");
		// The check box is shown but disabled for this field.
		assertFalse(find(editor, AbstractButton.class, "Is user editable").isEnabled());
		close(editor, "Cancel");
		close(dialog, "Cancel");
	}

	/** Opens the catalog settings and the record field's editor; returns the preferences dialog. */
	private static Window fieldEditor(String field) throws Throwable {
		// Returns the preferences dialog rather than the field editor; callers find the editor by
		// its title and close the editor first, then this dialog.
		Window dialog = preferences("CATALOG_SETTINGS");
		final JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
		onEDT(new Runnable() { public void run() { tabs.setSelectedIndex(1); } });
		final JTable table = find(tabs.getComponentAt(1), JTable.class, null);
		final int row = row(table, field);
		onEDT(new Runnable() { public void run() { table.setRowSelectionInterval(row, row); } });
		click((Container) tabs.getComponentAt(1), "Properties...");
		return dialog;
	}
}
