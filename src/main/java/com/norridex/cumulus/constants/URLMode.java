package com.norridex.cumulus.constants;

/**
 * What a link in a PDF made by a print set points to.
 */
public enum URLMode {

	SHOW_RECORD							(0),
	THUMBNAIL_URL						(1),
	PREVIEW_URL							(2),
	ASSET_URL							(3);

	private int id;

	private URLMode(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static URLMode find(int id) {
		for (URLMode e : values()) {
			if (e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(URLMode.class, "Unable to find id " + id);
	}
}
