package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.utils.JPack;

/**
 * Data pack keys shared by FieldValueChangedCondition's load and save.
 */
public interface FieldValueChangedConditionKeys
{
	// Keys for the item data pack
	public static final int   KEY_DO_NOT_USE_SPECIFIC_FIELD  = JPack.buildKey("DNUF"); //detect field
																						// change on any
																						// field
	public static final int   KEY_FIELD_SHORT_ID = JPack.buildKey("Fild");
	// wait until the field also meets the condition stored under KEY_SPECIFIC_CONDITION
	public static final int   KEY_WAIT_FOR_SPECIFIC_CONDITION = JPack.buildKey("WSCd");
	public static final int   KEY_SPECIFIC_CONDITION = JPack.buildKey("SCnd");
}
