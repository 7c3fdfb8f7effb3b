/*
 * Round-trips a FieldValueChangedCondition through the pack a trigger stores. read binds the
 * condition, rereads its data pack, checks the type key and builds a new condition from the data
 * sub-pack with the same binding. Equality of the two then shows which settings survive. The test
 * also checks that an unbound condition refuses to produce its pack and that an unknown field's
 * short ID is written back unchanged. It also checks that a binding cloned with only the catalog
 * cannot host the condition.
 */
package com.norridex.cumulus.db.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CatalogNatives;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

public class ConditionPackTest implements FieldValueChangedConditionKeys, TriggerKeys {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** the condition as a trigger reads it back from its pack */
	private static FieldValueChangedCondition read(Condition condition, Binding binding) throws Exception {
		// bind must come first: without a binding, getData throws InvalidStateException, as the
		// test below checks.
		condition.bind(binding);
		JPack pack = new JPack(condition.getData().getData());
		assertEquals(condition.getType(), pack.getInt(KEY_TRIGGER_CONDITION_TYPE));
		return new FieldValueChangedCondition(pack.getPackage(KEY_TRIGGER_CONDITION_DATA), binding);
	}

	@Test
	public void fieldValueChangedSettingsSurviveTheirPack() throws Exception {
		Catalog catalog = CatalogNatives.wrap(Model.catalogOf(folder.getRoot()));
		// This binding is to the catalog's records; clone(catalog) at the end drops the source
		// type and is expected to fail.
		Binding records = new Binding((Server) null).clone(catalog, Conditions.SOURCE_TYPE_RECORDS);
		try {
			new FieldValueChangedCondition(Model.SIZE).getData();
			fail("an unbound condition has no pack");
		} catch (InvalidStateException expected) {
		}

		JPack sub = JPack.newRecordPack();
		sub.putString(JPack.buildKey("Valu"), "x");
		FieldValueChangedCondition condition = new FieldValueChangedCondition(Model.SIZE);
		condition.setWaitForFieldCondition(true);
		condition.setFieldCondition(sub);
		assertEquals(condition, read(condition, records));
		// A condition on another field must differ, so the field takes part in equality.
		assertNotEquals(new FieldValueChangedCondition(Model.NAME), read(condition, records));
		// the field's sub-condition is kept only while it is waited for
		condition.setWaitForFieldCondition(false);
		assertEquals(new FieldValueChangedCondition(Model.SIZE), read(condition, records));
		// A condition with no field survives the round trip as well.
		assertEquals(new FieldValueChangedCondition(null), read(new FieldValueChangedCondition(null), records));

		// a field the layout lacks keeps its short ID
		JPack data = JPack.newRecordPack();
		// 999 stands for a short ID the catalog's layout does not contain.
		data.putInt(KEY_FIELD_SHORT_ID, 999);
		FieldValueChangedCondition unknown = new FieldValueChangedCondition(data, records);
		assertEquals(999, unknown.getData().getPackage(KEY_TRIGGER_CONDITION_DATA).getInt(KEY_FIELD_SHORT_ID));
		try {
			new FieldValueChangedCondition(data, records.clone(catalog));
			fail("a catalog binding has no fields");
		} catch (InvalidStateException expected) {
		}
	}
}
