/*
 * Reads the position, alignment and leader of one stored tab stop record, each falling back to
 * zero when unset.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * One tab stop of a PrintSetTabSet, with the values of a javax.swing.text.TabStop.
 */
public class PrintSetTabStop extends BaseManager
{
	/**
	 * Package-visible so PrintSetTabSet writes its records under these same keys.
	 */
	static final int KEY_POSITION = JPack.buildKey("TPos");
	static final int KEY_ALIGNMENT = JPack.buildKey("TAln");
	static final int KEY_LEADER = JPack.buildKey("TLdr");

	protected PrintSetTabStop(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public float getPosition()
	{
		// The position is stored as a double and narrowed to float on reading.
		return (float)getOption(KEY_POSITION, 0.0);
	}

	public int getAlignment()
	{
		return getOption(KEY_ALIGNMENT, 0);
	}

	public int getLeader()
	{
		return getOption(KEY_LEADER, 0);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
