package com.norridex.cumulus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.InvalidNameException;

import org.junit.Before;
import org.junit.Test;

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
