/*
 * Maps licensed server feature flags to integer ids that run consecutively from 0x10000000 to
 * 0x10000011, and looks a flag up by id.
 */
package com.norridex.cumulus.constants;

public enum Feature {

	MORE_THAN_20_CLIENTS 				(0x10000000),
	MORE_THAN_4_WORKER_THREADS			(0x10000001),
	UNLIMITED_CATALOG_SIZE				(0x10000002),
	LIVE_FILTERING						(0x10000003),
	RECORD_CATEGORY_PERMISSIONS			(0X10000004),
	EDIT_FIELD_PERMISSIONS				(0X10000005),
	ROLES								(0X10000006),
	ADVANCED_AUTHENTICATOR_SUPPORT		(0X10000007),
	CATEGORY_SEARCH						(0X10000008),
	ORACLE_MIRROR						(0X10000009),
	CUSTOM_MASTER_CATEGORIES			(0X1000000A),
	AUTO_CATALOG_REFERENCED_ASSETS		(0X1000000B),
	SYNCHRONIZE_CATALOGS				(0X1000000C),
	REPORTING							(0X1000000D),
	SCHEDULED_CATALOGING				(0X1000000E),
	SITES_COMMUNITY						(0X1000000F),
	DEPARTMENTS							(0X10000010),
	FILESYSTEM_COMPANION				(0X10000011);

	private int id;

	private Feature(int id) {

		this.id=id;
	}

	public int getID() {
		return id;
	}

	/**
	 * Linear search over all constants: find(0x10000003) returns LIVE_FILTERING, and an id outside
	 * the range throws EnumConstantNotPresentException.
	 */
	public static Feature find(int id)	 {
		for(Feature e : values()) {
			if(e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(Feature.class, "Unable to find id "+id);
	}
}
