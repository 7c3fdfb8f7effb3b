package com.norridex.cumulus.constants;

/**
 * The role of a field in a group of fields holding one value per content language: a base
 * field has one child field per language.
 */
public enum MultipleLanguagesFieldType {

	NO_MULTIPLE_LANGUAGE					(0),
	BASE_FIELD							(1),
	CHILD_FIELD							(2);

	private int id;

	private MultipleLanguagesFieldType(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static MultipleLanguagesFieldType find(int id) {
		for (MultipleLanguagesFieldType e : values()) {
			if (e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(MultipleLanguagesFieldType.class, "Unable to find id " + id);
	}
}
