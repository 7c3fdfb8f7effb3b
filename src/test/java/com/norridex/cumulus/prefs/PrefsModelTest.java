/*
 * Before each test, builds a preferences tree in Model.preferences: a shared /SSET record with one
 * asset action named A, and a user record u1 with no actions. The tests drive PreferencesImpl over
 * that tree. They cover copying asset actions and moving them between the shared and user lists.
 * They also store numeric query conditions in a pack, read them back and print them as query
 * strings. Finally they check the order in which change listeners hear of an edit, and per-catalog
 * asset handling entries in the general prefs.
 */
package com.norridex.cumulus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.LayoutNatives;
import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.utils.JPack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.InvalidNameException;

import org.junit.Before;
import org.junit.Test;

import standin.Handles;
import standin.Model;

/**
 * The preferences model over the stand-in store (standin.Model.preferences); shared paths only, so
 * no session is needed.
 */
public class PrefsModelTest {

	/**
	 * JUnit builds a new test object for each method, so each test gets its own instance.
	 */
	private final PreferencesImpl prefs = new PreferencesImpl(null);

	@Before
	public void store() {
		// Clearing comes first because Model.preferences is static and outlives each test object.
		Model.preferences.clear();
		JPack server = JPack.newRecordPack();
		JPack actions = JPack.newListPack();
		actions.putPackageAt(namedSet("A"));
		server.putPackage(JPack.buildKey("AASt"), actions);
		server.putPackage(JPack.buildKey("MoPr"), JPack.newListPack());
		Model.preferences.put("/SSET", server.getData());
		JPack user = JPack.newRecordPack();
		user.putString(JPack.buildKey("UUID"), "u1");
		user.putPackage(JPack.buildKey("AASt"), JPack.newListPack());
		// The user record is addressed by the value of its UUID item, u1, which the user path in
		// the first test repeats.
		Model.preferences.put("/USRS/[UUID]:[u1]", user.getData());
	}

	private static JPack namedSet(String name) {
		JPack set = JPack.newRecordPack();
		set.putString(NamedSet.KEY_NAME, name);
		return set;
	}

	private AssetActionsList actions(String path) {
		// The cast assumes the AASt path yields an AssetActionsList. Any other type throws
		// ClassCastException.
		return (AssetActionsList) prefs.getPreferences(path + "/AASt");
	}

	@Test
	public void setListRefusesATakenNameCopiesNoDefaultAndMovesASetBetweenSharedAndUser() throws Exception {
		AssetActionsList server = actions("/SSET");
		assertTrue(server.isShared());
		AssetAction a = server.getAssetAction("A");
		// A is made the default before copying, so the check below can show that the copy B does
		// not inherit it.
		server.setAsDefault(a);
		server.copy("B", a, true, true);
		try {
			// Copying onto the name A, which the list already holds, throws InvalidNameException
			// instead of replacing the entry.
			server.copy("A", a, false, false);
			fail("a name the list holds is refused");
		} catch (InvalidNameException expected) {
		}
		assertFalse("a copy is never the default", server.getAssetAction("B").getIsDefault());

		AssetActionsList user = actions("/USRS/[UUID]:[u1]");
		assertFalse(user.isShared());
		// Moving A from server to user takes it out of the shared list, adds it to the user list
		// and clears its shared flag. A second move fails because A is no longer in server.
		prefs.setItemSharing(a, server, user);
		assertEquals(Arrays.asList("B"), server.getAssetActionNames());
		assertEquals(Arrays.asList("A"), user.getAssetActionNames());
		assertFalse(a.isShared());
		try {
			prefs.setItemSharing(a, server, user);
			fail("the item is not in the old manager");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void numericConditionsReadBackTheirRangeAndListQueries() throws Exception {
		// The saver discards writes, so the conditions exist only in the query's pack, whose bytes
		// are read back below.
		Query query = new Query(JPack.newRecordPack(), new RecordingSaver(), "/SSET/RQry/[SNam]:[q]", prefs, null);
		QueryConditionList list = query.getQueryConditionList();
		QueryCondition range = list.appendQueryCondition(), values = list.appendQueryCondition(), existing = list.appendQueryCondition();
		range.getQueryConditionInteger().setComparisonRangeFromValue(3);
		range.getQueryConditionInteger().setComparisonRangeToValue(9);
		range.getQueryConditionLong().setMatchMode(QueryConditionLong.MatchMode.DOESNT_MATCH);
		range.getQueryConditionLong().setComparisonRangeFromValue(5000000000L);
		range.getQueryConditionLong().setComparisonRangeToValue(6000000000L);
		// The low five bits hold the day and the next four hold the month. So (1 << 5) | 1 gives
		// 01-01 and (12 << 5) | 31 gives 12-31, as the expected query string shows.
		range.getQueryConditionDateOnly().setComparisonRangeFromValue((4002024 << 9) | (1 << 5) | 1);
		range.getQueryConditionDateOnly().setComparisonRangeToValue((4002024 << 9) | (12 << 5) | 31);
		range.getQueryConditionTimeOnly().setMatchMode(QueryConditionTimeOnly.MatchMode.DOESNT_MATCH);
		// 3723000 milliseconds is 3600000 + 120000 + 3000, so one hour, two minutes and three
		// seconds. With DOESNT_MATCH and only a from value, it prints as < 01:02:03.
		range.getQueryConditionTimeOnly().setComparisonRangeFromValue(3723000);
		// In LIST mode a match joins == terms with ||, while DOESNT_MATCH joins != terms with &&,
		// as the expected strings show.
		values.getQueryConditionInteger().setComparisonMode(QueryConditionInteger.ComparisonMode.LIST);
		values.getQueryConditionInteger().setComparisonListValues(Arrays.asList(3, 5));
		values.getQueryConditionLong().setComparisonMode(QueryConditionLong.ComparisonMode.LIST);
		values.getQueryConditionLong().setMatchMode(QueryConditionLong.MatchMode.DOESNT_MATCH);
		values.getQueryConditionLong().setComparisonListValues(Arrays.asList(7L, 8L));
		existing.getQueryConditionInteger().setComparisonMode(QueryConditionInteger.ComparisonMode.EXISTING_VALUES);
		existing.getQueryConditionInteger().setComparisonExistingValues(Arrays.asList(new IntFieldData(new GUID(), 1, 4)));
		// Comp is set by hand to the value the fail message below calls existing values mode,
		// which getComparisonMode for a time condition then rejects.
		existing.getQueryConditionTimeOnly().setOption(JPack.buildKey("Comp"), 2);

		// A new Query over a copy of the pack's bytes shows that the conditions were written into
		// the pack, not just held in objects.
		List<QueryCondition> read = new Query(new JPack(query.getPack().getData()), new RecordingSaver(), null, prefs, null).getQueryConditionList().getQueryConditions();
		// The field definition gets its layout and session by reflection before it prints queries.
		// The expected strings quote it as id:File Data Size.
		FieldDefinition field = LayoutNatives.getFieldDefinition1(null, Model.SIZE);
		set(field, "layout", Handles.wrap(Layout.class, field, null, "AssetRecords"));
		set(field, "cumulusSession", CumulusSessionNatives.session());
		String f = "\"" + Model.SIZE + ":File Data Size\"";
		QueryCondition r = read.get(0), v = read.get(1);
		// A range prints >= and <= joined by &&. DOESNT_MATCH turns these into < and > joined by
		// ||. The existing value 1 to 4 becomes a range inside its own parentheses.
		String[][] queries = {
			{ r.getQueryConditionInteger().toQueryString(null, field), "(" + f + " >= 3 && " + f + " <= 9)" },
			{ r.getQueryConditionLong().toQueryString(null, field), "(" + f + " < 5000000000 || " + f + " > 6000000000)" },
			{ r.getQueryConditionDateOnly().toQueryString(null, field), "(" + f + " >= 2024-01-01 && " + f + " <= 2024-12-31)" },
			{ r.getQueryConditionTimeOnly().toQueryString(null, field), "(" + f + " < 01:02:03)" },
			{ v.getQueryConditionInteger().toQueryString(null, field), "(" + f + " == 3 || " + f + " == 5)" },
			{ v.getQueryConditionLong().toQueryString(null, field), "(" + f + " != 7 && " + f + " != 8)" },
			{ read.get(2).getQueryConditionInteger().toQueryString(null, field), "((" + f + " >= 1 && " + f + " <= 4))" },
		};
		for (String[] pair : queries) {
			assertEquals(pair[1], pair[0]);
		}
		assertFalse(r.getQueryConditionInteger().isFieldDataMode());
		assertTrue(read.get(2).getQueryConditionInteger().isFieldDataMode());
		assertEquals(1, read.get(2).getQueryConditionInteger().getFieldData().size());
		try {
			read.get(2).getQueryConditionTimeOnly().getComparisonMode();
			fail("a time only condition has no existing values mode");
		} catch (EnumConstantNotPresentException expected) {
		}

		// a deleted condition renumbers those after it; an index past the end is ignored
		QueryConditionList kept = new Query(new JPack(query.getPack().getData()), new RecordingSaver(), null, prefs, null).getQueryConditionList();
		kept.deleteQueryCondition(0);
		kept.deleteQueryCondition(7);
		assertEquals(2, kept.getQueryConditions().size());
		assertEquals(0, kept.getQueryConditions().get(0).getPosition());
		// The condition left at position 0 is the former second one, recognised by its LIST mode.
		assertEquals(QueryConditionInteger.ComparisonMode.LIST, kept.getQueryConditions().get(0).getQueryConditionInteger().getComparisonMode());
	}

	/**
	 * getDeclaredField looks only at the target's own class, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	public void changeListenersToldBeforeAndAfter() {
		final List<String> told = new ArrayList<String>();
		final AssetActionsList server = actions("/SSET");
		final AssetAction a = server.getAssetAction("A");
		// The global listener reads the description on both sides of the edit: pre sees the empty
		// old value, post the new one. The entry listener fires between them.
		a.addGlobalChangeListener(new Saver.ChangeListener() {
			public void preChange(BaseManager changed) {
				told.add("pre " + a.getDescription(1));
			}

			public void postChange(BaseManager changed) {
				told.add("post " + a.getDescription(1));
			}
		});
		a.addChangeListener(new BaseManager.PackEntryChangeListener() {
			public void valueChanged() {
				told.add("entry " + a.getDescription(1));
			}
		});
		a.setDescription(1, "new");
		assertEquals(Arrays.asList("pre ", "entry new", "post new"), told);

		PreferencesChangeListener listener = new PreferencesChangeListener() {
			public void preferencesChanged(String changedPath, String listenerPath) {
				told.add(changedPath + " for " + listenerPath);
			}
		};
		told.clear();
		// A save while registered reports the changed entry's path together with the path listened
		// on. After removal, save(true) adds nothing to the list.
		prefs.addPreferencesChangeListener(listener, "/SSET/AASt");
		server.save();
		prefs.removePreferencesChangeListener(listener, "/SSET/AASt");
		server.save(true);
		assertEquals(Arrays.asList("/SSET/AASt/[SNam]:[A] for /SSET/AASt"), told);
	}

	@Test
	public void perCatalogAssetHandlingSetsAreKept() {
		JPack general = JPack.newRecordPack();
		// Three separate wrappers over one pack show that each setting lands in the pack itself:
		// the second finds the entry the first made, and the third reads both values.
		new CumulusApplicationGeneralPrefs(general).getOrCreateAssetHandlingSetAdvancedEntry("C").setAssetHandlingSetForCataloging("X");
		new CumulusApplicationGeneralPrefs(general).getAdvancedSettingsList().getAssetHandlingSetAdvancedEntry("C").setAssetHandlingSetForAccess("Y");
		CumulusApplicationGeneralPrefs.AssetHandlingSetAdvancedEntry read = new CumulusApplicationGeneralPrefs(general).getAdvancedSettingsList().getAssetHandlingSetAdvancedEntry("C");
		assertEquals("X", read.getAssetHandlingSetForCataloging());
		assertEquals("Y", read.getAssetHandlingSetForAccess());
	}

	/**
	 * Discards every save, so the queries built in the tests never write to the preferences store.
	 */
	private static class RecordingSaver extends PreferencesImpl.SaverAdapter {
		public void save(String path, JPack pack) {
		}
	}
}
