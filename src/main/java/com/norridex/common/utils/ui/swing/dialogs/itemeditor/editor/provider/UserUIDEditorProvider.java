/*
 * Builds a read-only editor for a user-UID field: getEditorComponent creates a disabled text pane
 * inside a scroll pane, updateEditorComponent fills it with the item's display string, and
 * requestFocusInWindow focuses it. getEditorComponent must run first, because the other two
 * methods use the text pane it creates. The component's height is fixed from the layout's font
 * line height times its configured line count. Table cells use a FieldValueRenderer built from the
 * layout, and saving writes nothing back.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class UserUIDEditorProvider implements EditorProvider {
    @Override
    public Editor createEditor() {
        return new BaseEditor() {
            private JTextPane textPane;
            // Set in getEditorComponent to the vertical distance from the top of the scroll pane
            // to the first text line, so a field name can be aligned with it; it stays 0 until
            // then.
            public int fieldNameTopOffset = 0;

            @Override
            public JComponent getEditorComponent(final FieldDefinition fieldDefinition, final String viewSet, final RecordField fieldLayout, final ItemEditor itemEditor, final ChangeListener changeListener) {
                this.textPane = new JTextPane();

                // Line height is measured with the font described by the layout, which is applied
                // to the pane later by applyFontOptions.
                FontMetrics fm = this.textPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));
                int lineHeight = fm.getHeight();
                int lines = fieldLayout.getTextNumberOfLines();

                JScrollPane scrollPane = new JScrollPane(this.textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

                Insets scrollPaneInsets = scrollPane.getInsets();

                Insets textPaneMargins = this.textPane.getMargin();

                // Example: margins 3+3, line height 16, 4 lines and insets 1+1 give 6 + 64 + 2 =
                // 72 pixels.
                int wantedHeight = textPaneMargins.top + textPaneMargins.bottom + lineHeight * lines + scrollPaneInsets.top + scrollPaneInsets.bottom;

                // Heights are pinned to wantedHeight, while maximum widths of Integer.MAX_VALUE
                // let the component stretch sideways; horizontal scrolling is turned off above.
                this.textPane.setPreferredSize(new Dimension(10, wantedHeight));
                this.textPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
                scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
                scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
                scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
                scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

                ComponentHelper.applyFontOptions(fieldLayout, this.textPane);

                this.fieldNameTopOffset = textPaneMargins.top + scrollPaneInsets.top;

                this.textPane.setBackground(UIManager.getColor("TextField.inactiveBackground"));

                // The value is display only: the pane neither takes focus input nor accepts
                // typing.
                this.textPane.setEnabled(false);
                this.textPane.setEditable(false);

                return scrollPane;
            }

            public int getFieldNameTopOffset() {
                return this.fieldNameTopOffset;
            }

            @Override
            public void updateEditorComponent(final FieldDefinition fieldDefinition, final RecordField fieldLayout, final Item item, final boolean readOnly) {
                GUID guid = fieldDefinition.getFieldUID();
                // An item with no value for this field shows an empty pane.
                String itemStringValue = item.hasValue(guid) ? item.getUserUIDValue(guid).getDisplayString() : "";
                // Text longer than 262144 characters is cut to that length before it goes into the
                // pane.
                if (itemStringValue.length() > 262144) itemStringValue = itemStringValue.substring(0, 262144);

                this.textPane.setText(itemStringValue);
                // Moving the caret back to the start keeps the scroll pane showing the beginning
                // of the text rather than its end.
                this.textPane.setCaretPosition(0);
            }

            @Override
            public TableCellRenderer getTableCellRenderer(final FieldDefinition fieldDefinition, final String viewSet, final RecordField fieldLayout) {
                return new FieldValueRenderer(fieldLayout);
            }

            // Intentionally empty: this editor never changes the item, so there is nothing to
            // write back.
            public void saveEditorComponent(final FieldDefinition fieldDefinition, Item item) {
            }

            @Override
            public void requestFocusInWindow() {
                this.textPane.requestFocusInWindow();
            }
        };
    }
}
