/*
 * Checks Bulk Edit (2038) and Find Invalid Records (2041) on three images. The catalog settings
 * are edited first: Headline is made mandatory and Night is added to the Object Cycle field's
 * values, each through fieldEditor. Bulk Edit on x.jpg and z.jpg then sets name, headline and
 * Night. Last, 2041 must leave y.jpg alone in the front window, as the only record without a
 * headline.
 */
package com.norridex.cumulus.ejp;

import static com.norridex.cumulus.ejp.PlugInJobs.close;
import static com.norridex.cumulus.ejp.PlugInJobs.find;
import static com.norridex.cumulus.ejp.PlugInJobs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.GUID;

import standin.Model;

/**
 * Bulk Edit fills the fields of the selected records, an enum value added in the catalog settings
 * among them; Find Invalid Records then finds the record whose field, made mandatory in the
 * catalog settings, is still empty.
 */
public class BulkEditTest {
	/**
	 * The Object Cycle field's GUID, used to read the record's value and the catalog's list of
	 * values.
	 */
	private static final GUID OBJECT_CYCLE = new GUID("{d772f664-9242-11d5-b58c-0050baeba6c7}");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fillsAFieldOfAllSelectedRecords() throws Throwable {
		PlugInJobs.start(PlugInJobs.images(folder.newFolder("photos"), "x.jpg", "y.jpg", "z.jpg"), folder.newFolder("ejp"), "BulkEdit", "Preferences", "FindOfflineAssets");

		// the catalog settings: Headline made mandatory, Object Cycle given the value Night
		Window settings = PlugInJobs.preferences("CATALOG_SETTINGS");
		final JTabbedPane tabs = find(settings, JTabbedPane.class, null);
		// Tab 1 must be shown before its fields table is looked up; the switch happens on the
		// event thread.
		PlugInJobs.onEDT(new Runnable() { public void run() { tabs.setSelectedIndex(1); } });
		final JTable fields = find(tabs.getComponentAt(1), JTable.class, null);
		Window editor = fieldEditor(settings, fields, "Headline");
		final AbstractButton mandatory = find(editor, AbstractButton.class, "Is mandatory");
		// The click toggles the mandatory box, so the field must not be mandatory already.
		PlugInJobs.onEDT(new Runnable() { public void run() { mandatory.doClick(); } });
		close(editor, "OK");
		editor = fieldEditor(settings, fields, "Object Cycle");
		final AbstractButton add = find(editor, AbstractButton.class, "Add...");
		PlugInJobs.onEDT(new Runnable() { public void run() { add.doClick(); } });
		// Add... opens an Input dialog in which the new value is typed.
		Window input = PlugInJobs.dialog("Input");
		PlugInJobs.type(find(input, JTextField.class, null), "Night");
		close(input, "OK");
		close(editor, "OK");
		close(settings, "OK");

		PlugInJobs.select("x.jpg", "z.jpg");
		PlugInJobs.choose(2038);
		// the first fields of the information window's view set: record name, object name, headline; click, type
		List<JTextComponent> texts = PlugInJobs.find(JTextComponent.class);
		// Index 0 is the record name and index 2 the headline, in the order the view set shows
		// them.
		final JTextComponent name = texts.get(0), headline = texts.get(2);
		JComboBox<?> offered = null;
		// offered is overwritten on each match, so the last combo box offering "Night" is taken.
		for (JComboBox<?> combo : PlugInJobs.find(JComboBox.class)) {
			for (int i = 0; i < combo.getItemCount(); i++) {
				offered = "Night".equals(combo.getItemAt(i)) ? combo : offered;
			}
		}
		assertNotNull("the value added is offered", offered);
		final JComboBox<?> cycle = offered;
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
				name.setText("Holiday");
				headline.dispatchEvent(new MouseEvent(headline, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
				headline.setText("News");
				cycle.dispatchEvent(new MouseEvent(cycle, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
				// The last item is expected to be the new value Night, which the enum check after
				// saving confirms.
				cycle.setSelectedIndex(cycle.getItemCount() - 1);
			}
		});
		PlugInJobs.click("Save");
		// Saving runs in the background; index 2 is z.jpg, the last selected record, so its name
		// turning to Holiday shows the save landed.
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf("Holiday".equals(Model.front.catalog.records.get(2).toString()));
			}
		});
		assertEquals("[Holiday, y.jpg, Holiday]", Model.front.catalog.records.toString());
		// Record 0's Object Cycle field holds a key that the catalog's value map for that field
		// turns into "Night".
		assertEquals("Night", Model.front.catalog.enums.get(OBJECT_CYCLE).get(Model.front.catalog.records.get(0).fields.get(OBJECT_CYCLE)));

		// y.jpg alone has no headline
		PlugInJobs.choose(2041);
		// The front window's record list is polled until the search leaves exactly one record.
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(Model.front.records.size() == 1);
			}
		});
		assertEquals("[y.jpg]", Model.front.records.toString());
	}

	/** Opens the field editor of the field in the catalog settings' record fields. */
	private static Window fieldEditor(Window settings, final JTable fields, final String name) throws Exception {
		// The row is found by name and selected alone on the event thread; Properties... then
		// opens an editor titled after that field.
		PlugInJobs.onEDT(new Runnable() { public void run() { fields.setRowSelectionInterval(row(fields, name), row(fields, name)); } });
		PlugInJobs.click(settings, "Properties...");
		return PlugInJobs.dialog("Field editor: " + name);
	}
}
