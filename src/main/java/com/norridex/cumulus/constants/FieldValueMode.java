package com.norridex.cumulus.constants;

/**
 * Whether a field holds values the user enters or values computed by a formula.
 */
public enum FieldValueMode {

	USER_VALUE							(0),
	FORMULA_VALUE						(1);

	private int id;

	private FieldValueMode(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static FieldValueMode findType(int id) {
		for (FieldValueMode e : values()) {
			if (e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(FieldValueMode.class, "Unable to find id " + id);
	}
}
