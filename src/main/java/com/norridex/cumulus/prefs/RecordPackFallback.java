package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * PackFallback implementation which generates a RecordPack.
 */
public class RecordPackFallback implements PackFallback {

	/**
	 * Creates and returns a new RecordPack.
	 * @see com.norridex.cumulus.prefs.PackFallback#generatePack()
	 */
	@Override
	public JPack generatePack() {
		// Every call asks JPack for a record pack; nothing is cached here.
		return JPack.newRecordPack();
	}

}
