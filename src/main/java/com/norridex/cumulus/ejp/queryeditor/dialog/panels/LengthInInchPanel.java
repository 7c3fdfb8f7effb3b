/*
 * Builds a Swing panel that edits a length-in-inch query condition in place: each editor takes its
 * initial state from the condition, and its listeners write user changes straight back. The top
 * level picks the match mode (has value, has no value, or matches/doesn't match through a combo
 * box). A nested panel, enabled only for the two matching modes, picks how values are compared: a
 * from/to range, a typed list of values, or values chosen from field statistics. Enabling cascades
 * through overridden setEnabled methods, so only the sub-panel of the selected comparison radio
 * stays active, and checkConfiguration hands validation to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.LengthInInchFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.prefs.QueryConditionLengthInInch;
import com.norridex.cumulus.prefs.QueryConditionNumeric.ComparisonMode;
import com.norridex.cumulus.prefs.QueryConditionNumeric.MatchMode;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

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
 * Query condition editing panel for fields of type "Length In Inch".
 */
@SuppressWarnings("serial")
public class LengthInInchPanel extends BasePanel {

    /**
     * Shared by all instances; strings come from the "queryeditor" bundle, resolved through this
     * class's class loader.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(
            LengthInInchPanel.class.getClassLoader(),
            "queryeditor");

    /** The query editor dialog */
    private QueryEditorDialog queryEditorDialog;

    /** The field definition. */
    private FieldDefinition fieldDefinition;

    /** The multi item collection. */
    private MultiItemCollection multiItemCollection;

    /** The query condition. */
    private QueryConditionLengthInInch queryConditionLengthInInch;

    /**
     * The condition passed in is modified directly by the listeners built here; there is no
     * separate apply step.
     */
    public LengthInInchPanel(QueryEditorDialog queryEditorDialog,
            FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionLengthInInch queryConditionLengthInInch) {

        this.queryEditorDialog = queryEditorDialog;
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.queryConditionLengthInInch = queryConditionLengthInInch;

        // Must run after the four assignments, because the builder methods dereference
        // fieldDefinition, multiItemCollection and queryConditionLengthInInch while creating
        // widgets.
        initComponents();
    }

    /**
     * Init the panel components.
     */
    private void initComponents() {

        // Set dialog layout manager
        setLayout(new GridBagLayout());

        // Grid row counter: full-width rows post-increment it, while the match radio row reads it
        // without incrementing so the combo panel can share that row in column 1.
        int row = 0;

        // Read once and used only for initial selections; after this the listeners own the
        // condition's match mode.
        final MatchMode matchMode = queryConditionLengthInInch.getMatchMode();

        // "Has Value" radio button
        final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == MatchMode.HAS_VALUE);
        // Spans two columns so the label lines up with the radio and combo pair below.
        add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // "Has no Value" radio button
        final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // "Match Value" radio button plus "Matches/Doesn't Match" Combo Box
        final JRadioButton radioMatchValue = new JRadioButton("", MatchMode.MATCHES == matchMode || MatchMode.DOESNT_MATCH == matchMode);
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Wraps the combo and its trailing label so both occupy the single grid cell in column 1.
        final JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
        add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        // The item order fixes the index mapping used below and in the listener: index 0 means
        // MATCHES, index 1 means DOESNT_MATCH.
        final JComboBox matchModeComboBox = new JComboBox(new Object[] {
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
                bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch") });
        // Any mode other than DOESNT_MATCH, including HAS_VALUE and HAS_NO_VALUE, shows index 0,
        // so choosing the match radio later yields MATCHES.
        matchModeComboBox.setSelectedIndex(MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
        matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Static text after the combo; it has no listener and never changes.
        final JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
        matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // Create button group
        final ButtonGroup buttonGroup = new ButtonGroup();
        // The group keeps the three modes mutually exclusive; a change fires DESELECTED on the old
        // radio and SELECTED on the new one.
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);

        // Auto activate Match Radio button if open ComboBox dropdown
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Selecting the radio here fires the item listener registered below, which then
                // writes the combo's current choice into the condition.
                radioMatchValue.setSelected(true);
            }
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // These run before any item listener is attached, so they alter only what is shown and
        // never write to the condition.
        radioHasValue.setSelected(matchMode == MatchMode.HAS_VALUE);
        radioHasNoValue.setSelected(matchMode == MatchMode.HAS_NO_VALUE);
        radioMatchValue.setSelected(matchMode == MatchMode.MATCHES || matchMode == MatchMode.DOESNT_MATCH);

        // Built before the mode listener exists because that listener and the final enable step
        // both call this panel's setEnabled override.
        final JPanel lengthInInchPanel = createLengthInInchMatchPanel();
        // Weight 1.0 on both axes gives the nested panel all spare space, and the 25-pixel left
        // inset indents it under the radios.
        add(lengthInInchPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

        // Listener for mode changes
        final ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Only SELECTED events are handled, so the paired DESELECTED event from the group
                // or combo does not cause a second update.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // Update query condition
                    queryConditionLengthInInch.setMatchMode(radioHasValue.isSelected() ? MatchMode.HAS_VALUE :
                        (radioHasNoValue.isSelected() ? MatchMode.HAS_NO_VALUE :
                            (matchModeComboBox.getSelectedIndex() == 0 ? MatchMode.MATCHES : MatchMode.DOESNT_MATCH)));
                    // For example, choosing "Has Value" disables the whole nested panel, and
                    // through its override every range, list and statistics control inside it.
                    lengthInInchPanel.setEnabled(radioMatchValue.isSelected());
                }
            }
        };

        // Add listeners
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        // Combo changes use the same listener; the radios take precedence, so a combo change while
        // "Has Value" is selected keeps HAS_VALUE.
        matchModeComboBox.addItemListener(listener);

        // Auto activate Match Radio button if open ComboBox dropdown
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Opening the dropdown switches to the match radio, so changing the combo always
                // takes effect as a match mode.
                radioMatchValue.setSelected(true);
            }
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // Set border
        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.lenghtininch.subtitle")));

        // Needed even when no event fired: it also corrects sub-panels that were enabled while the
        // nested panel was built, for example when the mode is HAS_VALUE.
        lengthInInchPanel.setEnabled(radioMatchValue.isSelected());
    }

    /**
     * Create Length In Inch match panel.
     *
     * @return Length In Inch match panel.
     */
    private JPanel createLengthInInchMatchPanel() {

        // Three comparison choices; radioAnyNumber maps to the LIST comparison mode.
        final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
        final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
        final JRadioButton radioExistingValues = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));
        final JPanel rangePanel = createRangePanel();
        final JPanel anyNumberPanel = createAnyNumberPanel();
        // Starts with the condition's existing-values selection; the last argument comes from the
        // dialog's collection-only statistics setting.
        final FieldStatisticsTreePanel<LengthInInchFieldData> fieldStatisticsTreePanel =
                new FieldStatisticsTreePanel<LengthInInchFieldData>(multiItemCollection,
                        fieldDefinition.getCanonicalFieldReference(true),
                        queryConditionLengthInInch.getComparisonExistingValues(),
                        queryEditorDialog.isStatisticsOnCollectionOnly());
        fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // The whole selection replaces the condition's existing values on every change.
                queryConditionLengthInInch.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
            }
        });

        // Create button group
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioRange);
        buttonGroup.add(radioAnyNumber);
        buttonGroup.add(radioExistingValues);

        // Create Length In Inch panel
        final JPanel panel = new JPanel(new GridBagLayout()) {
            // Radios follow the flag directly, but each sub-panel needs both the flag and its own
            // radio; enabled=true with radioRange selected enables only rangePanel.
            @Override
            public void setEnabled(boolean enabled) {
                radioRange.setEnabled(enabled);
                radioAnyNumber.setEnabled(enabled);
                radioExistingValues.setEnabled(enabled);
                rangePanel.setEnabled(enabled && radioRange.isSelected());
                anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
                fieldStatisticsTreePanel.setEnabled(enabled && radioExistingValues.isSelected());
            }
        };

        int panelRow = 0;
        // Radio rows have no fill; the indented sub-panels under them get a 25-pixel left inset.
        panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
        panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Fills horizontally so the value list field stretches with the dialog width.
        panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
        panel.add(radioExistingValues, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The only row with vertical weight, so the statistics tree takes all remaining height.
        panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

        // Create listener
        final ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // As in the mode listener, DESELECTED events are ignored to avoid handling each
                // switch twice.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // Ignores the outer enabled flag; while the outer panel is disabled its radios
                    // are disabled too, so this runs mainly during setup, with initComponents
                    // applying the outer flag afterwards.
                    rangePanel.setEnabled(radioRange.isSelected());
                    anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
                    fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());

                    // Update query condition
                    queryConditionLengthInInch.setComparisonMode(radioExistingValues.isSelected() ?
                            ComparisonMode.EXISTING_VALUES : (radioRange.isSelected() ?
                            ComparisonMode.RANGE : ComparisonMode.LIST));
                }
            }
        };

        // Add listeners
        radioRange.addItemListener(listener);
        radioAnyNumber.addItemListener(listener);
        radioExistingValues.addItemListener(listener);

        // Set default radio buttons
        if (queryConditionLengthInInch.getComparisonMode() == ComparisonMode.RANGE) {
            radioRange.setSelected(true);
        } else if (queryConditionLengthInInch.getComparisonMode() == ComparisonMode.LIST) {
            radioAnyNumber.setSelected(true);
        } else if (queryConditionLengthInInch.getComparisonMode() == ComparisonMode.EXISTING_VALUES) {
            radioExistingValues.setSelected(true);
        }

        // Return panel
        return panel;
    }

    /**
     * Create "Range" panel.
     *
     * @return the panel
     */
    private JPanel createRangePanel() {

        // Create "from" label
        final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));

        // Create "to" label
        final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));

        // Get cumulus session
        final CumulusSession cumulusSession = fieldDefinition.getCumulusSession();

        // Create text fields
        final FormattedFieldValueEditor<LengthInInchFieldValue> editFrom = new FormattedFieldValueEditor<LengthInInchFieldValue>(new LengthInInchFieldValue(cumulusSession));
        // Each editor gets its own value instance bound to the field's session.
        final FormattedFieldValueEditor<LengthInInchFieldValue> editTo = new FormattedFieldValueEditor<LengthInInchFieldValue>(new LengthInInchFieldValue(cumulusSession));

        // Install DnD handler
        DnDHelper.installDndHandlerLengthInInch(editFrom, fieldDefinition, multiItemCollection);
        // Both bounds get the same drag-and-drop handling for this field and collection.
        DnDHelper.installDndHandlerLengthInInch(editTo, fieldDefinition, multiItemCollection);

        // Set values
        if (queryConditionLengthInInch.isComparisonRangeFromValueValid()) {
            // Bounds not marked valid are skipped, leaving that editor empty.
            editFrom.setValue(new LengthInInchFieldValue(cumulusSession, queryConditionLengthInInch.getComparisonRangeFromValue()));
        }
        if (queryConditionLengthInInch.isComparisonRangeToValueValid()) {
            editTo.setValue(new LengthInInchFieldValue(cumulusSession, queryConditionLengthInInch.getComparisonRangeToValue()));
        }

        // Create panel
        final JPanel panel = new JPanel(new GridBagLayout()) {
            // Each enable call, for example when the range radio is chosen, also moves keyboard
            // focus to the "from" field.
            @Override
            public void setEnabled(boolean enabled) {
                labelFrom.setEnabled(enabled);
                labelTo.setEnabled(enabled);
                editFrom.setEnabled(enabled);
                editTo.setEnabled(enabled);
                if (enabled) {
                    ComponentHelper.requestFocusInWindow(editFrom.getEditor());
                }
            }
        };

        // Set column number
        editFrom.getEditor().setColumns(10);
        editTo.getEditor().setColumns(10);

        // Layout panel
        panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        editFrom.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // Clearing the editor invalidates the bound instead of storing an empty value, so
                // an invalid bound is left empty when the panel is built again.
                if (editFrom.getValue().hasValue()) {
                    queryConditionLengthInInch.setComparisonRangeFromValue(editFrom.getValue().getCoreValue());
                } else {
                    queryConditionLengthInInch.invalidateComparisonRangeFromValue();
                }
            }
        });

        editTo.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (editTo.getValue().hasValue()) {
                    // Mirrors the "from" handling: a value is stored, and an empty editor
                    // invalidates the upper bound.
                    queryConditionLengthInInch.setComparisonRangeToValue(editTo.getValue().getCoreValue());
                } else {
                    queryConditionLengthInInch.invalidateComparisonRangeToValue();
                }
            }
        });

        // Return panel
        return panel;
    }

    /**
     * Create "Length In Inch List" panel.
     *
     * @return the panel
     */
    private JPanel createAnyNumberPanel() {

        // Get cumulus session
        final CumulusSession cumulusSession = fieldDefinition.getCumulusSession();

        // Create Length In Inch list
        final FormattedFieldValuesEditor<LengthInInchFieldValue> editValueList =
                new FormattedFieldValuesEditor<LengthInInchFieldValue>(cumulusSession, FormattedFieldValuesEditor.LengthInInchFactory.getInstance());

        // Create separator syntax hint
        final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

        // Install drag and drop handler
        DnDHelper.installDndHandlerLengthInInchValues(editValueList, fieldDefinition, multiItemCollection);

        // Create panel
        final JPanel panel = new JPanel(new GridBagLayout()) {
            // Like the range panel, enabling it moves focus into the list editor.
            @Override
            public void setEnabled(boolean enabled) {
                editValueList.setEnabled(enabled);
                syntaxHint.setEnabled(enabled);
                if (enabled) {
                    ComponentHelper.requestFocusInWindow(editValueList.getEditor());
                }
            }
        };

        // Set values
        editValueList.setValues(queryConditionLengthInInch.getComparisonListValues(cumulusSession));

        // Layout panel
        panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Hint text sits below the list, separated by a 5-pixel top inset.
        panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // Add change listener
        editValueList.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // The full parsed list replaces the condition's list values after every edit, not
                // just the changed entry.
                queryConditionLengthInInch.setComparisonListValues(editValueList.getValues());
            }
        });

        // Return panel
        return panel;
    }

    /**
     * @see com.norridex.cumulus.ejp.queryeditor.dialog.panels.BasePanel#checkConfiguration()
     */
    @Override
    public void checkConfiguration() throws InvalidStateException {
        // Throws InvalidStateException when the condition as edited through this panel is not a
        // valid configuration.
        queryConditionLengthInInch.checkConfiguration(null);
    }
}
