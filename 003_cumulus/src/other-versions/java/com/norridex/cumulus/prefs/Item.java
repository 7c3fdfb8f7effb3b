package com.norridex.cumulus.prefs;

/**
 * Denotes an item that can be managed by ItemManager. Different implementations of this interface
 * are included in the prefs, e.g. CategoryViewSet. This interface harmonizes
 * these different implementations.
 */
public interface Item
{
	/**
	 * getID is the identifier that ItemManager methods take as id.
	 */
	public String getID();
	public boolean isDefault();
}
