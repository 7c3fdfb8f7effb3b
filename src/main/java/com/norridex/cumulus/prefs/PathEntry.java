package com.norridex.cumulus.prefs;

/**
 * One item of a preferences path, as PathParser splits it: either a record key such as "SubT",
 * or a list entry "[key1:key2]:[value1:value2]" that selects an element of a list by its keys.
 * Backslash escapes (see Str.escapePathItem) are removed from a record key.
 */
public class PathEntry {

	private final String m_item;
	private final boolean m_list;

	PathEntry(String item) {
		m_item = item;
		m_list = item.startsWith("[");
	}

	public boolean isList() {
		return m_list;
	}

	public boolean isRecord() {
		return !m_list;
	}

	/**
	 * The unescaped key of a record entry, or null for a list entry.
	 */
	public String getRecordKey() {
		if (m_list)
			return null;
		StringBuilder key = new StringBuilder(m_item.length());
		for (int i = 0; i < m_item.length(); i++) {
			char c = m_item.charAt(i);
			if (c == '\\' && i + 1 < m_item.length())
				c = m_item.charAt(++i);
			key.append(c);
		}
		return key.toString();
	}
}
