/*
 * A dialog showing one table row per language known to LanguageManager, with an optional extra row
 * when the provider supports "no language" and the PrefsShowNoLanguageNameEditor setting is on.
 * Each FieldEntry row reads and writes names and descriptions straight through the shared
 * NameProvider, so edits land in the provider as soon as a cell is committed. The caller therefore
 * saves and restores the provider state around the dialog. The table shows a description column
 * only when the provider supports descriptions, and cells are editable only when the provider is
 * editable. The window size is held to at least 300 by 200.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

public class NameEditorDialog extends AbstractDialog {
    private static final Logger log = Logging.getLogger(NameEditorDialog.class);

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(NameEditorDialog.class.getClassLoader(), "preferences");

    private static final String TABLE_HEADER_LANGUAGE = bundleHelper.getStringFromBundle("prefs.dialog.nameeditor.table.header.language.label");
    private static final String TABLE_HEADER_NAME = bundleHelper.getStringFromBundle("prefs.dialog.nameeditor.table.header.name.label");
    private static final String TABLE_HEADER_DESCRIPTION = bundleHelper.getStringFromBundle("prefs.dialog.nameeditor.table.header.description.label");

    private NameProvider nameProvider;

    private ActionTable actionTable;

    /**
     * The provider must be stored before initComponents, because the entries and the table model
     * read it while the table is built.
     */
    public NameEditorDialog(final Dialog parent, final NameProvider nameProvider) {
        super(parent, true);
        this.nameProvider = nameProvider;

        setTitle(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.nameeditor.title.label", false));
        initComponents();
        installDefaultClosingActions();
    }

    protected void initComponents() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // Rows follow the order of LanguageManager.getLanguages(), one FieldEntry per descriptor;
        // an empty list gives a table with at most the no-language row.
        LanguageManager languageManager = LanguageManager.getInstance();
        List<LanguageManager.LanguageDescriptor> languageDescriptorList = languageManager.getLanguages();
        List<FieldEntry> entries = new ArrayList<FieldEntry>(languageDescriptorList.size());
        for (final LanguageManager.LanguageDescriptor languageDescriptor : languageDescriptorList) {
            entries.add(new FieldEntry(languageDescriptor));
        }

        // The extra row is appended last and needs both the provider's support and the
        // configuration flag; with either one false it is left out.
        if (nameProvider.supportNoLanguage() && Configuration.getBooleanValue("PrefsShowNoLanguageNameEditor")) {
            entries.add(new FieldEntry());
        }

        // The table uses single selection and an empty list of extra actions; all editing goes
        // through the model's cells.
        actionTable = new ActionTable(new NameEditorTableModel(entries), ActionTable.MODE_NORMAL, Collections.emptyList(), ListSelectionModel.SINGLE_SELECTION, bundleHelper);
        contentPane.add(actionTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));

        // The OK button is the root pane's default button, so pressing Enter triggers the same
        // action as clicking it.
        JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
        getRootPane().setDefaultButton(okButton);
        contentPane.add(ComponentHelper.createButtonGroup(new JButton[] {okButton, new JButton(EXECUTE_ESCAPE_ACTION)}),
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Adapts one language to a table row by forwarding each access to nameProvider with that
     * language's ID; it keeps no copy of the values.
     */
    class FieldEntry {
        private LanguageManager.LanguageDescriptor languageDescriptor;

        public FieldEntry(final LanguageManager.LanguageDescriptor languageDescriptor) {
            this.languageDescriptor = languageDescriptor;
        }

        /**
         * The no-language row uses language ID 0, which setName below treats specially.
         */
        public FieldEntry() {
            languageDescriptor = new LanguageManager.LanguageDescriptor(0, "en", "Default Language", true);
        }

        public String getName() {
            return nameProvider.getName(languageDescriptor.getLanguageID());
        }

        /**
         * Names typed into the ID 0 row are dropped, while its description still reaches the
         * provider through setDescription.
         */
        public void setName(final String name) {
            if (languageDescriptor.getLanguageID() != 0) {
                nameProvider.setName(languageDescriptor.getLanguageID(), name);
            }
        }

        public String getLanguage() {
            return languageDescriptor.getDisplayName();
        }

        public String getDescription() {
            return nameProvider.getDescription(languageDescriptor.getLanguageID());
        }

        public void setDescription(final String value) {
            nameProvider.setDescription(languageDescriptor.getLanguageID(), value);
        }
    }

    /**
     * The header array decides the column count: three columns with descriptions, otherwise two,
     * so column index 2 is only reached when descriptions are shown.
     */
    class NameEditorTableModel extends DefaultTableModel<FieldEntry> {
        public NameEditorTableModel(final List<FieldEntry> entries) {
            super(nameProvider.supportsDescription() ? new String[] {TABLE_HEADER_LANGUAGE, TABLE_HEADER_NAME, TABLE_HEADER_DESCRIPTION}
                                                     : new String[] {TABLE_HEADER_LANGUAGE, TABLE_HEADER_NAME}, entries);
        }

        /**
         * Columns 0, 1 and 2 map to language display name, name and description; any other index
         * yields an empty string.
         */
        public Object getValueAtInternal(final FieldEntry handlingEntry, final int col) {
            switch (col) {
                case 0: {
                    return handlingEntry.getLanguage();
                }

                case 1: {
                    return handlingEntry.getName();
                }

                case 2: {
                    return handlingEntry.getDescription();
                }

                default: {
                    return "";
                }
            }
        }

        public Class getColumnClassInternal(final int columnIndex) {
            switch (columnIndex) {
                case 0:
                case 1:
                case 2: {
                    return String.class;
                }

                default: {
                    return Object.class;
                }
            }
        }

        /**
         * Values are cast to String, matching the String column class; column 0 and unknown
         * columns ignore writes.
         */
        public void setValueAtInternal(final FieldEntry handlingEntry, final Object value, final int col) {
            switch (col) {
                case 1: {
                    handlingEntry.setName((String)value);
                    break;
                }

                case 2: {
                    handlingEntry.setDescription((String)value);
                    break;
                }

                default: {
                    break;
                }
            }
        }

        /**
         * The language column is always read-only; name and description follow the provider's
         * isEditable, regardless of the row.
         */
        public boolean isCellEditableInternal(final int row, final int col) {
            switch (col) {
                case 0: {
                    return false;
                }

                case 1:
                case 2: {
                    return nameProvider.isEditable();
                }

                default: {
                    return false;
                }
            }
        }
    }

    /**
     * Raises each dimension to its floor separately: a computed minimum of 250 by 400 becomes 300
     * by 400, and 350 by 150 becomes 350 by 200.
     */
    @Override
    public Dimension getMinimumSize() {
        Dimension min = super.getMinimumSize();
        if (min.width < 300) {
            min.width = 300;
        }
        if (min.height < 200) {
            min.height = 200;
        }
        return min;
    }

    /**
     * Preferred size equals the clamped minimum, so the dialog opens at the smallest size that
     * still meets the 300 by 200 floor.
     */
    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
}
