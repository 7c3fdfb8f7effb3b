package com.norridex.common.utils.ui.swing.widgets.completion;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

/**
 * Completion in a text pane: Ctrl+Space shows the names that start with the word before the
 * caret; the one chosen replaces the word.
 */
public class CompletionManager {
	private static final Object COMPLETE = new Object();

	public CompletionManager(Window owner, final StaticCompletionContentProvider provider, final JTextPane textPane) {
		final CompletionPopup popup = new CompletionPopup(owner, provider, textPane);
		textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), COMPLETE);
		textPane.getActionMap().put(COMPLETE, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String prefix = getWordBeforeCaret(textPane);
				popup.show(provider.getCompletions(prefix), prefix.length());
			}
		});
	}

	/**
	 * The letters, digits and underscores directly before the caret.
	 */
	static String getWordBeforeCaret(JTextPane textPane) {
		int caret = textPane.getCaretPosition();
		try {
			String text = textPane.getDocument().getText(0, caret);
			int start = caret;
			while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '_'))
				start--;
			return text.substring(start);
		} catch (BadLocationException e) {
			return "";
		}
	}
}
