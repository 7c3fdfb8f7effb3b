/*
 * Tests the query editor plug-in on one host, started once for the class on a.txt, b.jpg and
 * sub/c.jpg and stopped after the last test. One test drives the find windows through PlugInJobs
 * as a user would. Another sends the plug-in's hex-encoded scripting command. The rest build query
 * conditions in the session's preferences and run the find strings made from them on a new
 * collection of the front catalog. All tests share that catalog and those preferences, and
 * findsTheRecordsOfYesterday changes b.jpg's modified date in it.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.LayoutNatives;
import com.norridex.cumulus.prefs.BaseQueriesList;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.prefs.QueryConditionDate;
import com.norridex.cumulus.prefs.QueryConditionList;
import com.norridex.cumulus.prefs.QueryConditionString;
import com.norridex.cumulus.utils.Hex;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

public class QueryEditorTest {
	/**
	 * The name under which EJPManager reaches this plug-in, both for callEJP and for
	 * getEJPWrapperByName.
	 */
	private static final String EJP = "com.norridex.cumulus.ejp.queryeditor.QueryEditorEJP";

	/**
	 * Static, as a class rule, because the host started in start works on these files and plug-ins
	 * for every test of the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static EJPManagerApplet applet;

	@BeforeClass
	public static void start() throws Exception {
		// Each file holds its own path as content; c.jpg lies in the folder sub, which the
		// category find below looks for.
		applet = PlugInJobs.start(PlugInJobs.files(folder.newFolder("files"), "a.txt", "b.jpg", "sub/c.jpg"), folder.newFolder("ejp"), "QueryEditor");
	}

	@AfterClass
	public static void stop() {
		applet.stop();
	}

	/**
	 * Waits half a second before reading, so that the find started by the click has time to fill
	 * the list; the names are read as they stand then.
	 */
	private static List<String> found(List<Model.Record> records) throws Exception {
		Thread.sleep(500);
		List<String> names = new ArrayList<String>();
		for (Model.Record r : records) {
			names.add(r.toString());
		}
		return names;
	}

	/** Find takes over menu 127 (124 for categories); a query is saved under a name and found again. */
	@Test
	public void findsRecordsAndCategoriesAndReusesASavedQuery() throws Exception {
		PlugInJobs.choose(127);
		// with no last query the condition editor opens on the record name
		Window editor = PlugInJobs.window("QueryEditorDialog");
		// The first text field of the editor holds the operand of the condition on the record
		// name.
		PlugInJobs.type(PlugInJobs.all(editor, JTextField.class).get(0), ".jpg");
		PlugInJobs.close(editor, "OK");
		Window find = PlugInJobs.window("FindWindowDialog");
		PlugInJobs.click(find, "Find");
		// Only b.jpg and sub/c.jpg contain ".jpg"; a.txt does not.
		assertEquals("[b.jpg, c.jpg]", found(Model.front.records).toString());

		// the unnamed button beside the chooser saves the query under a name
		List<JButton> unnamed = new ArrayList<JButton>();
		for (JButton b : PlugInJobs.all(find, JButton.class)) {
			// The exact class check leaves out buttons of JButton subclasses, and the empty text
			// keeps only buttons without a label.
			if (b.getClass() == JButton.class && b.getText().length() == 0) {
				unnamed.add(b);
			}
		}
		// The second such button, in the depth-first order that all gives, is the one that saves.
		final JButton save = unnamed.get(1);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				save.doClick();
			}
		});
		Window name = PlugInJobs.window("InputSetNameAndAskForSharingDialog");
		PlugInJobs.type(PlugInJobs.all(name, JTextField.class).get(0), "pictures");
		PlugInJobs.close(name, "OK");
		assertTrue(CumulusSessionNatives.session().getPreferences().getRecordQueryNames().contains("pictures"));

		PlugInJobs.click(find, "Find all");
		// Find all ignores the condition, so all three records come back.
		assertEquals(3, found(Model.front.records).size());
		PlugInJobs.close(find, "Close");
		PlugInJobs.choose(127);
		find = PlugInJobs.window("FindWindowDialog");
		final JComboBox chooser = PlugInJobs.all(find, JComboBox.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				chooser.setSelectedIndex(0);
			}
		});
		// The chooser's entries print as XML; the regex, with (?s) letting .* cross line breaks,
		// keeps only the text of the SNam element to compare with the saved name.
		assertEquals("pictures", chooser.getSelectedItem().toString().replaceAll("(?s).*key=\"SNam\" type=\"Text\">([^<]*).*", "$1"));
		PlugInJobs.click(find, "Find");
		assertEquals("[b.jpg, c.jpg]", found(Model.front.records).toString());
		PlugInJobs.close(find, "Close");

		// categories: one per folder under the master category
		PlugInJobs.choose(124);
		find = PlugInJobs.window("FindWindowDialog");
		PlugInJobs.click(find, "Add");
		editor = PlugInJobs.window("QueryEditorDialog");
		PlugInJobs.type(PlugInJobs.all(editor, JTextField.class).get(0), "sub");
		PlugInJobs.close(editor, "OK");
		PlugInJobs.click(find, "Find");
		// Categories are searched in the master category's tab, where the folder sub gives the one
		// category found.
		assertEquals("[sub]", found(Model.front.categoryTabs.get(Model.MASTER_CATEGORY).records).toString());
		PlugInJobs.close(find, "Close");
	}

	/**
	 * Builds a record pack holding one condition on the field (table AssetRecords, operand ".jpg")
	 * plus the action number, and hex-encodes its bytes as the command's text.
	 */
	private static String command(GUID field, int action) {
		JPack condition = JPack.newRecordPack(), string = JPack.newRecordPack(), command = JPack.newRecordPack();
		condition.putGUID(JPack.buildKey("UID "), field);
		condition.putString(JPack.buildKey("TNam"), "AssetRecords");
		string.putString(JPack.buildKey("Oprd"), ".jpg");
		condition.putPackage(JPack.buildKey("Strg"), string);
		command.putPackage(JPack.buildKey("Cond"), condition);
		command.putInt(JPack.buildKey("Acti"), action);
		return Hex.encode(command.getData());
	}

	/** The hex-encoded condition: its find string, its display string, or the editor's result. */
	@Test
	public void runsTheHexEncodedScriptingCommand() throws Throwable {
		String name = "\"" + GUID.UID_REC_RECORD_NAME + ":Record Name\"";
		// Action 2 answers the find string: the field quoted as GUID and name, then the ? operator
		// and the quoted operand, in parentheses.
		assertEquals("(" + name + " ? \".jpg\")", EJPManager.callEJP(EJP, command(GUID.UID_REC_RECORD_NAME, 2)));
		assertEquals("Record Name Contains \".jpg\"", EJPManager.callEJP(EJP, command(GUID.UID_REC_RECORD_NAME, 1)));
		try {
			// The test takes the notes field as one no catalog has, and the plug-in answers such a
			// command with an IllegalArgumentException.
			EJPManager.callEJP(EJP, command(GUID.UID_REC_NOTES, 2));
			fail("a field no catalog has");
		} catch (IllegalArgumentException e) {
			assertEquals("Unknown command", e.getMessage());
		}

		// editing blocks the caller until the editor closes; OK hands back the edited condition's pack
		ExecutorService caller = Executors.newSingleThreadExecutor();
		Future<String> edited = caller.submit(new Callable<String>() {
			public String call() throws Exception {
				try {
					return EJPManager.callEJP(EJP, command(GUID.UID_REC_RECORD_NAME, 0));
				} catch (Throwable t) {
					// callEJP throws Throwable, which a Callable cannot pass on directly.
					throw new Exception(t);
				}
			}
		});
		Window editor = PlugInJobs.window("QueryEditorDialog");
		PlugInJobs.type(PlugInJobs.all(editor, JTextField.class).get(0), "b.");
		PlugInJobs.click(editor, "OK");
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		// The answer is hex again; decoded, it is the edited condition's pack, whose Strg package
		// holds the typed operand under Oprd.
		Hex.decode(edited.get(), pack);
		JPack condition = new JPack(pack.toByteArray());
		assertEquals("b.", condition.getPackage(JPack.buildKey("Strg")).getString(JPack.buildKey("Oprd")));
		caller.shutdown();
	}

	/** Each condition gives its own part, joined by &&; a field that no layout has is left out. */
	@Test
	public void turnsTheConditionsIntoTheFindString() throws Exception {
		final Layout layout = LayoutNatives.wrap(Model.front.catalog);
		String path = "/USRS/[UUID]:[" + CumulusSessionNatives.session().getUserContext().getUniqueUserID() + "]/RQry";
		// A query named rule in the current user's record query list, found at a preferences path
		// built from the user's unique ID.
		Query query = ((BaseQueriesList) CumulusSessionNatives.session().getPreferences().getPreferences(path)).create("rule", "", false);
		GUID[] fields = {GUID.UID_REC_RECORD_NAME, GUID.UID_REC_NOTES, GUID.UID_REC_FOLDER_NAME};
		String[] operands = {"c", "x", "sub"};
		for (int i = 0; i < fields.length; i++) {
			QueryCondition condition = query.getQueryConditionList().appendQueryCondition();
			condition.setFieldUID(fields[i]);
			condition.setTableName("AssetRecords");
			condition.getQueryConditionString().setOperandString(operands[i]);
		}
		// The third condition, on the folder name, compares for identity and gives ==; the other
		// two keep the mode that gives ?.
		query.getQueryConditionList().getQueryConditions().get(2).getQueryConditionString().setComparisonMode(QueryConditionString.ComparisonMode.IS_IDENTICAL);
		// the converter and its field definition provider as the plug-in's loader has them
		ClassLoader plugIn = EJPManager.getInstance().getEJPWrapperByName(EJP).getEJP().getClass().getClassLoader();
		String utils = "com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.";
		Class<?> providerType = plugIn.loadClass(utils + "FieldDefinitionProvider");
		Object provider = Proxy.newProxyInstance(plugIn, new Class<?>[] {providerType}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Calls with two arguments carry the field as the second. A field the layout knows
				// gets its definition; otherwise boolean methods answer false and the rest null,
				// which is how the notes condition drops out of the string.
				GUID field = args.length == 2 ? (GUID) args[1] : null;
				return field != null && layout.hasFieldDefinition(field) ? layout.getFieldDefinition(field) : method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : null;
			}
		});
		String find = (String) plugIn.loadClass(utils + "QueryConverter").getMethod("convertConditionListToQueryString", QueryConditionList.class, providerType)
				.invoke(null, query.getQueryConditionList(), provider);
		assertEquals("(\"" + GUID.UID_REC_RECORD_NAME + ":Record Name\" ? \"c\") && (\"" + GUID.UID_REC_FOLDER_NAME + ":Folder Name\" == \"sub\")", find);
		Model.Collection records = new Model.Collection(Model.front.catalog);
		// Of a.txt, b.jpg and sub/c.jpg, only c.jpg has a name containing c and the folder name
		// sub.
		com.norridex.cumulus.MultiItemCollectionNatives.wrap(records).find(find, null, null, null);
		assertEquals("[c.jpg]", records.records.toString());
	}

	/**
	 * Creates a query of that name in the user's record query list and appends one condition on
	 * the field for the AssetRecords table.
	 */
	private static QueryCondition condition(String query, GUID field) throws Exception {
		String path = "/USRS/[UUID]:[" + CumulusSessionNatives.session().getUserContext().getUniqueUserID() + "]/RQry";
		QueryCondition condition = ((BaseQueriesList) CumulusSessionNatives.session().getPreferences().getPreferences(path)).create(query, "", false).getQueryConditionList().appendQueryCondition();
		condition.setFieldUID(field);
		condition.setTableName("AssetRecords");
		return condition;
	}

	/** The records of the front catalog that the find string finds. */
	private static String find(String find) {
		Model.Collection records = new Model.Collection(Model.front.catalog);
		com.norridex.cumulus.MultiItemCollectionNatives.wrap(records).find(find, null, null, null);
		return records.records.toString();
	}

	/** "Yesterday" finds the record dated yesterday, none of today. */
	@Test
	public void findsTheRecordsOfYesterday() throws Exception {
		// Calendar.add rolls over month and year ends, so yesterday is right on the first of a
		// month too.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		for (Model.Record r : Model.front.catalog.records) {
			if (r.toString().equals("b.jpg")) {
				r.fields.put(Model.MODIFIED, yesterday.getTime());
			}
		}
		QueryConditionDate date = condition("yesterday", Model.MODIFIED).getQueryConditionDate();
		date.setComparisonMode(QueryConditionDate.ComparisonMode.STATIC_RANGE);
		date.setComparisonModeStaticRange(QueryConditionDate.StaticRange.YESTERDAY);
		assertEquals("[b.jpg]", find(date.toQueryString(Locale.ROOT, LayoutNatives.wrap(Model.front.catalog).getFieldDefinition(Model.MODIFIED))));
	}

	/** Does not match any word: none of the words; does not match all words: not every word. */
	@Test
	public void negatedWordsFindTheRecordsLackingThem() throws Exception {
		QueryConditionString words = condition("words", GUID.UID_REC_RECORD_NAME).getQueryConditionString();
		words.setMatchMode(QueryConditionString.MatchMode.DOESNT_MATCH);
		// Does not match any of the words b and c: b.jpg and c.jpg drop out, which leaves a.txt.
		words.setComparisonMode(QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD);
		words.setOperandString("b c");
		FieldDefinition name = LayoutNatives.wrap(Model.front.catalog).getFieldDefinition(GUID.UID_REC_RECORD_NAME);
		assertEquals("[a.txt]", find(words.toQueryString(Locale.ROOT, name)));
		words.setComparisonMode(QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);
		words.setOperandString("b jpg");
		// Only b.jpg holds both b and jpg, so the two others are found.
		assertEquals("[a.txt, c.jpg]", find(words.toQueryString(Locale.ROOT, name)));
	}
}
