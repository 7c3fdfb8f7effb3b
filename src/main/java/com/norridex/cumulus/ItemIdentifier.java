package com.norridex.cumulus;

/**
 * Identifies an item across catalogs by its catalog ID and its item ID. Used as a hash key.
 */
public class ItemIdentifier {

	private final int m_catalogID;
	private final int m_itemID;

	public ItemIdentifier(int catalogID, int itemID) {
		m_catalogID = catalogID;
		m_itemID = itemID;
	}

	public int getCatalogID() {
		return m_catalogID;
	}

	public int getItemID() {
		return m_itemID;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ItemIdentifier))
			return false;
		ItemIdentifier other = (ItemIdentifier) o;
		return m_catalogID == other.m_catalogID && m_itemID == other.m_itemID;
	}

	public int hashCode() {
		return 31 * m_catalogID + m_itemID;
	}

	/**
	 * "catalogID:itemID", e.g. "5:7".
	 */
	public String toString() {
		return m_catalogID + ":" + m_itemID;
	}
}
