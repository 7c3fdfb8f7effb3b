/*
 * Builds the preferences panel that edits which fields a category view set shows, their order,
 * their fonts and their per-type display options. At construction it reads the view set's
 * CategoryFieldList once and wraps each field in a FieldViewConfigEntry. It hands these entries to
 * an ActionTable whose properties, add, add-separator and remove actions and whose mover change
 * both the CategoryFieldList and the table model, so the two stay in the same order. A field's
 * type and name come from the preferences' global category field definition map when that map has
 * an entry for the field's UID. Outside single-user mode, a checkbox controls dynamic language
 * switching. Each add or remove checks again whether two shown fields share a multiple-languages
 * base field, and if so the checkbox is deselected and disabled.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets.tabs;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.DefaultKeyListener;
import com.norridex.common.utils.ui.swing.widgets.actiontable.DefaultMover;
import com.norridex.common.utils.ui.swing.widgets.fontchooser.FontChooser;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.CategoryViewSets;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.DefaultFieldProvider;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor.NameEditor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor.NameProvider;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.prefs.CategoryField;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSetTable;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/**
 * The nested action and mover classes are inner classes, so they read and change the table and
 * view set fields below directly instead of receiving them as arguments.
 */
public class InfoWindow extends JPanel {
    /**
     * Used by the mover to log moves that the field list rejects.
     */
    private static final Logger log = Logging.getLogger(InfoWindow.class);
    /**
     * One bundle serves every label in this panel and its inner classes; it is loaded through this
     * class's loader under the preferences name.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(InfoWindow.class.getClassLoader(), "preferences");
    /**
     * Used for the type text in the table's type column and for the multiple-languages support
     * checks.
     */
    private static final FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(InfoWindow.class.getClassLoader(), "preferences");
    /**
     * Holds one FieldViewConfigEntry per row, and the core model's row order follows the
     * CategoryFieldList order, which the mover and the insert and remove actions keep in step.
     */
    private ActionTable<FieldViewConfigEntry> actionTable;
    /**
     * The view set being edited; every action in this panel changes its CategoryFieldList in
     * place.
     */
    private CategoryViewSetTable categoryViewSetTable;
    private CategoryViewSets categoryViewSets;
    /**
     * Stays null in single-user mode, where the additional properties panel is not built, and
     * every use below checks for null first.
     */
    private JCheckBox dynamicLanguageSwitchingCheckbox;

    /**
     * Constructor.
     */
    public InfoWindow(CategoryViewSets categoryViewSets, CategoryViewSetTable categoryViewSetTable) {
        this.categoryViewSets = categoryViewSets;
        this.categoryViewSetTable = categoryViewSetTable;
        // Builds all components from the view set's field list as it stands at this moment.
        initComponents();
    }

    public void setChildsEnabled(boolean value) {
        // Walks every descendant component, so the table and the checkbox are switched together
        // with the panel.
        ComponentHelper.setEnabledRecursive(this, value);
    }

    /**
     * Create and layout all components.
     */
    private void initComponents() {
        // The panel is a single-column grid: the table fills row 0 and takes all spare space, and
        // the additional properties panel, when it is built, fills row 1 and stretches only
        // horizontally.
        setLayout(new GridBagLayout());
        int globalRow = 0;

        // The mover is given this same CategoryFieldList object, so its moves change the list that
        // the entries were built from.
        final CategoryFieldList categoryFieldList = categoryViewSetTable.getCategoryFieldList();
        List<CategoryField> fields = categoryFieldList.getCategoryFields();
        List<FieldViewConfigEntry> fieldsForModel = new ArrayList<FieldViewConfigEntry>(fields.size());
        // The map is keyed by the field UID as a string, and an entry found here overrides the
        // CategoryField's own type, name and value interpretation.
        Map<String, FieldDefinition> guid2fieldDefinition = categoryViewSets.getPreferences().getGlobalCategoryFieldDefinitionMap();

        for (final CategoryField field : fields) {
            // Entries are built in field list order, so model row i starts out as field i of the
            // list.
            fieldsForModel.add(new FieldViewConfigEntry(field, guid2fieldDefinition));
        }

        // The model holds only the entries; the property dialogs make their edits through each
        // entry's CategoryField.
        FieldViewConfigTableModel model = this.new FieldViewConfigTableModel(fieldsForModel);
        // Properties and Remove are given two true flags, while Add and Add separator are given a
        // single false flag; ActionDescriptor defines what these flags mean.
        List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(4);
        PropertiesAction propertiesAction = this.new PropertiesAction();
        actions.add(new ActionDescriptor(propertiesAction, true, true));
        actions.add(new ActionDescriptor(new AddAction(), false));
        actions.add(new ActionDescriptor(new AddSeparatorAction(), false));
        actions.add(new ActionDescriptor(new RemoveAction(), true, true));

        // Multiple interval selection lets PropertiesAction, RemoveAction and the mover work on
        // several rows at once, and propertiesAction is also passed on its own, apart from its
        // descriptor.
        actionTable = new ActionTable<FieldViewConfigEntry>(model, ActionTable.MODE_MOVEABLE | ActionTable.MODE_COLUMN_CONTROL, actions, propertiesAction, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
        // The two bundle labels, keyed as the prefix and suffix of a type-ahead message, are
        // handed to the key listener together with the preferences window.
        actionTable.setKeyListener(new DefaultKeyListener(categoryViewSets.getPreferences(), actionTable, bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.prefix.label"), bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.suffix.label")));
        // The mover reorders the CategoryFieldList before the table rows move, which keeps both
        // orders the same.
        actionTable.setMover(new MyTableMover(categoryFieldList));
        actionTable.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.fieldlist.border.label", false)), BorderFactory.createEmptyBorder(0, 5, 5, 0)));
        // Both weights are 1.0 and the fill is BOTH, so the table takes all of the extra width and
        // height.
        add(actionTable, new GridBagConstraints(0, globalRow++, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

        // Dynamic language switching is offered only outside single-user mode.
        if (!categoryViewSets.getPreferences().isSingleUser()) {
            JPanel additionalPropertiesPanel = new JPanel(new GridBagLayout());
            int additionalPropertiesPanelRow = 0;

            // The checkbox starts from the setting stored in the view set table.
            dynamicLanguageSwitchingCheckbox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.allowdynamiclanguageswitching.label"), categoryViewSetTable.getAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages());
            // Every change of selection is written straight back to the view set table, whether
            // the user makes it or one of the setSelected calls in this class does.
            dynamicLanguageSwitchingCheckbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    categoryViewSetTable.setAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages(dynamicLanguageSwitchingCheckbox.isSelected());
                }
            });

            // This runs after the listener is attached, so when two shown fields already share a
            // base field, the forced deselection also writes false back to the view set table.
            enableIfNoFieldIsShownForMultipleLanguages(dynamicLanguageSwitchingCheckbox, categoryViewSetTable, guid2fieldDefinition);
            // The checkbox spans three columns, and the glue in column five takes all spare width,
            // which keeps the checkbox at the left edge.
            additionalPropertiesPanel.add(dynamicLanguageSwitchingCheckbox, new GridBagConstraints(0, additionalPropertiesPanelRow, 3, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            additionalPropertiesPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(5, additionalPropertiesPanelRow++, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            additionalPropertiesPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.additional.border.label")));

            add(additionalPropertiesPanel, new GridBagConstraints(0, globalRow++, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        }
    }

    /**
     * Checks if the given field definition matches the given conditions for the multiple languages feature.
     */
    private boolean matchesMultipleLanguagesCondition(String guidString, int fieldType, int valueInterpretation, Set<GUID> foundMultipleLanguagesFieldUIDs, Map<String, FieldDefinition> guid2fieldDefinition) {
        // Returns true only for the second field found with the same base GUID, because the first
        // such field is recorded in the caller's set as a side effect; the caller must therefore
        // share one set across a whole pass. Example: if fields A and B are both variants of base
        // X, the call for A adds X and returns false, and the call for B finds X and returns true.
        if (fieldTypesHelper.isSupportingMultipleLanguages(new GUID(guidString), fieldType, valueInterpretation)) {
            FieldDefinition fieldDefinition = guid2fieldDefinition.get(guidString);

            // Fields that have no global definition are skipped, and so are definitions whose type
            // is NO_MULTIPLE_LANGUAGE.
            if (fieldDefinition != null) {
                MultipleLanguagesFieldType multipleLanguagesFieldType = fieldDefinition.getMultipleLanguagesFieldType();

                if (multipleLanguagesFieldType != MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE) {
                    GUID fieldUID = fieldDefinition.getMultipleLanguagesBaseFieldGUID();

                    if (foundMultipleLanguagesFieldUIDs.contains(fieldUID)) {
                        return true;
                    } else {
                        foundMultipleLanguagesFieldUIDs.add(fieldUID);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks if a set of fields to add to the currentview disables the ability to switch multiple languages.
     * This will be the case, if the current view contains more than one multiple languages field for the same multiple languages base field.
     *
     * @param fieldsToAdd
     * @return
     */
    private boolean disablesMultipleLanguagesSwitchability(Set<FieldDescriptor> fieldsToAdd, CategoryViewSetTable categoryViewSetTable, Map<String, FieldDefinition> guid2fieldDefinition) {
        // Existing fields are checked first so that the set already holds their base GUIDs when
        // the new descriptors are checked; a clash among the existing fields alone also returns
        // true.
        final CategoryFieldList categoryFieldList = categoryViewSetTable.getCategoryFieldList();
        List<CategoryField> categoryFields = categoryFieldList.getCategoryFields();
        Set<GUID> foundMultipleLanguagesFieldUIDs = new HashSet<GUID>();

        // Add all multiple languages base fields from all pre-existent fields to the set of found multiple languages base fields.
        for (CategoryField categoryField : categoryFields) {
            if (matchesMultipleLanguagesCondition(categoryField.getUID(), categoryField.getType(), categoryField.getValueInterpretation(), foundMultipleLanguagesFieldUIDs, guid2fieldDefinition)) {
                return true;
            }
        }

        // Check if any detection occurs while adding the field descriptors to the set as well.
        for (FieldDescriptor fieldDescriptor : fieldsToAdd) {
            // The descriptor UID is taken with getFieldUID(true), the same form this class uses
            // for its other descriptor map lookups.
            if (matchesMultipleLanguagesCondition(fieldDescriptor.getFieldUID(true), fieldDescriptor.getFieldType(), fieldDescriptor.getValueInterpretation(), foundMultipleLanguagesFieldUIDs, guid2fieldDefinition)) {
                return true;
            }
        }

        // Reached when no base GUID appears twice, which includes the case where both collections
        // are empty.
        return false;
    }

    /**
     * Enables the passed check box if no multiple language field that is shown in the view is present that has the same multiple languages base field GUID as another multiple languages field.
     * Otherwise the check box is deselected and disabled.
     *
     * @param checkBox
     * @param categoryViewSetTable
     */
    private void enableIfNoFieldIsShownForMultipleLanguages(JCheckBox checkBox, CategoryViewSetTable categoryViewSetTable, Map<String, FieldDefinition> guid2fieldDefinition) {
        // Uses the same duplicate-base detection as matchesMultipleLanguagesCondition, but only
        // over the current field list, and it changes the checkbox instead of returning a result.
        final CategoryFieldList categoryFieldList = categoryViewSetTable.getCategoryFieldList();
        List<CategoryField> categoryFields = categoryFieldList.getCategoryFields();
        // This local helper is obtained without the bundle name and shadows the static one inside
        // this method.
        FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(InfoWindow.class.getClassLoader());
        Set<GUID> foundMultipleLanguagesFieldUIDs = new HashSet<GUID>();

        for (CategoryField recordField : categoryFields) {
            String guid = recordField.getUID();

            if (fieldTypesHelper.isSupportingMultipleLanguages(new GUID(guid), recordField.getType(), recordField.getValueInterpretation())) {
                FieldDefinition fieldDefinition = guid2fieldDefinition.get(guid);

                if (fieldDefinition != null) {
                    MultipleLanguagesFieldType multipleLanguagesFieldType = fieldDefinition.getMultipleLanguagesFieldType();

                    if (multipleLanguagesFieldType != MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE) {
                        GUID fieldUID = fieldDefinition.getMultipleLanguagesBaseFieldGUID();

                        if (foundMultipleLanguagesFieldUIDs.contains(fieldUID)) {
                            // If the box was selected, deselecting it fires its item listener,
                            // which clears the view set table's switching setting as well.
                            checkBox.setSelected(false);
                            checkBox.setEnabled(false);
                            checkBox.setText(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.additional.allowdynamiclanguageswitching.notavailable.label"));
                            // Stops at the first clash, since the remaining fields cannot change
                            // the outcome.
                            return;
                        } else {
                            foundMultipleLanguagesFieldUIDs.add(fieldUID);
                        }
                    }
                }
            }
        }

        // Restores the normal label and enables the box but leaves its selection as it is, so a
        // box that an earlier clash deselected stays off until the user ticks it again.
        checkBox.setText(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.additional.allowdynamiclanguageswitching.label"));
        checkBox.setEnabled(true);
    }

    /**
     * Helper method to get rid of all registered components.
     */
    public void destroy() {
        // Removes every child component, including the table and the additional properties panel.
        removeAll();
    }

    /**
     * Get the preferred dimension of the panel.
     */
    @Override
    public Dimension getPreferredSize() {
        // Reports the minimum size as the preferred size, so a layout that asks for the preferred
        // size gets the smallest size the grid allows.
        return super.getMinimumSize();
    }

    /**
     * Class keeping all necessary fields related information together.
     */
    class FieldViewConfigEntry {
        /**
         * The entry wraps the same CategoryField object that the field list returned, so a dialog
         * that edits it through getCategoryField changes the view set directly.
         */
        private CategoryField categoryField;
        private FieldDefinition fieldDefinition;
        /**
         * Type, value interpretation and name are resolved once in the constructor and never
         * refreshed, whereas font and per-type options are read from categoryField each time they
         * are needed.
         */
        private int type;
        private int valueInterpretation;
        private String fieldName;

        /**
         * Constructor taking a CategoryField.
         *
         * @param categoryField the CategoryField
         */
        public FieldViewConfigEntry(CategoryField categoryField, Map<String, FieldDefinition> guid2fieldDefinition) {
            this.categoryField = categoryField;
            // If we have a global category field definition, we use it instead of the information
            // provided by the CategoryField.
            fieldDefinition = guid2fieldDefinition.get(categoryField.getUID());

            // When a global definition exists it supplies all three values; otherwise the
            // CategoryField's own values are used.
            if (fieldDefinition != null) {
                type = fieldDefinition.getFieldType();
                fieldName = fieldDefinition.getName();
                valueInterpretation = fieldDefinition.getValueInterpretation();
            } else {
                type = categoryField.getType();
                valueInterpretation = categoryField.getValueInterpretation();
                fieldName = categoryField.getFieldName();
                // An empty stored name falls back to the field UID, so the name column still shows
                // something for the row.
                if (Str.isEmpty(fieldName)) {
                    fieldName = categoryField.getUID();
                }
            }
        }

        /**
         * Used for separators and does not consult the definition map; the name falls back to the
         * UID in the same way as the other constructor.
         */
        public FieldViewConfigEntry(CategoryField categoryField) {
            this.categoryField = categoryField;
            type = categoryField.getType();
            valueInterpretation = categoryField.getValueInterpretation();
            fieldName = categoryField.getFieldName();
            if (Str.isEmpty(fieldName)) {
                fieldName = categoryField.getUID();
            }
        }

        /**
         * Get the type value of the field.
         *
         * @return the type value
         */
        public int getType() {
            return type;
        }

        /**
         * Get the name of the field.
         *
         * @return the name
         */
        public String getFieldName() {
            return fieldName;
        }

        /**
         * Get the textual representation of the type of the field.
         *
         * @return the texual representation
         */
        public String getFieldType() {
            // The text depends on the type and the value interpretation together, so two fields of
            // the same type can show different texts.
            return fieldTypesHelper.getDisplayFieldType(type, valueInterpretation);
        }

        /**
         * Get the CategoryField this <code>FieldViewConfigEntry</code> instance is holding the information for.
         *
         * @return the CategoryField
         */
        public CategoryField getCategoryField() {
            return categoryField;
        }

    }

    /**
     * A <code>DefaultTableModel</code> implementation for the field list in this view.
     */
    class FieldViewConfigTableModel extends DefaultTableModel<FieldViewConfigEntry> {
        /**
         * Constructor taking a list of entries.
         *
         * @param entries the list of entries
         */
        public FieldViewConfigTableModel(List<FieldViewConfigEntry> entries) {
            // Passes five header labels, ending with the field GUID column, then two Integer
            // arrays, {0, 1, 2, 3} and {0}, whose use DefaultTableModel defines, and the outer
            // class name.
            super(new String[]{
                    bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.fieldshowninlist.table.fieldname.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.fieldshowninlist.table.fieldtype.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.fieldshowninlist.table.font.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.fieldshowninlist.table.fontsize.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.fieldguid.label")
            },
                    new Integer[]{Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)}, new Integer[]{Integer.valueOf(0)},
                    entries,
                    InfoWindow.class.getName());
        }

        /**
         * Overriding this method to get the values.
         */
        public Object getValueAtInternal(FieldViewConfigEntry handlingEntry, int col) {
            // Columns 0 and 1 differ for separators, while columns 2 to 4 read the CategoryField
            // directly, so a font change appears after a repaint without any model update.
            CategoryField field = handlingEntry.getCategoryField();

            switch (col) {
                case 0:
                    return field.isSeparator() ? field.getFieldName(Preferences.CUMULUS_LANGUAGE_ID) : handlingEntry.getFieldName(); // Separators always show the name for the base language.
                case 1:
                    // Separators have no type text.
                    return field.isSeparator() ? "" : handlingEntry.getFieldType();
                case 2:
                    return field.getFont().getName();
                case 3:
                    // The size is turned into a String to match the String class that
                    // getColumnClassInternal declares for this column.
                    return String.valueOf(field.getFont().getSize());
                case 4:
                    return field.getUID();
                default:
                    // A column outside 0 to 4 shows empty text.
                    return "";
            }
        }

        /**
         * Overriding this method to hint on the valid column classe.
         */
        public Class getColumnClassInternal(int columnIndex) {
            // Every real column, including the GUID column 4, is declared as String, matching what
            // getValueAtInternal returns for it.
            switch (columnIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    return String.class;

                default:
                    return Object.class;
            }
        }
    }

    /**
     * The properties action for the field list.
     */
    class PropertiesAction extends AbstractAction {
        /**
         * Create the action.
         */
        public PropertiesAction() {
            // The label comes from the record view sets key in the shared bundle.
            super(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.label", false));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // With several rows selected, only the font part of the dialog is shown and its result
            // is applied to every selected entry; with one row selected, the dialog also gets a
            // type-specific panel.
            List<FieldViewConfigEntry> entries = actionTable.getSelectedEntries();

            if (entries.size() > 1) {
                // The user has selected multiple entries. We show the font chooser only.
                showProperties(entries.toArray(new FieldViewConfigEntry[entries.size()]), null);
            } else {
                // Reached for zero or one selected entries, and the instanceof check also rejects
                // a null selection.
                Object entry = actionTable.getSelectedEntry();

                if ((entry != null) && (entry instanceof FieldViewConfigEntry)) {
                    FieldViewConfigEntry fieldViewConfigEntry = (FieldViewConfigEntry) entry;
                    CategoryField categoryField = fieldViewConfigEntry.getCategoryField();

                    // Separators are checked before the type switch because their dialog edits
                    // names instead of type options.
                    if(categoryField.isSeparator()) {
                        showSeparatorProperties(fieldViewConfigEntry);
                    } else {
                        // Types in the first group get only the font dialog. String types also
                        // edit the line count, picture fields edit thumbnail options, and enum
                        // fields edit the line count and the single-value view. A type value not
                        // listed here opens no dialog.
                        switch (fieldViewConfigEntry.getType()) {
                            case Cumulus.FieldTypeBool:
                            case Cumulus.FieldTypeInteger:
                            case Cumulus.FieldTypeDouble:
                            case Cumulus.FieldTypeDate:
                            case Cumulus.FieldTypeBinary:
                            case Cumulus.FieldTypeAudio:
                            case Cumulus.FieldTypeLong:
                                showProperties(new FieldViewConfigEntry[]{fieldViewConfigEntry}, null);
                                break;

                            case Cumulus.FieldTypeString:
                            case 10:
                                showStringProperties(fieldViewConfigEntry);
                                break;

                            case Cumulus.FieldTypePicture:
                                showThumbnailProperties(fieldViewConfigEntry);
                                break;

                            case Cumulus.FieldTypeEnum:
                                showEnumProperties(fieldViewConfigEntry);
                                break;
                        }
                    }
                }
            }

            // A repaint is enough to show new fonts and names, because getValueAtInternal reads
            // them from the CategoryField every time.
            actionTable.repaint();

            // Bring the assistant on top again.
            categoryViewSets.getPreferences().toFront();
        }

        /**
         * Show the font/field name properties for a separator row.
         *
         * @param entry the entry.
         */
        private void showSeparatorProperties(FieldViewConfigEntry entry) {
            // Edits the separator's name for each language that LanguageManager lists, alongside
            // its font.
            CategoryField categoryField = entry.getCategoryField();

            // Create the name editor.
            Map<Integer, String> names = null;
            JPanel customPanel = new JPanel(new GridBagLayout());
            int row = 0;

            // The name.
            customPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.fieldeditor.general.details.name.label")), new GridBagConstraints(0, row, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            LanguageManager languageManager = LanguageManager.getInstance();
            List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
            // The map holds one name per language ID, filled with whatever getFieldName returns
            // for each language.
            names = new HashMap<Integer, String>();

            for(LanguageManager.LanguageDescriptor language : languages) {
                  int languageID = language.getLanguageID();
                  Integer langID = Integer.valueOf(languageID);
                  String fieldName = categoryField.getFieldName(languageID);

                  names.put(langID, fieldName);
            }

            // This is a final alias of names, so the anonymous provider edits the same map that is
            // written back when the dialog is confirmed.
            final Map<Integer, String> editedNames = names;
            NameEditor nameEditor = new NameEditor(customPanel, new NameProvider() {
                // The snapshot is non-null only between pushPack and popPack or forgetPush, and
                // while it is set, reads and writes go to it instead of to editedNames. Example:
                // push, set the name for language 1 to X, then pop, and editedNames still holds
                // the old name; push, set, then forgetPush, and X is copied into editedNames.
                Map<Integer, String> pushedNames = null;

                @Override
                public String getName(int cumulusLanguageID) {
                    return pushedNames != null ? pushedNames.get(Integer.valueOf(cumulusLanguageID)) : editedNames.get(Integer.valueOf(cumulusLanguageID));
                }

                @Override
                public void setName(int cumulusLanguageID, String name) {
                    if(pushedNames != null) {
                        pushedNames.put(cumulusLanguageID, name);
                    } else {
                        editedNames.put(cumulusLanguageID, name);
                    }
                }

                @Override
                public String getDescription(int cumulusLanguageID) {
                    // Descriptions are not stored, which matches supportsDescription returning
                    // false.
                    return null;
                }

                @Override
                public void setDescription(int cumulusLanguageID, String description) {
                }

                @Override
                public boolean isEditable() {
                    return true;
                }

                @Override
                public void pushPack() {
                    // Copies the current names so that edits made during the push can be dropped
                    // or kept as a whole.
                    pushedNames = new HashMap<Integer, String>(editedNames);
                }

                @Override
                public void popPack() {
                    // Dropping the snapshot discards every edit made since pushPack.
                    pushedNames = null;
                }

                @Override
                public void forgetPush() {
                    // Committing refills editedNames from the snapshot instead of replacing the
                    // map, because names still refers to the same object.
                    editedNames.clear();
                    editedNames.putAll(pushedNames);
                    pushedNames = null;
                }

                @Override
                public boolean supportNoLanguage() {
                    // No language-less name is offered for separators.
                    return false;
                }

                @Override
                public boolean supportsDescription() {
                    return false;
                }
            });

            // The editor sits in column 1 and takes all extra width, next to the label in column
            // 0.
            customPanel.add(nameEditor, new GridBagConstraints(1, row++, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

            customPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.string.border.label")), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

            // Show the components.
            if(showProperties(new FieldViewConfigEntry[] {entry}, customPanel)) {
                // Names are copied into the field only after a confirmed dialog, so a cancelled
                // dialog leaves the separator unchanged even if the editor changed the map.
                for (Map.Entry<Integer, String> nameEntry : names.entrySet()) {
                    categoryField.setFieldName(nameEntry.getKey(), nameEntry.getValue());
                }
            }
        }

        /**
         * Show the enum properties for an Enum field.
         *
         * @param entry the entry
         */
        private void showEnumProperties(FieldViewConfigEntry entry) {
            // Adds a line count and a single-value view choice to the font dialog for enum fields.
            int row = 0;
            // The two entries follow the order of the dropdown label and then the radiobuttons
            // label, and the selected index is what gets stored.
            JComboBox enumViewChooser = new JComboBox(new Object[]{
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.showsinglevaluesusing.dropdown.label"),
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.showsinglevaluesusing.radiobuttons.label")
            });

            // The field we are editing the properties for.
            CategoryField categoryField = entry.getCategoryField();

            // Create the number of lines configuration UI.
            JPanel customPanel = new JPanel(new GridBagLayout());
            JLabel numberOfLines = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.numberoflines.label"));
            // The field starts with the stored line count, and the value is clamped only when it
            // is stored.
            NumbersOnlyTextField numberOfLinesField = new NumbersOnlyTextField(categoryField.getTextNumberOfLines(), 5);

            customPanel.add(numberOfLines, new GridBagConstraints(0, row, 1, 1, 0.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            customPanel.add(numberOfLinesField, new GridBagConstraints(1, row, 1, 1, 0.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            customPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row++, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // Add the chooser for the single value view.
            customPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.showsinglevaluesusing.label")), new GridBagConstraints(0, row, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 0), 0, 0));
            // The stored value is used directly as the combo index, and JComboBox throws for any
            // value other than -1, 0 or 1 here.
            enumViewChooser.setSelectedIndex(categoryField.getPreferredSingleValueEnumView());
            customPanel.add(enumViewChooser, new GridBagConstraints(1, row++, 2, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 0), 0, 0));

            customPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.border.label")), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

            // Show the components.
            if (showProperties(new FieldViewConfigEntry[] {entry}, customPanel)) {
                // The user pressed ok. Store the values.
                categoryField.setTextNumberOfLine(Math.min(50, Math.max(1, numberOfLinesField.getValue()))); // minimum is 1 line, max is 50 lines.
                // Example of the clamp in the previous line: an entered 0 is stored as 1, and 80
                // is stored as 50.
                categoryField.setPreferredSingleValueEnumView(enumViewChooser.getSelectedIndex());
            }
        }

        /**
         * Shows the Font properties dialog.
         */
        private boolean showProperties(FieldViewConfigEntry[] entries, JPanel panel) {
            // The chooser is seeded from the first entry only; with several entries, the others'
            // fonts are overwritten with the result.
            FontDetail fontField = entries[0].getCategoryField().getFont();
            boolean isDoneWithOk = false;

            // The Font gets only the bold and italic bits, since AWT Font styles have no
            // underline, and the 4 bit of the stored style is passed separately. Example: a stored
            // style of 7 gives a Font style of 3 and a separate value of 4.
            FontChooser.FontDescriptor result = FontChooser.showDialog(
                    null,
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.fontchooser.title.label", false),
                    new Font(fontField.getName(), fontField.getStyle() & (Font.BOLD | Font.ITALIC), fontField.getSize()),
                    new Color(fontField.getColor()),
                    fontField.getStyle() & 4,
                    4, // options
                    panel, bundleHelper);

            // Check whether we got a result.
            if (result != null) {
                // A non-null result means the dialog was confirmed, while null leaves every entry
                // unchanged and the method returns false.
                isDoneWithOk = true;
                Font font = result.getFont();

                // Apply the changes to all selected instances. Multi-selected correspond to the list of instance passed as parameter. 
                for (FieldViewConfigEntry entry : entries) {
                    FontDetail fontFieldToSet = entry.getCategoryField().getFont();

                    // The colour is stored as the int that Color.getRGB returns.
                    fontFieldToSet.setColor(result.getColor().getRGB());
                    fontFieldToSet.setName(font.getName());
                    fontFieldToSet.setSize(font.getSize());

                    // Starts from the Font's bold and italic bits, then sets or clears the 4 bit
                    // from the underline flag. Example: bold with underline gives 1 | 4 = 5, and
                    // bold italic without underline gives 3.
                    int style = font.getStyle();

                    // Preserve underline format state.
                    if (result.isUnderline()) {
                        style |= 4;
                    } else {
                        style &= ~4;
                    }
                    fontFieldToSet.setStyle(style);
                }
            }
            // Callers use this flag to decide whether they also store the values from their own
            // panel.
            return isDoneWithOk;
        }

        /**
         * Shows the properties for a string field.
         *
         * @param entry the entry
         */
        private void showStringProperties(FieldViewConfigEntry entry) {
            // Adds only a line count field to the font dialog for string fields.
            JPanel customPanel = new JPanel(new GridBagLayout());

            // Create the number of lines configuration UI.
            JLabel numberOfLines = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.string.numberoflines.label", false));
            // The field starts with the stored line count, and only a confirmed value is clamped
            // to the range 1 to 50 and stored.
            NumbersOnlyTextField numberOfLinesField = new NumbersOnlyTextField(entry.getCategoryField().getTextNumberOfLines(), 5);

            customPanel.add(numberOfLines, new GridBagConstraints(0, 0, 1, 1, 0.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            customPanel.add(numberOfLinesField, new GridBagConstraints(1, 0, 1, 1, 0.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            customPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            customPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.string.border.label", false)), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

            // Show the components.
            if (showProperties(new FieldViewConfigEntry[]{entry}, customPanel)) {
                // The user pressed ok. Store the values.
                entry.getCategoryField().setTextNumberOfLine(Math.min(50, Math.max(1, numberOfLinesField.getValue())));
            }
        }

        /**
         * Shows the properties for a thumbnail field.
         *
         * @param entry the entry
         */
        private void showThumbnailProperties(FieldViewConfigEntry entry) {
            // Adds image size, spacing and frame options to the font dialog for picture fields.
            CategoryField categoryField = entry.getCategoryField();

            // Create the component(s).
            JPanel customPanel = new JPanel(new GridBagLayout());

            // The label for the image size.
            customPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.label", false)), new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            // The image size chooser.
            JComboBox imageSizeChooser = new JComboBox(new Object[]{
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.small.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.medium.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.large.label", false)
            });

            // A stored size outside the three choices makes setSelectedIndex throw, and the
            // chooser then falls back to the first choice.
            try {
                imageSizeChooser.setSelectedIndex(categoryField.getImageSize());
            } catch (Exception e) {
                imageSizeChooser.setSelectedIndex(0);
            }
            customPanel.add(imageSizeChooser, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0));

            // The spacing NumbersOnlyTextField.
            customPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.spacing.label", false)), new GridBagConstraints(2, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            // The field starts with the stored spacing, which is stored back as entered, without
            // the clamp used for line counts.
            NumbersOnlyTextField spacing = new NumbersOnlyTextField(categoryField.getSpacing(), 5);

            // GridBagLayout shrinks a component to its minimum size when space runs short, and
            // pinning the minimum to the preferred size stops the number field from collapsing.
            spacing.setMinimumSize(spacing.getPreferredSize());
            customPanel.add(spacing, new GridBagConstraints(3, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            // The "show thumbnail frame" JCheckBox.
            JCheckBox showFrame = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.showframe.label", false), categoryField.getShowFrame());

            // Columns 0 to 4 hold the size label, the size chooser, the spacing label, the spacing
            // field and this checkbox, and the glue in column 5 takes the extra width.
            customPanel.add(showFrame, new GridBagConstraints(4, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
            customPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(5, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            customPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.border.label", false)));

            // Show the dialog.
            if (showProperties(new FieldViewConfigEntry[]{entry}, customPanel)) {
                // The user pressed ok. Store the values.
                categoryField.setImageSize(imageSizeChooser.getSelectedIndex());
                // The three values are written only after the dialog is confirmed, in the same way
                // as the font.
                categoryField.setSpacing(spacing.getValue());
                categoryField.setShowFrame(showFrame.isSelected());
            }
        }
    }

    /**
     * TableMover implementation
     */
    class MyTableMover extends DefaultMover<FieldViewConfigEntry> {
        /** Reference to the category field list. */
        private CategoryFieldList categoryFieldList;

        /**
         * Constructor taking an instance of the category field list.
         *
         * @param recordFieldList the category field list instance
         */
        public MyTableMover(CategoryFieldList recordFieldList) {
            // Kept so that every move can be applied to the field list before the table rows move.
            categoryFieldList = recordFieldList;
        }

        /**
         * Move the selected fields up.
         *
         * @param table the table the fields should be moved in
         * @param defaultTableModel the default table model instance
         */
        public void moveUp(ActionTable<FieldViewConfigEntry> table, DefaultTableModel<FieldViewConfigEntry> defaultTableModel) {
            // Moves each selected field one step up in the CategoryFieldList, and then the
            // superclass moves the table rows. A field that the list does not hold raises
            // NoSuchElementException, which is logged, and the remaining fields still move.
            List<FieldViewConfigEntry> selectedEntries = table.getSelectedEntries();

            for (FieldViewConfigEntry entry : selectedEntries) {
                try {
                    categoryFieldList.moveUp(entry.getCategoryField());
                } catch(JPack.NoSuchElementException e) {
                    log.error(e.getMessage(), e);
                }
            }

            // Called after the list has changed, so the table rows end up in the same order as the
            // field list.
            super.moveUp(table, defaultTableModel);
        }

        /**
         * Move the selected fields down.
         *
         * @param table the table the fields should be moved in
         * @param defaultTableModel the default table model instance
         */
        public void moveDown(ActionTable<FieldViewConfigEntry> table, DefaultTableModel<FieldViewConfigEntry> defaultTableModel) {
            // Assuming the selection comes in table order, reversing it moves the lowest selected
            // field first, so adjacent selected fields do not swap with each other. Example: with
            // rows 2 and 3 selected, row 3 moves to 4 first, then row 2 moves to 3, and their
            // order is kept.
            List<FieldViewConfigEntry> selectedEntries = table.getSelectedEntries();

            Collections.reverse(selectedEntries);
            for (FieldViewConfigEntry entry : selectedEntries) {
                try {
                    categoryFieldList.moveDown(entry.getCategoryField());
                } catch(JPack.NoSuchElementException e) {
                    log.error(e.getMessage(), e);
                }
            }

            super.moveDown(table, defaultTableModel);
        }

        /**
         * Move the selected fields to the top of the list.
         *
         * @param table the table the fields should be moved in
         * @param defaultTableModel the default table model instance
         */
        public void moveUpToBeginning(ActionTable<FieldViewConfigEntry> table, DefaultTableModel<FieldViewConfigEntry> defaultTableModel) {
            // Reversed so that the lowest selected field goes to the top first and each higher one
            // is then placed above it. Example: rows 4 and 6 end up as rows 0 and 1, in their old
            // order.
            List<FieldViewConfigEntry> selectedEntries = table.getSelectedEntries();

            Collections.reverse(selectedEntries);
            for (FieldViewConfigEntry entry : selectedEntries) {
                try {
                    categoryFieldList.moveUpToTop(entry.getCategoryField());
                } catch(JPack.NoSuchElementException e) {
                    log.error(e.getMessage(), e);
                }
            }

            super.moveUpToBeginning(table, defaultTableModel);
        }

        /**
         * Move the selected fields to the bottom of the list.
         *
         * @param table the table the fields should be moved in
         * @param defaultTableModel the default table model instance
         */
        public void moveDownToEnd(ActionTable<FieldViewConfigEntry> table, DefaultTableModel<FieldViewConfigEntry> defaultTableModel) {
            // Not reversed: the first selected field goes to the end first, and each later one
            // then goes after it, which keeps their relative order.
            List<FieldViewConfigEntry> selectedEntries = table.getSelectedEntries();

            for (FieldViewConfigEntry entry : selectedEntries) {
                try {
                    categoryFieldList.moveDownToEnd(entry.getCategoryField());
                } catch(JPack.NoSuchElementException e) {
                    log.error(e.getMessage(), e);
                }
            }

            super.moveDownToEnd(table, defaultTableModel);
        }
    }

    /**
     * Internal abstract classe implementing AddFieldAction or any other action added to the field list action table
     * that will support the DefaultFieldProvider add field dialog.
     *
     */
    abstract class AddFieldAction extends AbstractAction {
        /**
         * {@inheritDoc}
         */
        public AddFieldAction(String name) {
            // Subclasses supply the action label, and their actionPerformed decides which row
            // insertFields starts from.
            super(name);
        }

        /**
         * Insert fields selected or added bi the user in the add dialog to the field list and to the source
         * category view set.
         *
         * @param row the row in the field list the element should be added
         */
        protected void insertFields(int row) {
            // Shows the add-field dialog with the fields not yet in the view, then inserts the
            // chosen fields in sorted order starting at row, into both the CategoryFieldList and
            // the table model.
            final Preferences preferences = categoryViewSets.getPreferences();
            DefaultTableModel<FieldViewConfigEntry> model = actionTable.getCoreTableModel();
            // Holds the current row count here and serves only as the loop bound.
            int added = model.getRowCount();
            final Set<GUID> oldFields = new HashSet<GUID>();

            // Listing the current config entries in order to remove them from the list of selected fields
            // if the add dialog proposed the fields already present.
            for (int i = 0; i < added; i++) {
                // The UIDs are collected as GUIDs so that getAvailableFields can leave out fields
                // the view already shows.
                oldFields.add(new GUID(model.getElement(i).getCategoryField().getUID()));
            }

            final Map<String, FieldDefinition> globalCategoryFieldDefinitionMap = preferences.getGlobalCategoryFieldDefinitionMap();

            AddFieldDialog addFieldDialog = new AddFieldDialog(preferences, bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.addfields.window.label"), 3, new DefaultFieldProvider() {
                public List<? extends FieldDescriptor> getAvailableFields() {
                    // An empty table name falls back to the literal "Categories" when the
                    // available fields are looked up.
                    String tableName = categoryViewSetTable.getTableName();

                    // Filter the already added fields and add the fields
                    return getAvailableFields(oldFields, preferences.getMultiRecordItemCollection(), Str.isEmpty(tableName) ? "Categories" : tableName);
                }

                protected boolean isValidFieldTypeForCurrentView(GUID fieldUID, int type, int valueInterpretation) {
                    // A field counts as valid for this view only when the global category
                    // definition map holds its UID, whatever its type.
                    return globalCategoryFieldDefinitionMap.containsKey(fieldUID.toString());
                }

                @Override
                protected boolean addFieldsFromModules() {
                    return true;
                }

                @Override
                protected boolean addFieldsFromCollection() {
                    return true;
                }

                /**
                 * {@inheritDoc}
                 */
                public boolean isValidCustomFieldType(int fieldType, int valueInterpretation) {
                    // Custom fields are accepted whatever their type and value interpretation.
                    return true;
                }
            });

            addFieldDialog.showDialogAndKeepMinimumSize();

            if (addFieldDialog.isDoneWithOk()) {
                // The names are sorted with the preferences collator, so new fields are inserted
                // alphabetically. Descriptors that the collator sees as equal names are ordered by
                // their field UID, so each of them is kept.
                Set<FieldDescriptor> sortedFieldList = new TreeSet<FieldDescriptor>(new Comparator<FieldDescriptor>() {
                    Collator coll = Preferences.getCollator();
                    public int compare(FieldDescriptor f1, FieldDescriptor f2) {
                        int result = coll.compare(f1.getFieldName(), f2.getFieldName());

                        if (result == 0) {
                            result = f1.getFieldUID(true).compareTo(f2.getFieldUID(true));
                        }
                        return result;
                    }
                });

                // A descriptor with the same name and UID as one already added collapses into it
                // here.
                sortedFieldList.addAll(addFieldDialog.getResultingFields());

                // Check if we have to switch it off.
                if (dynamicLanguageSwitchingCheckbox == null || !dynamicLanguageSwitchingCheckbox.isSelected() || !disablesMultipleLanguagesSwitchability(sortedFieldList, categoryViewSetTable, globalCategoryFieldDefinitionMap) || JOptionPane.showConfirmDialog(categoryViewSets.getPreferences(), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.add.really.add.and.disable.multiple.languages.switching.label"), "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    // Reached when there is no checkbox, when the box is off, when the new fields
                    // cause no base-field clash, or when the user confirmed; if the user chooses
                    // No, nothing is inserted.
                    for (FieldDescriptor fieldDescriptor : sortedFieldList) {
                        FieldDefinition fieldDefinition = fieldDescriptor.getFieldDefinition();

                        // A descriptor without its own definition is looked up in the global map,
                        // and when neither source has one, the field is skipped.
                        if (fieldDefinition == null) {
                            fieldDefinition = globalCategoryFieldDefinitionMap.get(fieldDescriptor.getFieldUID(true));
                        }

                        if (fieldDefinition != null) {
                            // The field goes into the field list first, at the same row the model
                            // will use, so the list index and the table row stay aligned.
                            CategoryField insertedField = categoryViewSetTable.getCategoryFieldList().insert(fieldDefinition, row);

                            if (insertedField != null) {
                                // row advances only when a field was inserted, so the next field
                                // lands directly below it. Example: starting at row 3 with Author
                                // and Keywords puts Author at row 3 and Keywords at row 4.
                                model.insertElement(new FieldViewConfigEntry(insertedField, globalCategoryFieldDefinitionMap), row++);
                            }
                        }
                    }

                    if (dynamicLanguageSwitchingCheckbox != null) {
                        // After a confirmed clash, this deselects and disables the checkbox, and
                        // its listener clears the stored setting.
                        enableIfNoFieldIsShownForMultipleLanguages(dynamicLanguageSwitchingCheckbox, categoryViewSetTable, globalCategoryFieldDefinitionMap);
                    }
                }
            }

            // Bring the assistant on top again.
            preferences.toFront();
        }
    }

    /**
     * The add action for the table.
     */
    class AddAction extends AddFieldAction {
        /**
         * {@inheritDoc}
         */
        public AddAction() {
            // Adds fields chosen in the add-field dialog.
            super(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.actions.add.label", false));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // Inserts below the selected row, or at the end when nothing is selected.
            // JTable.getSelectedRow gives the lowest selected index, so with several rows selected
            // the new fields go after the first of them. Example: with row 2 selected this calls
            // insertFields(3); with no selection in a 7-row table it calls insertFields(7).
            Object entry = actionTable.getSelectedEntry();
            int row = actionTable.getTable().getSelectedRow();

            if (entry != null) {
                insertFields(row + 1);
            } else {
                insertFields(actionTable.getTable().getRowCount());
            }
        }
    }

    /**
     * The remove action for the table.
     */
    class RemoveAction extends AbstractAction {
        /**
         * {@inheritDoc}
         */
        public RemoveAction() {
            // Removes the selected fields from both the view set and the table.
            super(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.actions.remove.label", false));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // The selection is read once, and then each entry is removed from the field list and
            // from the table model.
            List<FieldViewConfigEntry> entries = actionTable.getSelectedEntries();

            for (FieldViewConfigEntry entry : entries) {
                categoryViewSetTable.getCategoryFieldList().remove(entry.getCategoryField());
                actionTable.getCoreTableModel().removeElement(entry);

                if (dynamicLanguageSwitchingCheckbox != null) {
                    // Checked again after every removal; removing one of two fields that share a
                    // base field enables the checkbox again but does not reselect it.
                    enableIfNoFieldIsShownForMultipleLanguages(dynamicLanguageSwitchingCheckbox, categoryViewSetTable, categoryViewSets.getPreferences().getGlobalCategoryFieldDefinitionMap());
                }
            }
        }
    }

    /**
     * Asks for a separator name and inserts a separator using the same position rule as AddAction,
     * and an empty name inserts nothing.
     */
    private class AddSeparatorAction extends AbstractAction {
        public AddSeparatorAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.actions.addseparator.label"));
        }

        public void actionPerformed(ActionEvent e) {
            String result = JOptionPane.showInputDialog(categoryViewSets.getPreferences(), bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.defaultview.actions.addseparator.inputdialog.label"));

            if(!Str.isEmpty(result)) {
                Object entry = actionTable.getSelectedEntry();
                DefaultTableModel<FieldViewConfigEntry> model = actionTable.getCoreTableModel();
                // Example: with row 4 selected the separator goes to row 5, and with no selection
                // in a 6-row table it goes to row 6.
                int insertionRow = entry != null ? actionTable.getTable().getSelectedRow() + 1 : actionTable.getTable().getRowCount();

                // The separator is inserted into the field list first, and the returned field is
                // wrapped with the single-argument constructor, which does not consult the
                // definition map; the checkbox is not checked again here.
                model.insertElement(new FieldViewConfigEntry(categoryViewSetTable.getCategoryFieldList().insertSeparator(result, insertionRow)), insertionRow);
            }
        }
    }
}
