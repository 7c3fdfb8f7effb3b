package com.norridex.common.utils.ui.swing.widgets.completion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Completions from a fixed map of names to entries, in the map's order.
 */
public class StaticCompletionContentProvider {
	private Map<String, CompletionEntry> entries;
	private boolean ignoreCase;

	public StaticCompletionContentProvider(Map<String, CompletionEntry> entries, boolean ignoreCase) {
		this.entries = entries;
		this.ignoreCase = ignoreCase;
	}

	/**
	 * The names that start with the prefix.
	 */
	public List<String> getCompletions(String prefix) {
		List<String> result = new ArrayList<String>();
		for (String name : entries.keySet()) {
			if (name.regionMatches(ignoreCase, 0, prefix, 0, prefix.length()))
				result.add(name);
		}
		return result;
	}

	public CompletionEntry getEntry(String name) {
		return entries.get(name);
	}

	/**
	 * What a completion inserts (the finished name) and what it shows about itself.
	 */
	public interface CompletionEntry {
		String getName();

		String getFinishedName();

		String getHelp();

		String getSignature();
	}
}
