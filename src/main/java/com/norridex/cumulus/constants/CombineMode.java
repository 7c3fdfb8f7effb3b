package com.norridex.cumulus.constants;

/**
 * How a find combines with the current collection; the IDs are those of Cumulus.FindNew,
 * FindAgain (narrow) and FindExtend (broaden).
 */
public enum CombineMode {

	FIND_NEW								(0),
	FIND_NARROW							(1),
	FIND_BROADEN							(2);

	private int id;

	private CombineMode(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
