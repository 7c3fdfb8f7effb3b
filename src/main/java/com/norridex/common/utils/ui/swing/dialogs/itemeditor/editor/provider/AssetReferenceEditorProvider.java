/*
 * Shows an item's asset reference read-only as a tabbed pane with one tab per reference part, each
 * titled with the part name and holding a label of its display string. getEditorComponent builds
 * the pane with a blank placeholder tab. Each updateEditorComponent appends new part tabs and then
 * drops the old ones, or falls back to the placeholder when nothing was added. applySizing sizes
 * every label to the layout's line count, and saveEditorComponent writes nothing, so this editor
 * never changes the item.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.fieldvalue.AssetReferencePart;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class AssetReferenceEditorProvider implements EditorProvider {
    @Override
    public Editor createEditor() {
        return new BaseEditor() {
            // Each getEditorComponent call replaces this pane, and updateEditorComponent works on
            // whichever pane was built last, so it must not run before getEditorComponent.
            private JTabbedPane tabbedPane;
            // Built once per editor and reused, so its label keeps the sizing from the first
            // placeholder call even if the layout later differs.
            private JPanel emptyPlaceHolderPanel = null;

            @Override
            public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener updateEnabledListener) {
                tabbedPane = new JTabbedPane();

                // fieldLayout is dereferenced here for font and line count, so this editor needs a
                // non-null layout.
                setEmptyPlaceholderTab(fieldLayout, tabbedPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont())).getHeight(), fieldLayout.getTextNumberOfLines());

                return tabbedPane;
            }

            @Override
            public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
                ComponentHelper.applyFontOptions(fieldLayout, tabbedPane);
                GUID guid = fieldDefinition.getFieldUID();
                FontMetrics fm = tabbedPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));
                int lineHeight = fm.getHeight();
                int lines = fieldLayout.getTextNumberOfLines();
                // The count is taken before adding part tabs, so the old tabs, which stay at the
                // front, can be removed afterwards.
                int oldTabCount = tabbedPane.getTabCount();
                if (item.hasValue(guid)) {
                    try {
                        if (item.hasValue(guid)) {
                            AssetReference assetReference = item.getAssetReferenceValue(guid);
                            if (assetReference.hasValue()) {
                                int partCount = assetReference.countParts();
                                for (int i = 0; i < partCount; i++) {
                                    AssetReferencePart part = assetReference.getPart(i);
                                    String partDisplayString = part.getDisplayString();
                                    JLabel assetRefLabel = new EnhancedLabel(partDisplayString);
                                    assetRefLabel.setToolTipText(partDisplayString);

                                    applySizing(fieldLayout, lineHeight, lines, assetRefLabel);

                                    JPanel panel = new JPanel(new GridBagLayout());

                                    panel.add(assetRefLabel
                                            , new GridBagConstraints(0, 0
                                                    , 1, 1
                                                    , 1, 0
                                                    , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                                                    , new Insets(2, 2, 2, 2), 0, 0)
                                    );
                                    tabbedPane.addTab(part.getName(), panel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures are printed and swallowed. Tabs added before the failure stay,
                        // and if none were added the placeholder is shown.
                        System.out.println(fieldDefinition.getName() + ": ");
                        e.printStackTrace();
                    }
                }
                // New tabs were appended after the old ones, so removing index 0 oldTabCount times
                // leaves only the new tabs. For example, 1 placeholder plus 3 parts makes 4 tabs,
                // and one removal leaves the 3 part tabs.
                if (tabbedPane.getTabCount() > oldTabCount) {
                    while (oldTabCount-- > 0) tabbedPane.removeTabAt(0);
                } else {
                    // Covers a missing value, a reference without parts, and a failure before any
                    // tab was added.
                    setEmptyPlaceholderTab(fieldLayout, lineHeight, lines);
                }
            }

            private void setEmptyPlaceholderTab(RecordField fieldLayout, int lineHeight, int lines) {
                if (emptyPlaceHolderPanel == null) {
                    emptyPlaceHolderPanel = new JPanel(new GridBagLayout());

                    JLabel emptyLabel = new EnhancedLabel("");
                    applySizing(fieldLayout, lineHeight, lines, emptyLabel);
                    emptyPlaceHolderPanel.add(emptyLabel
                            , new GridBagConstraints(0, 0
                                    , 1, 1
                                    , 1, 0
                                    , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                                    , new Insets(2, 2, 2, 2), 0, 0)
                    );
                }
                // Appends the placeholder, then removes from the front until one tab is left, so
                // the placeholder ends as the only tab. JTabbedPane moves a component that is
                // already a tab rather than adding it twice.
                tabbedPane.addTab("", emptyPlaceHolderPanel);
                int tabCount = tabbedPane.getTabCount();
                while (tabCount-- > 1) tabbedPane.removeTabAt(0);
            }

            @Override
            public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
                return new FieldValueRenderer(fieldLayout);
            }

            // Writes nothing back, so a save leaves the asset reference field as it was.
            @Override
            public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
            }

            @Override
            public void requestFocusInWindow() {

            }
        };
    }

    /**
     * Keeps the label's preferred width but fixes its height to the vertical insets plus
     * lineHeight times lines. For example, insets of 2 and 2 with 16-pixel lines and 3 lines give
     * 52. The maximum height matches, while the maximum width is unbounded.
     */
    private void applySizing(RecordField fieldLayout, int lineHeight, int lines, JLabel assetRefLabel) {
        // Fonts are applied first because the preferred width read below depends on the label's
        // font.
        ComponentHelper.applyFontOptions(fieldLayout, assetRefLabel);
        Insets labelInsets = assetRefLabel.getInsets();
        int wantedHeight = labelInsets.top + labelInsets.bottom + (lineHeight * lines);
        Dimension preferredSize = assetRefLabel.getPreferredSize();
        assetRefLabel.setPreferredSize(new Dimension(preferredSize.width, wantedHeight));
        assetRefLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
    }
}
