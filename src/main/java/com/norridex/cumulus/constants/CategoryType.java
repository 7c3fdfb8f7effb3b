package com.norridex.cumulus.constants;

/**
 * The type of a category, as the runtime stores it in the category type field.
 */
public enum CategoryType {

	NORMAL								(0),
	RELATED								(1),
	MASTER								(2),
	MAC_DIRECTORY						(3),
	WINDOWS_DIRECTORY					(4),
	URL_DIRECTORY						(5);

	private int id;

	private CategoryType(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static CategoryType findType(int id) {
		for (CategoryType e : values()) {
			if (e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(CategoryType.class, "Unable to find id " + id);
	}
}
