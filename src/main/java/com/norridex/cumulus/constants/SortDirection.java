package com.norridex.cumulus.constants;

/**
 * Sort order of a collection or a sort field; the IDs are those of Cumulus.Ascending and
 * Cumulus.Descending.
 */
public enum SortDirection {

	ASCENDING							(0),
	DESCENDING							(1);

	private int id;

	private SortDirection(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static SortDirection find(int id) {
		for (SortDirection e : values()) {
			if (e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(SortDirection.class, "Unable to find id " + id);
	}
}
