/*
 * Listens to caret moves and highlights a bracket at the caret together with its partner, or the
 * lone bracket when findMatch finds no partner. Each update first removes the highlight tags
 * stored by the previous update, then checks the characters just before and at the caret.
 */
package com.norridex.common.utils.ui.swing.widgets.text;

import java.awt.Color;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlights the bracket next to the caret and the one matching it: ( ) [ ] { }. A bracket
 * without a match is highlighted in another colour.
 */
public class BracketMatcher implements CaretListener {
	private static final String OPEN = "([{";
	private static final String CLOSE = ")]}";
	private static final Highlighter.HighlightPainter MATCH = new DefaultHighlighter.DefaultHighlightPainter(new Color(0xC0, 0xE0, 0xFF));
	private static final Highlighter.HighlightPainter NO_MATCH = new DefaultHighlighter.DefaultHighlightPainter(new Color(0xFF, 0xC0, 0xC0));

	/**
	 * Holds the tags returned by addHighlight, so the next caret update can remove exactly these
	 * highlights.
	 */
	private Object[] highlights = new Object[0];

	public void caretUpdate(CaretEvent e) {
		JTextComponent component = (JTextComponent) e.getSource();
		Highlighter highlighter = component.getHighlighter();
		for (Object highlight : highlights)
			highlighter.removeHighlight(highlight);
		highlights = new Object[0];
		String text = component.getText().replace("\r\n", "\n");
		int caret = e.getDot();
		// The bracket before the caret wins. For example, in "(a)" with the caret at 3, pos is 2,
		// the ')'.
		int pos = -1;
		if (caret > 0 && caret <= text.length() && isBracket(text.charAt(caret - 1)))
			pos = caret - 1;
		else if (caret < text.length() && isBracket(text.charAt(caret)))
			pos = caret;
		if (pos == -1)
			return;
		int match = findMatch(text, pos);
		// If the text changed so an offset is invalid, highlights stays empty, as the previous
		// tags were already removed.
		try {
			if (match == -1) {
				highlights = new Object[] {highlighter.addHighlight(pos, pos + 1, NO_MATCH)};
			} else {
				highlights = new Object[] {highlighter.addHighlight(pos, pos + 1, MATCH), highlighter.addHighlight(match, match + 1, MATCH)};
			}
		} catch (BadLocationException ex) {
			// the text changed meanwhile
		}
	}

	private static boolean isBracket(char c) {
		return OPEN.indexOf(c) != -1 || CLOSE.indexOf(c) != -1;
	}

	/**
	 * The position of the bracket matching the one at pos, or -1.
	 */
	static int findMatch(String text, int pos) {
		char c = text.charAt(pos);
		int open = OPEN.indexOf(c);
		// The partner's kind is found by index: '[' is index 1 in OPEN, so its partner is
		// CLOSE.charAt(1), ']'.
		char other = open != -1 ? CLOSE.charAt(open) : OPEN.charAt(CLOSE.indexOf(c));
		int step = open != -1 ? 1 : -1;
		int depth = 0;
		// Opening brackets scan right and closing brackets scan left, and only the same bracket
		// kind changes depth. For example, "(a(b))" from 0 gives depth 1 at 0, 2 at 2, 1 at 4 and
		// 0 at 5, so it returns 5.
		for (int i = pos; i >= 0 && i < text.length(); i += step) {
			if (text.charAt(i) == c)
				depth++;
			else if (text.charAt(i) == other && --depth == 0)
				return i;
		}
		return -1;
	}
}
