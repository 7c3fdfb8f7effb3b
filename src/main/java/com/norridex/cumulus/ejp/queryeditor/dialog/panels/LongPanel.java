/*
 * Builds the Swing editor for one query condition on a long-valued field and writes every user
 * change straight into the shared QueryConditionLong. The outer part picks the match mode: has
 * value, has no value, or matches/does not match through a combo box. The nested match panel then
 * picks a comparison mode: a from/to range, a typed list of numbers, or values chosen from a field
 * statistics tree. Each sub-editor is seeded from the condition when it is built, and its listener
 * pushes edits back. The nested enable state cascades, so a sub-editor is active only when its
 * radio button and the outer "match value" button are both selected.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.LongFactory;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.LongFieldValue;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.LongFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionLong;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The constructor stores the domain objects first and only then builds the components, because
 * every builder method reads the condition to seed its widgets.
 */
public class LongPanel extends BasePanel {
    /**
     * Shared by all instances; each label is looked up by key in the "queryeditor" bundle through
     * this class's class loader.
     */
    private final static BundleHelper bundleHelper = BundleHelper.getInstance(
            LongPanel.class.getClassLoader(),
            "queryeditor"
    );

    /********************* domain data ****************************************/

    private QueryEditorDialog queryEditorDialog;
    /**
     * The field definition supplies the canonical field reference for the statistics tree, the
     * session for the list editor, and drag-and-drop context.
     */
    private FieldDefinition fieldDefinition;
    /**
     * The collection is passed to the statistics tree and to the drag-and-drop handlers as the
     * data source.
     */
    private MultiItemCollection multiItemCollection;
    /**
     * This condition object is shared and mutated in place by every listener below; the panel
     * keeps no separate copy of the user's choices.
     */
    private QueryConditionLong queryConditionLong;

    /********************* constructors ***************************************/

    public LongPanel(
        QueryEditorDialog aQueryEditorDialog,
        FieldDefinition aFieldDefinition,
        MultiItemCollection aMultiItemCollection,
        QueryConditionLong aQueryConditionLong
    ) {
        // The dialog is kept only to ask whether statistics should be limited to the collection
        // when the statistics tree is built.
        this.queryEditorDialog = aQueryEditorDialog;
        this.fieldDefinition = aFieldDefinition;
        this.multiItemCollection = aMultiItemCollection;
        this.queryConditionLong = aQueryConditionLong;

        // create components
        initComponents();
    }

    /********************* init methods ***************************************/

    private void initComponents() {
        // The outer grid uses two columns. Example of the row counter: row 0 holds "has value",
        // row 1 "has no value", row 2 the unlabeled match radio in column 0 with the combo panel
        // in column 1, and row 3 the nested match panel spanning both columns.
        setLayout(new GridBagLayout());

        int row = 0;

        QueryConditionLong.MatchMode matchMode = queryConditionLong.getMatchMode();

        final JRadioButton radioHasValue = new JRadioButton(
            bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
            (QueryConditionLong.MatchMode.HAS_VALUE == matchMode)
        );
        // A grid width of 2 lets this radio button span both columns, so its label is not squeezed
        // by the combo panel column.
        add(radioHasValue, new GridBagConstraints(
            0, row++, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));

        final JRadioButton radioHasNoValue = new JRadioButton(
            bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
            (QueryConditionLong.MatchMode.HAS_NO_VALUE == matchMode)
        );
        add(radioHasNoValue, new GridBagConstraints(
            0, row++, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));

        // This radio button has no text; the combo box placed beside it in column 1 acts as its
        // label. It starts selected for either MATCHES or DOESNT_MATCH.
        final JRadioButton radioMatchValue = new JRadioButton(
            "",
            (QueryConditionLong.MatchMode.MATCHES == matchMode) || (QueryConditionLong.MatchMode.DOESNT_MATCH == matchMode)
        );
        // The row is not advanced here, so the combo panel added next shares row 2 in column 1.
        add(radioMatchValue, new GridBagConstraints(
            0, row, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));

        JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
        add(matchModeComboPanel, new GridBagConstraints(
            1, row++, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 5), 0, 0
        ));

        // Index 0 means MATCHES and index 1 means DOESNT_MATCH; the item listener below relies on
        // this order when it maps the index back to a mode.
        final JComboBox matchModeComboBox = new JComboBox(
            new Object[]{
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")
            }
        );
        // Any mode other than DOESNT_MATCH, including HAS_VALUE and HAS_NO_VALUE, shows "matches",
        // so the combo always shows a valid choice.
        matchModeComboBox.setSelectedIndex((QueryConditionLong.MatchMode.DOESNT_MATCH == matchMode) ? 1 : 0);
        matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(
            0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));

        JLabel labelMatchMode = new JLabel(
            bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label")
        );
        matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(
            1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 5), 0, 0
        ));

        // Grouping makes the three radio buttons mutually exclusive; choosing one fires DESELECTED
        // on the old button and SELECTED on the new one.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);

        // Opening the combo's popup selects the match radio button, so choosing an entry in the
        // combo also switches the mode group to matching.
        matchModeComboBox.addPopupMenuListener(
                new PopupMenuListener() {
                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        // simulate selection of relevant radio button
                        radioMatchValue.setSelected(true);
                    }

                    @Override
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

                    @Override
                    public void popupMenuCanceled(PopupMenuEvent e) {}
                }
        );

        // Selection is set before the item listener is attached, so building the panel does not
        // write the match mode back into the condition.
        radioHasValue.setSelected(matchMode == QueryConditionLong.MatchMode.HAS_VALUE);
        radioHasNoValue.setSelected(matchMode == QueryConditionLong.MatchMode.HAS_NO_VALUE);
        radioMatchValue.setSelected(
                matchMode == QueryConditionLong.MatchMode.MATCHES ||
                        matchMode == QueryConditionLong.MatchMode.DOESNT_MATCH
        );

        // The nested panel is indented 25 pixels and takes all spare space through its weights of
        // 1.0 and BOTH fill.
        final JPanel longPanel = createLongMatchPanel();
        add(longPanel, new GridBagConstraints(
            0, row++, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(5, 25, 0, 5), 0, 0
        ));

        // add item listener
        final ItemListener listener = new ItemListener() {
            // One listener serves the three radio buttons and the combo box, and it rebuilds the
            // whole mode from current widget state instead of from the event source.
            @Override
            public void itemStateChanged(ItemEvent e) {
                // DESELECTED events are ignored, so each switch applies once, on the SELECTED
                // event of the new button or combo entry.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The radio buttons take precedence over the combo. Example: with "has no
                    // value" selected and combo index 1, the result is HAS_NO_VALUE; only with the
                    // match radio selected does index 1 give DOESNT_MATCH.
                    queryConditionLong.setMatchMode(
                            (radioHasValue.isSelected() ? QueryConditionLong.MatchMode.HAS_VALUE :
                                    (radioHasNoValue.isSelected() ? QueryConditionLong.MatchMode.HAS_NO_VALUE :
                                            ((0 == matchModeComboBox.getSelectedIndex()) ? QueryConditionLong.MatchMode.MATCHES :
                                                    QueryConditionLong.MatchMode.DOESNT_MATCH)))
                    );

                    // enable long panel (depending on status of "match value" radio button)
                    longPanel.setEnabled(radioMatchValue.isSelected());
                }
            }
        };

        // After the listeners are wired, the border is set and the nested panel's enable state is
        // set once from the match radio button; this sync is needed because no listener fired
        // during construction.
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        matchModeComboBox.addItemListener(listener);
        matchModeComboBox.addPopupMenuListener(
                new PopupMenuListener() {
                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        // simulate selection of relevant radio button
                        radioMatchValue.setSelected(true);
                    }

                    @Override
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    }

                    @Override
                    public void popupMenuCanceled(PopupMenuEvent e) {
                    }
                }
        );

        // set border to denote long field
        setBorder(BorderFactory.createTitledBorder(
            bundleHelper.getStringFromBundle("queryeditor.panel.long.subtitle")
        ));

        // set long panel enabled
        longPanel.setEnabled(radioMatchValue.isSelected());
    }

    /**
     * Builds the comparison-mode section. Its overridden setEnabled cascades the outer enable
     * state to the three radio buttons and their sub-editors.
     */
    private JPanel createLongMatchPanel() {
        final JRadioButton radioRange = new JRadioButton(
            bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range")
        );
        final JRadioButton radioAnyNumber = new JRadioButton(
            bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any")
        );
        final JRadioButton radioExistingValues = new JRadioButton(
            bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie")
        );

        final JPanel rangePanel = createRangePanel();
        final JPanel anyNumberPanel = createAnyNumberPanel();

        // The tree is seeded with the previously chosen existing values; the last argument passes
        // the dialog's setting for limiting statistics to the collection.
        final FieldStatisticsTreePanel<LongFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<>(
            multiItemCollection,
            fieldDefinition.getCanonicalFieldReference(true),
            queryConditionLong.getComparisonExistingValues(),
            queryEditorDialog.isStatisticsOnCollectionOnly()
        );
        // Each change in the tree selection replaces the condition's existing-values list with the
        // tree's current selection.
        fieldStatisticsTreePanel.addChangeListener(
            new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    queryConditionLong.setComparisonExistingValues(
                        fieldStatisticsTreePanel.getSelectedValues()
                    );
                }
            }
        );

        // Grouping keeps the three comparison choices mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioRange);
        buttonGroup.add(radioAnyNumber);
        buttonGroup.add(radioExistingValues);

        // A sub-editor is enabled only when the outer state is enabled and its own radio button is
        // selected. Example: setEnabled(true) with "range" selected enables the range panel and
        // disables the list panel and the statistics tree.
        JPanel panel = new JPanel(new GridBagLayout()) {
            // implement "setEnabled" to disable/enable components
            @Override
            public void setEnabled(boolean enabled) {
                // disable/enable buttons
                radioRange.setEnabled(enabled);
                radioAnyNumber.setEnabled(enabled);
                radioExistingValues.setEnabled(enabled);

                // disable/enable sub panels (only enable depending on selected radio button)
                rangePanel.setEnabled(enabled && radioRange.isSelected());
                anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
                fieldStatisticsTreePanel.setEnabled(enabled && radioExistingValues.isSelected());
            }
        }; // end of anonymous inner class

        // One column, six rows: each radio button is followed by its sub-editor, indented 25
        // pixels on the left.
        int panelRow = 0;
        panel.add(radioRange, new GridBagConstraints(
            0, panelRow++, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));
        panel.add(rangePanel, new GridBagConstraints(
            0, panelRow++, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 25, 0, 5), 0, 0
        ));
        panel.add(radioAnyNumber, new GridBagConstraints(
            0, panelRow++, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));
        panel.add(anyNumberPanel, new GridBagConstraints(
            0, panelRow++, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 25, 0, 5), 0, 0
        ));
        panel.add(radioExistingValues, new GridBagConstraints(
            0, panelRow++, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(
            0, panelRow++, 1, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0, 25, 0, 5), 0, 0
        ));

        // add item listener
        ItemListener listener = new ItemListener() {
            // This listener enables sub-editors from the radio selection alone, without checking
            // the outer state; when the outer state is disabled, the radio buttons are disabled
            // too, so the user cannot trigger it then.
            public void itemStateChanged(ItemEvent e) {
                // Only the newly selected button acts, so the mode is written once per switch.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // enable/disable panels
                    rangePanel.setEnabled(radioRange.isSelected());
                    anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
                    // Precedence is existing values, then range, then LIST for "any number".
                    fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());

                    // update comparison mode
                    queryConditionLong.setComparisonMode(
                            (radioExistingValues.isSelected() ? QueryConditionLong.ComparisonMode.EXISTING_VALUES :
                                    (radioRange.isSelected() ? QueryConditionLong.ComparisonMode.RANGE : QueryConditionLong.ComparisonMode.LIST))
                    );
                }
            }
        };
        // These listeners are attached before the initial selection below, so the initial
        // selection enables the matching sub-editor and writes the same comparison mode back. The
        // outer enable call afterwards corrects the sub-editors when the match radio button is
        // off.
        radioRange.addItemListener(listener);
        radioAnyNumber.addItemListener(listener);
        radioExistingValues.addItemListener(listener);

        // select radio button depending on "comparison mode"
        if (queryConditionLong.getComparisonMode() == QueryConditionLong.ComparisonMode.RANGE) {
            // If the stored mode is none of the three, no radio button is selected, and the outer
            // enable call leaves all three sub-editors disabled.
            radioRange.setSelected(true);
        } else if (queryConditionLong.getComparisonMode() == QueryConditionLong.ComparisonMode.LIST) {
            radioAnyNumber.setSelected(true);
        } else if (queryConditionLong.getComparisonMode() == QueryConditionLong.ComparisonMode.EXISTING_VALUES) {
            radioExistingValues.setSelected(true);
        }

        return panel;
    }

    /**
     * Builds a row with "from" and "to" editors whose changes set or clear the condition's range
     * bounds independently of each other.
     */
    private JPanel createRangePanel() {
        // create components
        JLabel labelFrom = new JLabel(
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label")
        );
        JLabel labelTo = new JLabel(
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label")
        );
        // Both editors start with an empty LongFieldValue, so a bound that is not valid in the
        // condition shows as an empty field.
        final FormattedFieldValueEditor<LongFieldValue> editFrom = new FormattedFieldValueEditor<>(
            new LongFieldValue()
        );
        final FormattedFieldValueEditor<LongFieldValue> editTo = new FormattedFieldValueEditor<>(
            new LongFieldValue()
        );

        // add drag'n drop handler
        DnDHelper.installDndHandlerLong(editFrom, fieldDefinition, multiItemCollection);
        // Drag-and-drop handlers on both editors use the field definition and collection as
        // context for dropped values.
        DnDHelper.installDndHandlerLong(editTo, fieldDefinition, multiItemCollection);

        // init components
        if (queryConditionLong.isComparisonRangeFromValueValid()) {
            // Only a bound that the condition reports as valid is copied into its editor.
            editFrom.setValue(new LongFieldValue(queryConditionLong.getComparisonRangeFromValue()));
        }
        if (queryConditionLong.isComparisonRangeToValueValid()) {
            editTo.setValue(new LongFieldValue(queryConditionLong.getComparisonRangeToValue()));
        }

        // create panel
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void setEnabled(boolean enabled) {
                labelFrom.setEnabled(enabled);
                labelTo.setEnabled(enabled);
                editFrom.setEnabled(enabled);
                editTo.setEnabled(enabled);

                if (enabled) {
                    // set focus on "from" editor
                    ComponentHelper.requestFocusInWindow(editFrom.getEditor());
                }
            }
        }; // end of anonymous inner class

        // set number of columns in editor
        editFrom.getEditor().setColumns(10);
        editTo.getEditor().setColumns(10);

        // Layout is a single row: from label, from editor, to label, to editor, each separated by
        // 5 pixels.
        panel.add(labelFrom, new GridBagConstraints(
            0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
        ));

        panel.add(editFrom, new GridBagConstraints(
            1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0
        ));

        panel.add(labelTo, new GridBagConstraints(
            2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0
        ));

        panel.add(editTo, new GridBagConstraints(
            3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0
        ));

        // add change listeners
        editFrom.addChangeListener(new ChangeListener() {
            // The editor's current value decides whether the lower bound is set or cleared.
            public void stateChanged(ChangeEvent e) {
                // get new value
                LongFieldValue number = editFrom.getValue();

                // A null value or one without a value, such as a cleared field, invalidates the
                // lower bound instead of storing a number.
                if ((null != number) && number.hasValue()) {
                    // set numeric comparison value
                    queryConditionLong.setComparisonRangeFromValue(number.getValue());
                } else {
                    // update query condition
                    queryConditionLong.invalidateComparisonRangeFromValue();
                }

            }
        });

        // Mirrors the "from" listener for the upper bound, so each bound can be set or cleared on
        // its own.
        editTo.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // get new value
                LongFieldValue number = editTo.getValue();

                if ((null != number) && number.hasValue()) {
                    // set numeric comparison value
                    queryConditionLong.setComparisonRangeToValue(number.getValue());
                } else {
                    // update query condition
                    queryConditionLong.invalidateComparisonRangeToValue();
                }

            }
        });

        return panel;
    }

    /**
     * Builds the free-list editor for "any number" with a hint label below it; the editor takes
     * the field's session and a factory for long values.
     */
    private JPanel createAnyNumberPanel() {
        // create components
        final FormattedFieldValuesEditor<LongFieldValue> editValueList = new FormattedFieldValuesEditor<>(
            fieldDefinition.getCumulusSession(),
            LongFactory.getInstance()
        );
        JLabel syntaxHint = new JLabel(
                bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon")
        );

        // add drag&drop handler
        DnDHelper.installDndHandlerLongValues(editValueList, fieldDefinition, multiItemCollection);

        // create panel
        JPanel panel = new JPanel(new GridBagLayout()) {
            // Enabling the panel also moves focus into the list editor, as in the range panel.
            @Override
            public void setEnabled(boolean enabled) {
                editValueList.setEnabled(enabled);
                syntaxHint.setEnabled(enabled);

                if (enabled) {
                    // set focus on editor
                    ComponentHelper.requestFocusInWindow(editValueList.getEditor());
                }
            }
        }; // end of anonymous inner class

        // initialize editor
        final List<Long> initValues = queryConditionLong.getComparisonListValues();
        // The stored Long values are wrapped one by one into LongFieldValue objects in their
        // original order, so the editor shows the list already saved in the condition.
        List<LongFieldValue> initFormattedList = new ArrayList<>(initValues.size());
        for (Long l : initValues) {
            initFormattedList.add(new LongFieldValue(l));
        }
        editValueList.setValues(initFormattedList);

        // layout components
        panel.add(editValueList, new GridBagConstraints(
            0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0
        ));
        // The hint label sits below the editor with 5 pixels of top spacing and is enabled and
        // disabled together with it.
        panel.add(syntaxHint, new GridBagConstraints(
            0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 0, 0, 0), 0, 0
        ));

        // add change listener
        editValueList.addChangeListener(new ChangeListener() {
            // Each change rebuilds the whole list from the editor and replaces the condition's
            // list, instead of applying the single edit.
            @Override
            public void stateChanged(final ChangeEvent e) {
                // An empty editor yields an empty list, which is stored as is.
                final List<LongFieldValue> values = editValueList.getValues();
                final List<Long> valueSet = new ArrayList<>(values.size());
                for (LongFieldValue longFieldValue : values) {
                    valueSet.add(longFieldValue.getValue());
                }
                queryConditionLong.setComparisonListValues(valueSet);
            }
        });

        return panel;
    }

    /**
     * Validation is left to the condition itself, called with a null argument; any
     * InvalidStateException it throws reaches the caller unchanged.
     */
    @Override
    public void checkConfiguration()
    throws InvalidStateException {
        // check query condition
        queryConditionLong.checkConfiguration(null);
    }
}
