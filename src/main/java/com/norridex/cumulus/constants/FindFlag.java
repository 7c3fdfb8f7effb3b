package com.norridex.cumulus.constants;

import java.util.EnumSet;

/**
 * Flags that change how a find runs; getAll combines a set of them into the int the runtime
 * takes. The IDs of the two FIND_MISSING flags are those of Cumulus.FIND_MISSING_*.
 */
public enum FindFlag {

	FIND_MISSING_FIELDS_REPLACE			(0x20000),
	FIND_MISSING_STRING_LIST_VALUES_REPLACE	(0x80000),
	SEARCH_CATEGORIES_USE_USER_SETTINGS	(0x100000);

	private int id;

	private FindFlag(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	/**
	 * ORs the IDs of the given flags; an empty set gives 0.
	 */
	public static int getAll(EnumSet<FindFlag> flags) {
		int result = 0;
		for (FindFlag flag : flags)
			result |= flag.id;
		return result;
	}
}
