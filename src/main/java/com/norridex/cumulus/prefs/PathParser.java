package com.norridex.cumulus.prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a preferences path such as "/SSET/MoPr/[UID ]:[id]/SOpG" at each '/' that is not
 * escaped by a backslash, into PathEntry objects. Empty items (a leading or doubled '/') are
 * skipped.
 */
class PathParser {

	private final List<PathEntry> m_entries = new ArrayList<PathEntry>();
	private int m_next = 0;

	PathParser(String path) {
		StringBuilder item = new StringBuilder();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '\\' && i + 1 < path.length()) {
				item.append(c).append(path.charAt(++i));
			} else if (c == '/') {
				addEntry(item);
			} else {
				item.append(c);
			}
		}
		addEntry(item);
	}

	private void addEntry(StringBuilder item) {
		if (item.length() > 0)
			m_entries.add(new PathEntry(item.toString()));
		item.setLength(0);
	}

	boolean hasMoreEntries() {
		return m_next < m_entries.size();
	}

	PathEntry nextEntry() {
		return m_entries.get(m_next++);
	}
}
