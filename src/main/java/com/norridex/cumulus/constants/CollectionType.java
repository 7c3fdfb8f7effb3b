package com.norridex.cumulus.constants;

/**
 * The type of a saved collection; an auto collection gets a generated name.
 */
public enum CollectionType {

	COLLECTION							(0),
	AUTO_COLLECTION						(1);

	private int id;

	private CollectionType(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static CollectionType findType(int id) {
		for (CollectionType e : values()) {
			if (e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(CollectionType.class, "Unable to find id " + id);
	}
}
