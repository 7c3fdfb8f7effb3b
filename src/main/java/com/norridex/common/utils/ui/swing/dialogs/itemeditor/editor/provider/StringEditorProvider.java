/*
 * Builds a one-field text editor for an item editor dialog. Each createEditor call returns a new
 * editor: getEditorComponent builds a scrolling text pane sized to the layout's line count,
 * updateEditorComponent loads the item's string value into it, and saveEditorComponent writes the
 * text back. A changedValue flag, shared by these methods, records edits made since the last load.
 * Document edits set it and notify the supplied change listener, and focus loss notifies again
 * while it is set. getEditorComponent must run first, because it creates the text pane the other
 * methods use.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.StringRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.Str;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class StringEditorProvider implements EditorProvider
{
	@Override
	public Editor createEditor()
	{
		// The fields of this anonymous editor carry state for one field from getEditorComponent
		// through later update and save calls.
		return new BaseEditor()
		{
			private JTextPane textPane;
			// Stays zero until getEditorComponent computes the space above the first text line.
			private int fieldNameTopOffset = 0;
			// Set by any document change and cleared at the end of updateEditorComponent, so
			// saveEditorComponent writes only text edited after the last load.
			private boolean changedValue;
			
			@Override
			public JComponent getEditorComponent(final FieldDefinition fieldDefinition, final String viewSet, final RecordField fieldLayout, final ItemEditor itemEditor, final ChangeListener changeListener)
			{
				// Insert only displayable glyphs, each with the attributes provided by ComponentHelper.
				textPane = new JTextPane();
				// Every insertion, whether typed, pasted or from setText, passes through here and
				// is split into the runs that getDisplayableGlyphs returns. Each run goes in with
				// its own attributes, and the passed attributes are ignored. If runs of length 2
				// and 3 come back for offset 5, they land at 5 and 7.
				textPane.setDocument(new DefaultStyledDocument()
				{
					@Override
					public void insertString(int offs, String text, AttributeSet a) throws BadLocationException
					{
						for (Map.Entry<String, AttributeSet> entry : ComponentHelper.getDisplayableGlyphs(textPane, text).entrySet())
						{
							String displayableGlyph = entry.getKey();
							super.insertString(offs, displayableGlyph, entry.getValue());
							offs += displayableGlyph.length();
						}
						// Leaves the caret after the last inserted run; in the example above that
						// is offset 10.
						textPane.setCaretPosition(offs);
					}
				});
				
				textPane.getDocument().addDocumentListener(new DocumentListener()
				{
					// One ChangeEvent is created on first use and reused; its source is the
					// provider instance, not the editor.
					private ChangeEvent changeEvent = null;
					
					@Override
					public void insertUpdate(DocumentEvent e)
					{
						handleChange();
					}
					
					@Override
					public void removeUpdate(DocumentEvent e)
					{
						handleChange();
					}
					
					@Override
					public void changedUpdate(DocumentEvent e)
					{
						handleChange();
					}
					
					// Insert, remove and attribute changes all route here, so any of them counts
					// as an edit.
					private void handleChange()
					{
						changedValue = true;
						if (changeListener != null)
						{
							changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(StringEditorProvider.this) : changeEvent);
						}
					}
				});
				
				textPane.addFocusListener(new FocusAdapter()
				{
					private ChangeEvent changeEvent = null;
					
					@Override
					public void focusLost(FocusEvent e)
					{
						// The flag is not cleared here, so every focus loss after an edit notifies
						// again until the next load.
						if (changedValue && changeListener != null)
						{
							changeListener.stateChanged(changeEvent == null ? changeEvent = new ChangeEvent(StringEditorProvider.this) : changeEvent);
						}
					}
				});
				
				ComponentHelper.setTextComponentFocusTraversalBehaviour(textPane);

		/*
			Adjust the left inset.
		*/
				Insets margin = textPane.getMargin();
				// Writing the insets back through setMargin makes the one-pixel left margin take
				// effect.
				margin.left = 1;
				textPane.setMargin(margin);

		/*
			Calculate the needed height for the text pane
			and update the size of the text pane and it's scroll pane.
			Also with the enforced number of text lines.
		*/
				final FontMetrics fm = textPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));
				// Uses the layout's font, which applyFontOptions puts on the pane further down, so
				// the height matches the text as displayed.
				final int lineHeight = fm.getHeight();
				final int lines = fieldLayout.getTextNumberOfLines();

				final JScrollPane scrollPane = new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				final Insets scrollPaneInsets = scrollPane.getInsets();
				final Insets textPaneMargins = textPane.getMargin();
				// For margins 3+3, a 16-pixel line, 4 lines and scroll insets 1+1, this gives 6 +
				// 64 + 2 = 72.
				final int wantedHeight = textPaneMargins.top + textPaneMargins.bottom + lineHeight * lines + scrollPaneInsets.top + scrollPaneInsets.bottom;

				textPane.setPreferredSize(new Dimension(10, wantedHeight));
				textPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

				// The viewport and the scroll pane may stretch to any width but are held at
				// wantedHeight.
				scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
				scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

				ComponentHelper.applyFontOptions(fieldLayout, textPane);

				// Lets a caller align the field label with the first text line.
				fieldNameTopOffset = textPaneMargins.top + scrollPaneInsets.top;

				return scrollPane;
			}

			@Override
			public int getFieldNameTopOffset()
			{
				return fieldNameTopOffset;
			}

			@Override
			public void updateEditorComponent(final FieldDefinition fieldDefinition, final RecordField fieldLayout, final Item item, final boolean readOnly)
			{
				final GUID guid = fieldDefinition.getFieldUID();
				// Use an empty string when the item has no value for this field.
				textPane.setText(item.hasValue(guid) ? item.getStringValue(guid) : "");
				// setText just fired document events that set changedValue; the flag is reset at
				// the end of this method. Moving the caret to the start keeps the first line in
				// view.
				textPane.setCaretPosition(0);
				// Editing needs both a non-read-only call and an editable field definition; the
				// background colour shows which state applies.
				final boolean isEditable = !readOnly && fieldDefinition.isEditable();
				textPane.setEditable(isEditable);
				textPane.setBackground(isEditable ? UIManager.getColor("TextField.background") : UIManager.getColor("TextField.inactiveBackground"));

				// Reset flag.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				return new StringRenderer(fieldLayout);
			}

			@Override
			public void saveEditorComponent(final FieldDefinition fieldDefinition, final Item item)
			{
				// An unchanged value is never written, so loading and saving without edits leaves
				// the item untouched.
				if (changedValue && fieldDefinition.isEditable())
				{
					final String newText = textPane.getText();
					// If field has been emptied then we want to clear the field value, too.
					if (!Str.isEmpty(newText))
					{
						item.setStringValue(fieldDefinition.getFieldUID(), newText);
					}
					else
					{
						item.clearValue(fieldDefinition.getFieldUID());
					}
				}
			}

			@Override
			public void requestFocusInWindow()
			{
				textPane.requestFocusInWindow();
				// Makes the caret visible along with the focus request.
				textPane.getCaret().setVisible(true);
			}
		};
	}
}
