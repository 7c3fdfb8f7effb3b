package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.utils.JPack;

/**
 * Data pack keys of a trigger and of its condition and action, shared by Trigger, Condition,
 * Action and the server module's TriggerData.
 */
public interface TriggerKeys
{
	public static final int KEY_TRIGGER_INFO = JPack.buildKey("TInf");
	public static final int KEY_TRIGGER_OWNER = JPack.buildKey("TOwn");
	public static final int KEY_TRIGGER_INITIATING_USER = JPack.buildKey("TIUs");
	public static final int KEY_TRIGGER_CONDITION = JPack.buildKey("TCnd");
	public static final int KEY_TRIGGER_CONDITION_TYPE = JPack.buildKey("TCTy");
	public static final int KEY_TRIGGER_CONDITION_DATA = JPack.buildKey("TCDt");
	public static final int KEY_TRIGGER_ACTION = JPack.buildKey("TAct");
	public static final int KEY_TRIGGER_ACTION_UID = JPack.buildKey("TAUI");
	public static final int KEY_TRIGGER_ACTION_DATA = JPack.buildKey("TADt");
}
