/*
 * A text field with a "..." button for editing a name that a NameProvider holds per language. Each
 * change typed into the field is written straight to the provider under
 * Preferences.CUMULUS_LANGUAGE_ID. The button calls pushPack on the provider and then opens a
 * NameEditorDialog listing every language. The provider drops the pushed state (forgetPush) on OK
 * or restores it (popPack) otherwise. After OK the field is reloaded from the provider, so it
 * shows whatever was edited in the dialog for that language.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.prefs.CatalogField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEditor extends JPanel {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(NameEditor.class.getClassLoader(), "preferences");
    private JTextField textField;
    private JButton selector;

    /**
     * The field starts with the provider's name for Preferences.CUMULUS_LANGUAGE_ID and is
     * read-only when the provider reports it is not editable.
     */
    public NameEditor(final Component parentComponent, final NameProvider nameProvider) {
        super(new BorderLayout());
        textField = new JTextField(nameProvider.getName(Preferences.CUMULUS_LANGUAGE_ID));
        textField.setEditable(nameProvider.isEditable());
        // All three document callbacks write the full current text back, so the provider follows
        // the field on every insert, removal or attribute change, not only when focus leaves.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                writeNameBackToPack(textField);
            }

            public void removeUpdate(final DocumentEvent e) {
                writeNameBackToPack(textField);
            }

            public void changedUpdate(final DocumentEvent e) {
                writeNameBackToPack(textField);
            }

            private void writeNameBackToPack(final JTextField fieldName) {
                String name = fieldName.getText();
                nameProvider.setName(Preferences.CUMULUS_LANGUAGE_ID, name);
            }
        });
        // The button is pinned at 20 by 20 for its minimum, preferred and maximum size, so
        // BorderLayout.EAST keeps it small next to the stretching text field.
        selector = new JButton("...");
        Dimension minimumSize = new Dimension(20, 20);
        selector.setMinimumSize(minimumSize);
        selector.setPreferredSize(minimumSize);
        selector.setMaximumSize(minimumSize);
        selector.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The dialog needs a Dialog owner: either parentComponent itself or its nearest
                // Dialog ancestor, which is null when none exists.
                Dialog parentDialog;
                if (parentComponent instanceof Dialog) {
                    parentDialog = (Dialog)parentComponent;
                }
                else {
                    parentDialog = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, parentComponent);
                }
                // pushPack must come before the dialog opens, because the dialog's table writes
                // edits straight into the provider and popPack is what undoes them on cancel.
                nameProvider.pushPack();
                NameEditorDialog nameEditorDialog = new NameEditorDialog(parentDialog, nameProvider);
                nameEditorDialog.showDialogAndKeepMinimumSize();
                if (nameEditorDialog.isDoneWithOk() == false) {
                    nameProvider.popPack();
                }
                else {
                    nameProvider.forgetPush();
                    // Only catalog-field providers whose field is the base of a multi-language
                    // group get the yes/no question about copying the names to the child fields.
                    if (nameProvider instanceof NameProviderCatalogFieldImpl) {
                        NameProviderCatalogFieldImpl nameProviderCatalogField = (NameProviderCatalogFieldImpl)nameProvider;
                        CatalogField catalogField = nameProviderCatalogField.getCatalogField();
                        if (catalogField.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD) {
                            if (JOptionPane.showConfirmDialog(NameEditor.this, bundleHelper.getStringFromBundle("prefs.dialog.nameeditor.apply.for.all.languages.question.label"),
                                                              bundleHelper.getStringFromBundle("prefs.dialog.nameeditor.apply.for.all.languages.title.label"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                catalogField.updateMultipleLanguagesChildrenFieldNames();
                            }
                        }
                    }
                    // setText fires the document listener above, so the reloaded name is also
                    // written back to the provider.
                    textField.setText(nameProvider.getName(Preferences.CUMULUS_LANGUAGE_ID));
                }
                // Bringing the owner dialog to the front again after the modal name dialog closes;
                // skipped when no Dialog ancestor was found.
                if (parentDialog != null) {
                    parentDialog.toFront();
                }
            }
        });
        add(textField, BorderLayout.CENTER);
        add(selector, BorderLayout.EAST);
    }
    /**
     * JPanel's constructor calls updateUI before textField and selector are assigned, so the null
     * check avoids a failure during construction. Afterwards the button is sized to a square
     * matching the field's height.
     */
    public void updateUI() {
        super.updateUI();
        if (textField != null) {
            int height = textField.getHeight();
            selector.setSize(height, height);
        }
    }
    /**
     * Passes the enabled state on to both child components, since disabling the panel alone leaves
     * them usable.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        selector.setEnabled(enabled);
    }
}
