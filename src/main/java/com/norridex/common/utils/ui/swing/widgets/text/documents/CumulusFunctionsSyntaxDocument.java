/*
 * A styled document that recolours its whole text after every insert or remove, using a scan
 * scheduled on the event queue. Inserted text always gets the normal attributes, whatever the
 * caller passes. Each scan resets everything to normal, then walks left to right, colouring quoted
 * strings, {field} references, numbers and names followed by '('. The token styles copy the normal
 * attributes first, so a monospaced family chosen by a subclass carries over to them.
 */
package com.norridex.common.utils.ui.swing.widgets.text.documents;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Document for query and field formula texts that colours them as they are edited: quoted
 * strings, numbers, function names (a name followed by an opening bracket) and field
 * references in curly brackets. Subclasses can ask for a monospaced font.
 */
public class CumulusFunctionsSyntaxDocument extends DefaultStyledDocument {
	private static final long serialVersionUID = 1L;

	private SimpleAttributeSet normal = new SimpleAttributeSet();
	private SimpleAttributeSet string = new SimpleAttributeSet();
	private SimpleAttributeSet number = new SimpleAttributeSet();
	private SimpleAttributeSet function = new SimpleAttributeSet();
	private SimpleAttributeSet field = new SimpleAttributeSet();

	public CumulusFunctionsSyntaxDocument() {
		// This hook is called from the constructor, before a subclass's fields are initialised, so
		// an override should return a constant.
		if (isMonospacedFont())
			StyleConstants.setFontFamily(normal, "Monospaced");
		// The copies are made after the family is set, so that every token style inherits it.
		string.addAttributes(normal);
		number.addAttributes(normal);
		function.addAttributes(normal);
		field.addAttributes(normal);
		StyleConstants.setForeground(string, new Color(0x00, 0x80, 0x00));
		StyleConstants.setForeground(number, new Color(0x80, 0x00, 0x80));
		StyleConstants.setForeground(function, new Color(0x00, 0x00, 0xC0));
		StyleConstants.setBold(function, true);
		StyleConstants.setForeground(field, new Color(0x80, 0x40, 0x00));
	}

	protected boolean isMonospacedFont() {
		return false;
	}

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		super.insertString(offset, str, normal);
		highlightLater();
	}

	public void remove(int offset, int length) throws BadLocationException {
		super.remove(offset, length);
		highlightLater();
	}

	/**
	 * Attributes can't change while the document notifies its listeners, so the colouring runs
	 * afterwards.
	 */
	private void highlightLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				highlight();
			}
		});
	}

	void highlight() {
		String text;
		try {
			text = getText(0, getLength());
		} catch (BadLocationException e) {
			return;
		}
		// Resetting the whole text first clears colours left by earlier scans, such as a string
		// whose closing quote was just deleted.
		setCharacterAttributes(0, text.length(), normal, true);
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int start = i;
			if (c == '"' || c == '\'') {
				// There are no escapes: the next quote of the same kind ends the string. An
				// unterminated quote runs to the end, so "'abc" colours all 4 characters.
				i = text.indexOf(c, i + 1);
				i = i == -1 ? text.length() : i + 1;
				setCharacterAttributes(start, i - start, string, true);
			} else if (c == '{') {
				i = text.indexOf('}', i + 1);
				i = i == -1 ? text.length() : i + 1;
				setCharacterAttributes(start, i - start, field, true);
			} else if (Character.isDigit(c)) {
				// Dots count as part of a number, so "3.14.5" is coloured as one number. Digits
				// inside a name are taken by the name branch instead.
				while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
					i++;
				setCharacterAttributes(start, i - start, number, true);
			} else if (Character.isLetter(c) || c == '_') {
				while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
					i++;
				int next = i;
				// Only spaces may sit between a name and '(': "max (" is a function, but "max\t("
				// is not. A name that is not a function stays normal, and i has already moved past
				// it.
				while (next < text.length() && text.charAt(next) == ' ')
					next++;
				if (next < text.length() && text.charAt(next) == '(')
					setCharacterAttributes(start, i - start, function, true);
			} else {
				// Any other character is skipped by one.
				i++;
			}
		}
	}
}
