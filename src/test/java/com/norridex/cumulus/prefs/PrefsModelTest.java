package com.norridex.cumulus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.LayoutNatives;
import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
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

	private final PreferencesImpl prefs = new PreferencesImpl(null);

	@Before
	public void store() {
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
		Model.preferences.put("/USRS/[UUID]:[u1]", user.getData());
	}

	private static JPack namedSet(String name) {
		JPack set = JPack.newRecordPack();
		set.putString(NamedSet.KEY_NAME, name);
		return set;
	}

	private AssetActionsList actions(String path) {
		return (AssetActionsList) prefs.getPreferences(path + "/AASt");
	}

	@Test
	public void setListCopyRenameDeleteAndSharing() throws Exception {
		AssetActionsList server = actions("/SSET");
		assertTrue(server.isShared());
		AssetAction a = server.getAssetAction("A");
		a.setDisplayName(1, "Shown");
		server.copy("B", a, false, false);
		try {
			server.copy("A", a, false, false);
			fail("a name the list holds is refused");
		} catch (InvalidNameException expected) {
		}
		AssetAction b = server.getAssetAction("B");
		assertEquals("B", b.getDisplayName(1, true));
		server.rename("C", b, false, false);
		server.setAsDefault(b);
		server.copy("D", b, true, true);
		assertEquals(Arrays.asList("A", "C", "D"), server.getAssetActionNames());
		server.delete(server.getAssetAction("A"));
		server.save();

		server = actions("/SSET");
		assertEquals(Arrays.asList("C", "D"), server.getAssetActionNames());
		assertTrue(server.getAssetAction("C").getIsDefault());
		assertFalse("a copy is never the default", server.getAssetAction("D").getIsDefault());
		assertNull(server.getAssetAction("A"));

		AssetActionsList user = actions("/USRS/[UUID]:[u1]");
		assertFalse(user.isShared());
		AssetAction c = server.getAssetAction("C");
		prefs.setItemSharing(c, server, user);
		assertEquals(Arrays.asList("D"), server.getAssetActionNames());
		assertEquals(Arrays.asList("C"), user.getAssetActionNames());
		assertFalse(c.isShared());
		try {
			prefs.setItemSharing(c, server, user);
			fail("the item is not in the old manager");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void queryConditionWrittenAndReadBack() {
		RecordingSaver saver = new RecordingSaver();
		Query query = new Query(JPack.newRecordPack(), saver, "/SSET/RQry/[SNam]:[q]", prefs, null);
		QueryConditionList list = query.getQueryConditionList();
		GUID first = new GUID(), second = new GUID();
		list.appendQueryCondition().setFieldUID(first);
		QueryCondition condition = list.appendQueryCondition();
		condition.setFieldUID(second);
		QueryConditionInteger integer = condition.getQueryConditionInteger();
		integer.setMatchMode(QueryConditionInteger.MatchMode.DOESNT_MATCH);
		integer.setComparisonMode(QueryConditionInteger.ComparisonMode.LIST);
		integer.setComparisonListValues(Arrays.asList(3, 5));

		Query read = new Query(new JPack(query.getPack().getData()), saver, "/SSET/RQry/[SNam]:[q]", prefs, null);
		List<QueryCondition> conditions = read.getQueryConditionList().getQueryConditions();
		assertEquals(2, conditions.size());
		assertEquals(1, conditions.get(1).getPosition());
		QueryConditionInteger readInteger = conditions.get(1).getQueryConditionInteger();
		assertEquals(QueryConditionInteger.MatchMode.DOESNT_MATCH, readInteger.getMatchMode());
		assertEquals(QueryConditionInteger.ComparisonMode.LIST, readInteger.getComparisonMode());
		assertEquals(Arrays.asList(3, 5), readInteger.getComparisonListValues());

		read.getQueryConditionList().deleteQueryCondition(0);
		read.getQueryConditionList().deleteQueryCondition(7);
		conditions = new Query(new JPack(read.getPack().getData()), saver, null, prefs, null).getQueryConditionList().getQueryConditions();
		assertEquals(1, conditions.size());
		assertEquals(0, conditions.get(0).getPosition());
		assertEquals(second, conditions.get(0).getFieldUID());
	}

	@Test
	public void numericConditionsReadBackTheirRangeAndListQueries() throws Exception {
		Query query = new Query(JPack.newRecordPack(), new RecordingSaver(), "/SSET/RQry/[SNam]:[q]", prefs, null);
		QueryConditionList list = query.getQueryConditionList();
		QueryCondition range = list.appendQueryCondition(), values = list.appendQueryCondition(), existing = list.appendQueryCondition();
		range.getQueryConditionInteger().setComparisonRangeFromValue(3);
		range.getQueryConditionInteger().setComparisonRangeToValue(9);
		range.getQueryConditionLong().setMatchMode(QueryConditionLong.MatchMode.DOESNT_MATCH);
		range.getQueryConditionLong().setComparisonRangeFromValue(5000000000L);
		range.getQueryConditionLong().setComparisonRangeToValue(6000000000L);
		range.getQueryConditionDouble().setComparisonRangeToValue(2.5);
		range.getQueryConditionResolution().setComparisonRangeFromValue(72);
		range.getQueryConditionDataSize().setComparisonRangeFromValue(1024);
		range.getQueryConditionDataSize().setComparisonRangeToValue(2048);
		range.getQueryConditionDataSizeLong().setComparisonRangeFromValue(1L << 40);
		range.getQueryConditionLengthInInch().setComparisonRangeToValue(8.5);
		range.getQueryConditionDateOnly().setComparisonRangeFromValue((4002024 << 9) | (1 << 5) | 1);
		range.getQueryConditionDateOnly().setComparisonRangeToValue((4002024 << 9) | (12 << 5) | 31);
		range.getQueryConditionTimeOnly().setMatchMode(QueryConditionTimeOnly.MatchMode.DOESNT_MATCH);
		range.getQueryConditionTimeOnly().setComparisonRangeFromValue(3723000);
		values.getQueryConditionInteger().setComparisonMode(QueryConditionInteger.ComparisonMode.LIST);
		values.getQueryConditionInteger().setComparisonListValues(Arrays.asList(3, 5));
		values.getQueryConditionLong().setComparisonMode(QueryConditionLong.ComparisonMode.LIST);
		values.getQueryConditionLong().setMatchMode(QueryConditionLong.MatchMode.DOESNT_MATCH);
		values.getQueryConditionLong().setComparisonListValues(Arrays.asList(7L, 8L));
		values.getQueryConditionDouble().setComparisonMode(QueryConditionDouble.ComparisonMode.LIST);
		values.getQueryConditionDouble().setComparisonListValues(Arrays.asList(0.5));
		values.getQueryConditionResolution().setComparisonMode(QueryConditionResolution.ComparisonMode.LIST);
		values.getQueryConditionResolution().setComparisonListValues(Arrays.asList(new ResolutionFieldValue(300), new ResolutionFieldValue(600)));
		values.getQueryConditionDateOnly().setComparisonMode(QueryConditionDateOnly.ComparisonMode.LIST);
		values.getQueryConditionDateOnly().setMatchMode(QueryConditionDateOnly.MatchMode.DOESNT_MATCH);
		values.getQueryConditionDateOnly().setComparisonListValues(Arrays.asList(new DateOnlyFieldValue((4002024 << 9) | (2 << 5) | 29)));
		values.getQueryConditionTimeOnly().setComparisonMode(QueryConditionTimeOnly.ComparisonMode.LIST);
		values.getQueryConditionTimeOnly().setComparisonListValues(Arrays.asList(new TimeOnlyFieldValue(0), new TimeOnlyFieldValue(45296000)));
		existing.getQueryConditionInteger().setComparisonMode(QueryConditionInteger.ComparisonMode.EXISTING_VALUES);
		existing.getQueryConditionInteger().setComparisonExistingValues(Arrays.asList(new IntFieldData(new GUID(), 1, 4)));
		existing.getQueryConditionTimeOnly().setOption(JPack.buildKey("Comp"), 2);

		List<QueryCondition> read = new Query(new JPack(query.getPack().getData()), new RecordingSaver(), null, prefs, null).getQueryConditionList().getQueryConditions();
		FieldDefinition field = LayoutNatives.getFieldDefinition1(null, Model.SIZE);
		set(field, "layout", Handles.wrap(Layout.class, field, null, "AssetRecords"));
		set(field, "cumulusSession", CumulusSessionNatives.session());
		String f = "\"" + Model.SIZE + ":File Data Size\"";
		QueryCondition r = read.get(0), v = read.get(1);
		String[][] queries = {
			{ r.getQueryConditionInteger().toQueryString(null, field), "(" + f + " >= 3 && " + f + " <= 9)" },
			{ r.getQueryConditionLong().toQueryString(null, field), "(" + f + " < 5000000000 || " + f + " > 6000000000)" },
			{ r.getQueryConditionDouble().toQueryString(null, field), "(" + f + " <= 2.5)" },
			{ r.getQueryConditionResolution().toQueryString(null, field), "(" + f + " >= 72.0)" },
			{ r.getQueryConditionDataSize().toQueryString(null, field), "(" + f + " >= 1024 && " + f + " <= 2048)" },
			{ r.getQueryConditionDataSizeLong().toQueryString(null, field), "(" + f + " >= 1099511627776)" },
			{ r.getQueryConditionLengthInInch().toQueryString(null, field), "(" + f + " <= 8.5)" },
			{ r.getQueryConditionDateOnly().toQueryString(null, field), "(" + f + " >= 2024-01-01 && " + f + " <= 2024-12-31)" },
			{ r.getQueryConditionTimeOnly().toQueryString(null, field), "(" + f + " < 01:02:03)" },
			{ v.getQueryConditionInteger().toQueryString(null, field), "(" + f + " == 3 || " + f + " == 5)" },
			{ v.getQueryConditionLong().toQueryString(null, field), "(" + f + " != 7 && " + f + " != 8)" },
			{ v.getQueryConditionDouble().toQueryString(null, field), "(" + f + " == 0.5)" },
			{ v.getQueryConditionResolution().toQueryString(null, field), "(" + f + " == 300.0 || " + f + " == 600.0)" },
			{ v.getQueryConditionDateOnly().toQueryString(null, field), "(" + f + " != 2024-02-29)" },
			{ v.getQueryConditionTimeOnly().toQueryString(null, field), "(" + f + " == 00:00:00 || " + f + " == 12:34:56)" },
			{ read.get(2).getQueryConditionInteger().toQueryString(null, field), "((" + f + " >= 1 && " + f + " <= 4))" },
		};
		for (String[] pair : queries) {
			assertEquals(pair[1], pair[0]);
		}
		assertFalse(r.getQueryConditionDouble().isFieldDataMode());
		assertTrue(read.get(2).getQueryConditionInteger().isFieldDataMode());
		assertEquals(1, read.get(2).getQueryConditionInteger().getFieldData().size());
		try {
			read.get(2).getQueryConditionTimeOnly().getComparisonMode();
			fail("a time only condition has no existing values mode");
		} catch (EnumConstantNotPresentException expected) {
		}
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	public void modulePreferencesKeptPerModule() {
		int key = JPack.buildKey("Valu");
		for (String module : new String[] { "mod.a", "mod.b" }) {
			JPack pack = JPack.newRecordPack();
			pack.putString(key, module);
			prefs.setModulePreferences(module, true, pack);
		}
		JPack changed = JPack.newRecordPack();
		changed.putString(key, "changed");
		prefs.setModulePreferences("mod.a", true, changed);

		assertEquals("changed", prefs.getModulePreferences("mod.a", true).getString(key));
		assertEquals("mod.b", prefs.getModulePreferences("mod.b", true).getString(key));
		assertFalse(prefs.getModulePreferences("mod.c", true).hasItem(key));
	}

	@Test
	public void changeListenersToldBeforeAndAfter() {
		final List<String> told = new ArrayList<String>();
		final AssetActionsList server = actions("/SSET");
		final AssetAction a = server.getAssetAction("A");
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
		prefs.addPreferencesChangeListener(listener, "/SSET/AASt");
		server.save();
		prefs.removePreferencesChangeListener(listener, "/SSET/AASt");
		server.save(true);
		assertEquals(Arrays.asList("/SSET/AASt/[SNam]:[A] for /SSET/AASt"), told);
	}

	private static class RecordingSaver extends PreferencesImpl.SaverAdapter {
		public void save(String path, JPack pack) {
		}
	}
}
