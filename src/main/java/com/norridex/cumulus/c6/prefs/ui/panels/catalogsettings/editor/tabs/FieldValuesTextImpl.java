/*
 * Builds two text fields, one for the field's initial value and one for its fallback value, each
 * pre-filled from the inherited catalogField. A shared TextListener turns every document change
 * into a call that writes the whole current text back to catalogField, so the field always matches
 * what is typed.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Field values tab with the initial and the fallback value typed as text, as for string and
 * number fields. Every edit is written into the field at once.
 */
public class FieldValuesTextImpl extends FieldValuesPlainImpl
{
	public FieldValuesTextImpl(FieldEditorDialog fieldEditorDialog)
	{
		super(fieldEditorDialog);
	}

	protected boolean hasInitialValue()
	{
		return true;
	}

	protected JComponent getInitialValueComponent()
	{
		// The listener is attached only after the text is set, so filling the field from the
		// current value does not write it back.
		final JTextField textField = new JTextField(catalogField.getInitialValue());
		textField.getDocument().addDocumentListener(new TextListener()
		{
			void changed()
			{
				catalogField.setInitialValue(textField.getText());
			}
		});
		return textField;
	}

	protected JComponent getFallbackValueComponent()
	{
		final JTextField textField = new JTextField(catalogField.getFallbackValue());
		textField.getDocument().addDocumentListener(new TextListener()
		{
			void changed()
			{
				catalogField.setFallbackValue(textField.getText());
			}
		});
		return textField;
	}

	/**
	 * All three document callbacks route to changed(), so inserts, removals and attribute changes
	 * all trigger a full write of the text.
	 */
	private abstract static class TextListener implements DocumentListener
	{
		abstract void changed();

		public void insertUpdate(DocumentEvent e)
		{
			changed();
		}

		public void removeUpdate(DocumentEvent e)
		{
			changed();
		}

		public void changedUpdate(DocumentEvent e)
		{
			changed();
		}
	}
}
