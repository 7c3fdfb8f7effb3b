/*
 * Filters typed or pasted text so the field holds only digits and, when the constructor flag is
 * set, the default locale's decimal separator; removals pass unfiltered.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets;

import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that takes only digits and, with decimals allowed, the decimal separator.
 */
public class NumberDocument extends PlainDocument
{
	private boolean allowDecimals;

	public NumberDocument(boolean allowDecimals)
	{
		this.allowDecimals = allowDecimals;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		if (text == null)
			return;
		char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		for (char c : text.toCharArray())
		{
			// One rejected character drops the whole insertion, so pasting "12a" adds nothing;
			// Character.isDigit also accepts non-Latin digits.
			if (!Character.isDigit(c) && !(allowDecimals && c == separator))
				return;
		}
		super.insertString(offset, text, attributes);
	}
}
