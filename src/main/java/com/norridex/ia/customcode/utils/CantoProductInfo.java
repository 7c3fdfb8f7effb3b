/*
 * Immutable holder of one product's id, name and version, which InstalledProducts fills from the
 * attributes of one product element.
 */
package com.norridex.ia.customcode.utils;

/**
 * One installed product as listed by InstalledProducts.
 */
public class CantoProductInfo {
	private final String id;
	private final String name;
	private final String version;

	public CantoProductInfo(String id, String name, String version) {
		this.id = id;
		this.name = name;
		this.version = version;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
