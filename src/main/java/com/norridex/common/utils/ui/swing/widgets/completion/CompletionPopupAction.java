/*
 * Offers every name of a map, in its key order, as a popup at a text pane's caret. The popup gets
 * its own case-sensitive provider over the same map, so help and finished names come from these
 * entries.
 */
package com.norridex.common.utils.ui.swing.widgets.completion;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JTextPane;

/**
 * Action that shows all names of a map at the caret of a text pane; the one chosen is inserted
 * there.
 */
public class CompletionPopupAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private Map<String, StaticCompletionContentProvider.CompletionEntry> entries;
	private CompletionPopup completionPopup;
	private JTextPane textPane;

	public CompletionPopupAction(Window owner, String name, Map<String, StaticCompletionContentProvider.CompletionEntry> entries, JTextPane textPane) {
		super(name);
		this.entries = entries;
		this.textPane = textPane;
		completionPopup = new CompletionPopup(owner, new StaticCompletionContentProvider(entries, false), textPane);
	}

	public CompletionPopup getCompletionPopup() {
		return completionPopup;
	}

	public void actionPerformed(ActionEvent e) {
		textPane.requestFocusInWindow();
		// A prefix length of zero means nothing before the caret is removed; the finished name is
		// only inserted.
		completionPopup.show(new ArrayList<String>(entries.keySet()), 0);
	}
}
