package com.norridex.cumulus.c6.prefs.ui;

import static com.norridex.cumulus.c6.prefs.ui.SetPanelTest.PANELS;
import static com.norridex.cumulus.c6.prefs.ui.SetPanelTest.menu;
import static com.norridex.cumulus.c6.prefs.ui.SetPanelTest.showPanel;
import static com.norridex.cumulus.ejp.PlugInJobs.all;
import static com.norridex.cumulus.ejp.PlugInJobs.click;
import static com.norridex.cumulus.ejp.PlugInJobs.close;
import static com.norridex.cumulus.ejp.PlugInJobs.dialog;
import static com.norridex.cumulus.ejp.PlugInJobs.find;
import static com.norridex.cumulus.ejp.PlugInJobs.onEDT;
import static com.norridex.cumulus.ejp.PlugInJobs.optionPane;
import static com.norridex.cumulus.ejp.PlugInJobs.preferences;
import static com.norridex.cumulus.ejp.PlugInJobs.row;
import static com.norridex.cumulus.ejp.PlugInJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.ejp.PlugInJobs;
import com.norridex.cumulus.prefs.PreferencesImplNatives;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

/**
 * The set editors' own jobs through the host's menu 58, on one started host: an option chosen in
 * an editor, an asset action's processing step, the record view sets' clean-up of undefined
 * fields, each stored and seen after reopening the dialog; a cancelled copy of the default record
 * view set that is no default when reopened; a category view set opened by a jump,
 * a print set field's lines not kept when its font dialog is cancelled.
 */
public class SetEditorTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String undefined = new GUID().toString();

	/** the host, and a field no catalog defines in the record view set */
	@BeforeClass
	public static void start() throws Exception {
		PlugInJobs.start(PlugInJobs.files(folder.newFolder("files"), "a.txt"), folder.newFolder("ejp"), "Preferences");
		String path = "/SSET/RCVW";
		JPack sets = PreferencesImplNatives.loadPreferences1(null, null, path), set = sets.getPackageAt(0), views = set.getPackage(JPack.buildKey("VwLs")),
				view = views.getPackageAt(0), options = view.getPackage(JPack.buildKey("SOpG")), fields = options.getPackage(JPack.buildKey("FUID")),
				field = JPack.newRecordPack();
		field.putString(JPack.buildKey("GUID"), undefined);
		field.putInt(JPack.buildKey("FTyp"), 0);
		field.putString(JPack.buildKey("FNam"), "Gone");
		fields.putPackageAt(field);
		options.putPackage(JPack.buildKey("FUID"), fields);
		view.putPackage(JPack.buildKey("SOpG"), options);
		views.deleteItemAt(0);
		views.putPackageAt(view, 0);
		set.putPackage(JPack.buildKey("VwLs"), views);
		sets.deleteItemAt(0);
		sets.putPackageAt(set, 0);
		PreferencesImplNatives.savePreferences1(null, CumulusSessionNatives.session(), path, sets);
	}

	/** in each editor that has options, the first option not chosen is chosen; the set keeps it */
	@Test
	public void setEditorsKeepAChosenOption() throws Throwable {
		Window dialog = preferences();
		Map<String, String> chosen = new LinkedHashMap<String, String>();
		for (String[] panel : PANELS) {
			showPanel(dialog, panel[0]);
			final JToggleButton option = option(dialog, null);
			if (option != null) {
				chosen.put(panel[0], option.getText());
				onEDT(new Runnable() { public void run() { option.doClick(); } });
			}
		}
		assertEquals(Arrays.asList("Record view sets", "Asset handling sets", "Print sets", "Record filters", "Catalog templates"), new ArrayList<String>(chosen.keySet()));
		JPack before = new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET"));
		close(dialog, "OK");
		JPack after = new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET"));

		dialog = preferences();
		for (String[] panel : PANELS) {
			if (chosen.containsKey(panel[0])) {
				int key = JPack.buildKey(panel[1]);
				assertTrue(panel[0] + " stored", !before.getPackage(key).getXML().equals(after.getPackage(key).getXML()));
				showPanel(dialog, panel[0]);
				assertTrue(panel[0] + ": " + chosen.get(panel[0]), option(dialog, chosen.get(panel[0])).isSelected());
			}
		}
		close(dialog, "Cancel");
	}

	/** asset actions: a processing step added from the runtime's asset action modules (its processor first) is kept */
	@Test
	public void anAssetActionKeepsAnAddedStep() throws Throwable {
		Window dialog = preferences();
		showPanel(dialog, "Asset actions");
		final JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
		onEDT(new Runnable() { public void run() { tabs.setSelectedIndex(1); } });
		final AbstractButton add = find(dialog, AbstractButton.class, "Add");
		onEDT(new Runnable() { public void run() { add.doClick(); } });
		assertEquals(Arrays.asList("Convert Image"), steps(dialog));
		close(dialog, "OK");
		String stored = new JPack(Model.preferences.get("/")).getPackage(JPack.buildKey("SSET")).getPackage(JPack.buildKey("AASt")).getXML();
		for (Model.Module m : Model.modules) {
			assertEquals(m.name, m.types == Module.MODULE_ASSET_ACTION_PROCESSOR, stored.contains(m.uid.toString()));
		}

		dialog = preferences();
		showPanel(dialog, "Asset actions");
		final JTabbedPane reopened = find(dialog, JTabbedPane.class, null);
		onEDT(new Runnable() { public void run() { reopened.setSelectedIndex(1); } });
		assertEquals(Arrays.asList("Convert Image"), steps(dialog));
		close(dialog, "Cancel");
	}

	/** record view sets: a field that no catalog defines is removed from the set's views when the user agrees */
	@Test
	public void undefinedFieldsAreRemovedFromARecordViewSet() throws Throwable {
		Window dialog = preferences();
		menu(showPanel(dialog, "Record view sets"), "Remove undefined fields...", null);
		Window question = optionPane();
		assertTrue(find(question, JLabel.class, null).getText().contains("Gone"));
		close(question, "Yes");
		close(optionPane(), "OK");
		close(dialog, "OK");
		String stored = PreferencesImplNatives.loadPreferences1(null, null, "/SSET/RCVW").getXML();
		assertTrue(stored, !stored.contains(undefined) && stored.contains(Model.FIELD_NAMES.get(Model.NAME)));
	}

	/** record view sets: a copy of the default set, the dialog cancelled, is not a second default when it is opened again */
	@Test
	public void aCancelledCopyOfTheDefaultRecordViewSetIsNoDefault() throws Throwable {
		JPack stored = PreferencesImplNatives.loadPreferences1(null, null, "/SSET/RCVW");
		Window dialog = preferences();
		showPanel(dialog, "Record view sets");
		click(dialog, "Copy");
		Window name = dialog("Name of the set");
		type(all(name, JTextField.class).get(0), "Copy");
		click(name, "Share the set with other users");
		close(name, "OK");
		close(dialog, "Cancel");
		dialog = preferences();
		final JComboBox sets = showPanel(dialog, "Record view sets");
		onEDT(new Runnable() { public void run() { sets.setSelectedItem("Copy"); } });
		boolean noDefault = find(dialog, AbstractButton.class, "Default").isEnabled();
		close(dialog, "Cancel");
		PreferencesImplNatives.savePreferences1(null, CumulusSessionNatives.session(), "/SSET/RCVW", stored);
		assertTrue("the copy is a second default", noDefault);
	}

	/** category view sets: a jump to a sub-table in single-user mode, which has no sub-table tab, opens the set's one tab */
	@Test
	public void aCategoryViewSetOpensOnASubTableJump() throws Throwable {
		Window dialog = preferences("CATEGORY_VIEW_SETS", "Standard", "Sub");
		boolean shown = false;
		for (JTabbedPane tabs : all(dialog, JTabbedPane.class)) {
			shown |= tabs.getTabCount() == 1 && "Main table".equals(tabs.getTitleAt(tabs.getSelectedIndex()));
		}
		assertTrue(shown);
		close(dialog, "Cancel");
	}

	/** print sets: a text field's number of lines typed in its properties is not kept when the font dialog is cancelled */
	@Test
	public void aPrintSetFieldKeepsItsLinesWhenCancelled() throws Throwable {
		Window dialog = preferences();
		showPanel(dialog, "Print sets");
		final JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
		onEDT(new Runnable() { public void run() { tabs.setSelectedIndex(tabs.indexOfTab("Layout")); } });
		click(dialog, "Print a grid of records");
		final JTable table = all(dialog, JTable.class).get(0);
		onEDT(new Runnable() { public void run() { table.setRowSelectionInterval(row(table, "Record Name"), row(table, "Record Name")); } });
		click(dialog, "Properties");
		Window font = dialog("Choose a font");
		JTextField lines = find(font, NumbersOnlyTextField.class, null);
		String before = lines.getText();
		type(lines, before + "7");
		close(font, "Cancel");
		click(dialog, "Properties");
		font = dialog("Choose a font");
		assertEquals(before, find(font, NumbersOnlyTextField.class, null).getText());
		close(font, "Cancel");
		close(dialog, "Cancel");
	}

	/** the entries of the asset action's step list */
	private static List<String> steps(Window dialog) {
		List<String> steps = new ArrayList<String>();
		for (JList list : all(dialog, JList.class)) {
			for (int i = 0; list.getClass() == JList.class && list.isShowing() && i < list.getModel().getSize(); i++) {
				steps.add(String.valueOf(list.getModel().getElementAt(i)));
			}
		}
		return steps;
	}

	/** the editor's check box or radio button with the text, or (text null) its first one not chosen */
	private static JToggleButton option(Window dialog, String text) {
		for (JToggleButton b : all(dialog, JToggleButton.class)) {
			if (b.isShowing() && b.isEnabled() && (text != null ? text.equals(b.getText()) : !b.isSelected())) {
				return b;
			}
		}
		return null;
	}
}
