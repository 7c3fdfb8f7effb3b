/*
 * Builds a Swing panel that edits an integer query condition in place: each control writes
 * straight into the QueryConditionInteger given to the constructor as soon as the user changes it.
 * The outer level picks the match mode: has value, has no value, or matches / doesn't match. For
 * the matching modes, a nested panel built by createIntegerMatchPanel picks the comparison mode: a
 * from/to range, a typed list of numbers, or values picked from field statistics. Controls are
 * seeded from the condition's current state. Overridden setEnabled methods pass enablement down
 * from the match radio to whichever sub-panel is selected, and checkConfiguration hands validation
 * to the condition itself.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.IntFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionInteger;
import com.norridex.cumulus.prefs.QueryConditionNumeric.MatchMode;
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
 * The panel keeps no copy of the edited values; the listeners below read widget state and write it
 * straight into the condition object.
 */
public class IntegerPanel extends BasePanel
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance (IntegerPanel.class.getClassLoader (), "queryeditor"); //$NON-NLS-1$

    /**
     * Used only to ask whether field statistics are limited to the collection.
     */
    private QueryEditorDialog queryEditorDialog;
    private FieldDefinition fieldDefinition;
    /**
     * Source for the statistics tree and the drag-and-drop handlers on the number editors.
     */
    private MultiItemCollection multiItemCollection;
    /**
     * Read to initialise every control and written by every listener, so it always reflects the
     * current widget state.
     */
    private QueryConditionInteger queryConditionInteger;

    public IntegerPanel (QueryEditorDialog queryEditorDialog, FieldDefinition fieldDefinition,
                         MultiItemCollection multiItemCollection, QueryConditionInteger queryConditionInteger)
    {
        this.queryEditorDialog = queryEditorDialog;
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.queryConditionInteger = queryConditionInteger;

        // Must run after the fields are assigned, because every builder method reads them.
        initComponents ();
    }

    private void initComponents ()
    {
        setLayout (new GridBagLayout ());

        int row = 0;

        // Read once for the initial widget state; the item listener later derives the mode from
        // the widgets, not from this local.
        MatchMode matchMode = queryConditionInteger.getMatchMode ();

        // has value
        final JRadioButton radioHasValue = new JRadioButton (bundleHelper.getStringFromBundle ("queryeditor.panel.radiohasvalue"), matchMode == MatchMode.HAS_VALUE);
        add (radioHasValue, new GridBagConstraints (0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));

        final JRadioButton radioHasNoValue = new JRadioButton (bundleHelper.getStringFromBundle ("queryeditor.panel.radiohasnovalue"), matchMode == MatchMode.HAS_NO_VALUE);
        add (radioHasNoValue, new GridBagConstraints (0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));

        // match
        final JRadioButton radioMatchValue = new JRadioButton ("", QueryConditionInteger.MatchMode.MATCHES == matchMode || QueryConditionInteger.MatchMode.DOESNT_MATCH == matchMode);
        // The match radio has empty text because the combo and label in the next column act as its
        // caption. It is selected for both MATCHES and DOESNT_MATCH, since the combo tells those
        // two apart.
        add (radioMatchValue, new GridBagConstraints (0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));

        JPanel matchModeComboPanel = new JPanel (new GridBagLayout ());
        add (matchModeComboPanel, new GridBagConstraints (1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 5), 0, 0));

        // match mode: matches/doesn't match combo
        final JComboBox matchModeComboBox = new JComboBox (new Object[] {
            bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.matchmode.matches"),
            bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.matchmode.doesnotmatch"),
        });

        // Index 0 means MATCHES and index 1 means DOESNT_MATCH, following the item order above;
        // the item listener uses the same mapping in reverse.
        matchModeComboBox.setSelectedIndex ((QueryConditionInteger.MatchMode.DOESNT_MATCH == matchMode) ? 1 : 0);
        matchModeComboPanel.add (matchModeComboBox, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));

        JLabel labelMatchMode = new JLabel (bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.matchmode.matches.label"));
        matchModeComboPanel.add (labelMatchMode, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5), 0, 0));

        // radio button group
        ButtonGroup buttonGroup = new ButtonGroup ();
        // The group makes the three radios mutually exclusive, so a switch fires one DESELECTED
        // and one SELECTED event; the listener reacts only to the latter.
        buttonGroup.add (radioHasNoValue);
        buttonGroup.add (radioHasValue);
        buttonGroup.add (radioMatchValue);

        // link radio button to combo
        matchModeComboBox.addPopupMenuListener (new PopupMenuListener ()
        {
            @Override
            public void popupMenuWillBecomeVisible (PopupMenuEvent e)
            {
                // Opening the combo selects the match radio, so choosing matches / doesn't match
                // implies the matching mode even if another radio was active.
                radioMatchValue.setSelected (true);
            }

            @Override
            public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
            {
                // ignore
            }

            @Override
            public void popupMenuCanceled (PopupMenuEvent e)
            {
                // ignore
            }
        });

        // values panel
        radioHasValue.setSelected (matchMode == MatchMode.HAS_VALUE);
        // These calls run before any item listener is attached, so they don't write back into the
        // condition; initial enablement is set separately at the end of the method.
        radioHasNoValue.setSelected (matchMode == MatchMode.HAS_NO_VALUE);
        radioMatchValue.setSelected (matchMode == MatchMode.MATCHES || matchMode == MatchMode.DOESNT_MATCH);

        // Built here so that it can be placed on the row below the match controls and indented
        // under the radios by its left inset.
        final JPanel integerPanel = createIntegerMatchPanel ();
        add (integerPanel, new GridBagConstraints (0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (5, 25, 0, 5), 0, 0));

        // listener
        ItemListener listener = new ItemListener ()
        {
            @Override
            public void itemStateChanged (ItemEvent e)
            {
                // Only SELECTED events are handled; by then isSelected on every radio already
                // shows the new choice, and the combo also fires SELECTED for its newly chosen
                // item.
                if (e.getStateChange () == ItemEvent.SELECTED)
                {
                    // The mode comes from all the widgets, not from the event source: has value
                    // first, then has no value, otherwise the combo index. Example: match radio
                    // selected and combo at index 1 gives DOESNT_MATCH.
                    queryConditionInteger.setMatchMode
                    (
                        radioHasValue.isSelected ()? QueryConditionInteger.MatchMode.HAS_VALUE :
                        radioHasNoValue.isSelected ()? QueryConditionInteger.MatchMode.HAS_NO_VALUE :
                        (matchModeComboBox.getSelectedIndex () == 0 ? QueryConditionInteger.MatchMode.MATCHES : QueryConditionInteger.MatchMode.DOESNT_MATCH)
                    );

                    // Only the matching modes use the nested number panel; its overridden
                    // setEnabled passes this on to the selected sub-panel.
                    integerPanel.setEnabled (radioMatchValue.isSelected ());
                }
            }
        };

        radioHasValue.addItemListener (listener);
        radioHasNoValue.addItemListener (listener);
        radioMatchValue.addItemListener (listener);
        // Registered on the combo as well, so switching between matches and doesn't match updates
        // the mode while the match radio stays selected.
        matchModeComboBox.addItemListener (listener);
        matchModeComboBox.addPopupMenuListener (new PopupMenuListener ()
        {
            @Override
            public void popupMenuWillBecomeVisible (PopupMenuEvent e)
            {
                radioMatchValue.setSelected (true);
            }

            @Override
            public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
            {
                // ignore
            }

            @Override
            public void popupMenuCanceled (PopupMenuEvent e)
            {
                // ignore
            }
        });

        setBorder (BorderFactory.createTitledBorder (bundleHelper.getStringFromBundle ("queryeditor.panel.integer.subtitle")));
        // Applies the initial enablement, which the earlier setSelected calls did not trigger.
        // Because the nested setEnabled also checks its own radios, this call also fixes the
        // sub-panel states.
        integerPanel.setEnabled (radioMatchValue.isSelected ());
    }

    /**
     * Create number editor panel.
     */
    private JPanel createIntegerMatchPanel ()
    {
        // The radios start unselected; the selection is applied at the end of this method, once
        // the listener exists.
        final JRadioButton radioRange = new JRadioButton (bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.radio.range"));
        final JRadioButton radioAnyNumber = new JRadioButton (bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.radio.any"));
        final JRadioButton radioSmartie = new JRadioButton (bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.radio.smartie"));
        final JPanel rangePanel = createRangePanel ();
        final JPanel anyNumberPanel = createAnyNumberPanel ();
        // Seeded with the condition's current existing-values selection and the field's canonical
        // reference. The dialog decides whether statistics cover only the collection.
        final FieldStatisticsTreePanel<IntFieldData> fieldStatisticsTreePanel =
        new FieldStatisticsTreePanel<IntFieldData> (multiItemCollection, fieldDefinition.getCanonicalFieldReference (true), queryConditionInteger.getComparisonExistingValues (), queryEditorDialog.isStatisticsOnCollectionOnly ());
        fieldStatisticsTreePanel.addChangeListener (new ChangeListener ()
        {
            @Override
            public void stateChanged (ChangeEvent e)
            {
                // Copies the tree's whole current selection into the condition on every change.
                queryConditionInteger.setComparisonExistingValues (fieldStatisticsTreePanel.getSelectedValues ());
            }
        });

        // radio button group
        ButtonGroup buttonGroup = new ButtonGroup ();
        buttonGroup.add (radioRange);
        buttonGroup.add (radioAnyNumber);
        buttonGroup.add (radioSmartie);

        // numeric panel
        JPanel panel = new JPanel (new GridBagLayout ())
        {
            // Each radio follows the outer flag, and each sub-panel is enabled only if the outer
            // flag is true and its own radio is selected. Example: enabled=false disables all
            // three sub-panels whatever radio is chosen.
            @Override
            public void setEnabled (boolean enabled)
            {
                radioRange.setEnabled (enabled);
                radioAnyNumber.setEnabled (enabled);
                radioSmartie.setEnabled (enabled);
                rangePanel.setEnabled (enabled && radioRange.isSelected ());
                anyNumberPanel.setEnabled (enabled && radioAnyNumber.isSelected ());
                fieldStatisticsTreePanel.setEnabled (enabled && radioSmartie.isSelected ());
            }
        };

        int panelRow = 0;
        panel.add (radioRange, new GridBagConstraints (0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
        panel.add (rangePanel, new GridBagConstraints (0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 25, 0, 5), 0, 0));
        panel.add (radioAnyNumber, new GridBagConstraints (0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
        panel.add (anyNumberPanel, new GridBagConstraints (0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (0, 25, 0, 5), 0, 0));
        panel.add (radioSmartie, new GridBagConstraints (0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
        // Only the statistics tree row has vertical weight, so it takes up any extra height of the
        // panel.
        panel.add (fieldStatisticsTreePanel, new GridBagConstraints (0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (0, 25, 0, 5), 0, 0));

        ItemListener listener = new ItemListener ()
        {
            @Override
            public void itemStateChanged (ItemEvent e)
            {
                // The sub-panel enablement set here ignores the outer enabled state. During
                // construction that is corrected by the setEnabled call at the end of
                // initComponents.
                if (e.getStateChange () == ItemEvent.SELECTED)
                {
                    rangePanel.setEnabled (radioRange.isSelected ());
                    anyNumberPanel.setEnabled (radioAnyNumber.isSelected ());
                    fieldStatisticsTreePanel.setEnabled (radioSmartie.isSelected ());

                    // Smartie maps to EXISTING_VALUES, range to RANGE, and anything else to LIST.
                    // Only the three grouped radios trigger this listener, so LIST means the
                    // any-number radio is selected.
                    queryConditionInteger.setComparisonMode
                    (
                        radioSmartie.isSelected ()? QueryConditionInteger.ComparisonMode.EXISTING_VALUES :
                        (radioRange.isSelected ()? QueryConditionInteger.ComparisonMode.RANGE : QueryConditionInteger.ComparisonMode.LIST)
                    );
                }
            }
        };

        radioRange.addItemListener (listener);
        radioAnyNumber.addItemListener (listener);
        radioSmartie.addItemListener (listener);

        // The listener is already attached, so this selection fires it: it rewrites the same
        // comparison mode and sets sub-panel enablement. If the mode is none of the three, no
        // radio is selected, and the outer setEnabled later disables all three sub-panels.
        if (queryConditionInteger.getComparisonMode () == QueryConditionInteger.ComparisonMode.RANGE)
        {
            radioRange.setSelected (true);
        }
        else
        if (queryConditionInteger.getComparisonMode () == QueryConditionInteger.ComparisonMode.LIST)
        {
            radioAnyNumber.setSelected (true);
        }
        else
        if (queryConditionInteger.getComparisonMode () == QueryConditionInteger.ComparisonMode.EXISTING_VALUES)
        {
            radioSmartie.setSelected (true);
        }

        return panel;
    }

    private JPanel createRangePanel ()
    {
        final JLabel labelFrom = new JLabel (bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.range.from.label"));
        final JLabel labelTo = new JLabel (bundleHelper.getStringFromBundle ("queryeditor.panel.numeric.range.to.label"));
        final FormattedFieldValueEditor<FormattedFieldValuesEditor.IntegerFieldValue> editFrom = new FormattedFieldValueEditor<FormattedFieldValuesEditor.IntegerFieldValue> (new FormattedFieldValuesEditor.IntegerFieldValue ());
        final FormattedFieldValueEditor<FormattedFieldValuesEditor.IntegerFieldValue> editTo = new FormattedFieldValueEditor<FormattedFieldValuesEditor.IntegerFieldValue> (new FormattedFieldValuesEditor.IntegerFieldValue ());

        // Both editors accept dropped values through handlers tied to this field and collection.
        DnDHelper.installDndHandlerInteger (editTo, fieldDefinition, multiItemCollection);
        DnDHelper.installDndHandlerInteger (editFrom, fieldDefinition, multiItemCollection);

        // init
        if (queryConditionInteger.isComparisonRangeFromValueValid ())
        {
            // A bound is loaded only when the condition marks it valid; otherwise the editor
            // starts empty. These values are set before the change listeners exist, so they aren't
            // written back.
            editFrom.setValue (new FormattedFieldValuesEditor.IntegerFieldValue (queryConditionInteger.getComparisonRangeFromValue ()));
        }

        if (queryConditionInteger.isComparisonRangeToValueValid ())
        {
            editTo.setValue (new FormattedFieldValuesEditor.IntegerFieldValue (queryConditionInteger.getComparisonRangeToValue ()));
        }

        JPanel panel = new JPanel (new GridBagLayout ())
        {
            @Override
            public void setEnabled (boolean enabled)
            {
                labelFrom.setEnabled (enabled);
                labelTo.setEnabled (enabled);
                editFrom.setEnabled (enabled);
                editTo.setEnabled (enabled);

                if (enabled)
                {
                    // Enabling the range panel moves keyboard focus to the from field, so choosing
                    // the range radio puts the cursor there.
                    ComponentHelper.requestFocusInWindow (editFrom.getEditor ());
                }
            }
        };

        // init size
        editFrom.getEditor ().setColumns (10);
        editTo.getEditor ().setColumns (10);

        // lay out
        panel.add (labelFrom, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
        panel.add (editFrom, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 5, 0, 0), 0, 0));
        panel.add (labelTo, new GridBagConstraints (2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 5, 0, 0), 0, 0));
        panel.add (editTo, new GridBagConstraints (3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 5, 0, 0), 0, 0));

        // listeners
        editFrom.addChangeListener (new ChangeListener ()
        {
            @Override
            public void stateChanged (ChangeEvent e)
            {
                FormattedFieldValuesEditor.IntegerFieldValue number = editFrom.getValue ();
                // A null value, or one without a value, invalidates the stored lower bound rather
                // than keeping the previous number, so clearing the field clears the bound.
                if (number != null && number.hasValue ())
                {
                    queryConditionInteger.setComparisonRangeFromValue (number.getValue ());
                }
                else
                {
                    queryConditionInteger.invalidateComparisonRangeFromValue ();
                }
            }
        });


        editTo.addChangeListener (new ChangeListener ()
        {
            @Override
            public void stateChanged (ChangeEvent e)
            {
                FormattedFieldValuesEditor.IntegerFieldValue number = editTo.getValue ();
                // The upper bound follows the same rule and is stored independently of the lower
                // bound.
                if (number != null && number.hasValue ())
                {
                    queryConditionInteger.setComparisonRangeToValue (number.getValue ());
                }
                else
                {
                    queryConditionInteger.invalidateComparisonRangeToValue ();
                }
            }
        });

        return panel;
    }

    private JPanel createAnyNumberPanel ()
    {
        // Built with the field's session and the shared IntegerFactory instance, which the editor
        // uses to create its integer values.
        final FormattedFieldValuesEditor<FormattedFieldValuesEditor.IntegerFieldValue> editValueList = new FormattedFieldValuesEditor<FormattedFieldValuesEditor.IntegerFieldValue> (fieldDefinition.getCumulusSession (), FormattedFieldValuesEditor.IntegerFactory.getInstance ());
        final JLabel syntaxHint = new JLabel (bundleHelper.getStringFromBundle ("queryeditor.panel.values.separatehint.semicolon"));

        DnDHelper.installDndHandlerIntegerValues (editValueList, fieldDefinition, multiItemCollection);

        JPanel panel = new JPanel (new GridBagLayout ())
        {
            @Override
            public void setEnabled (boolean enabled)
            {
                editValueList.setEnabled (enabled);
                syntaxHint.setEnabled (enabled);

                if (enabled)
                {
                    // As with the range panel, enabling moves keyboard focus into the value list
                    // editor.
                    ComponentHelper.requestFocusInWindow (editValueList.getEditor ());
                }
            }
        };

        // init
        List<Integer> initValues = queryConditionInteger.getComparisonListValues ();
        // Wraps each stored Integer for the editor; an empty stored list gives an empty editor.
        // This runs before the change listener is attached, so it causes no write-back.
        List<FormattedFieldValuesEditor.IntegerFieldValue> initFormattedList = new ArrayList<FormattedFieldValuesEditor.IntegerFieldValue> (initValues.size ());
        for (Integer i : initValues)
        {
            initFormattedList.add (new FormattedFieldValuesEditor.IntegerFieldValue (i));
        }
        editValueList.setValues (initFormattedList);

        // lay out
        panel.add (editValueList, new GridBagConstraints (0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 0, 0), 0, 0));
        panel.add (syntaxHint, new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 0, 0, 0), 0, 0));

        // listener
        editValueList.addChangeListener (new ChangeListener ()
        {
            @Override
            public void stateChanged (ChangeEvent e)
            {
                // On every change the whole list is rebuilt from the editor in its order,
                // duplicates included, and replaces the condition's list.
                List<FormattedFieldValuesEditor.IntegerFieldValue> values = editValueList.getValues ();
                List<Integer> valueSet = new ArrayList<Integer> (values.size ());

                for (FormattedFieldValuesEditor.IntegerFieldValue integerFieldValue : values)
                {
                    valueSet.add (integerFieldValue.getValue ());
                }

                queryConditionInteger.setComparisonListValues (valueSet);
            }
        });

        return panel;
    }

    @Override
    public void checkConfiguration () throws InvalidStateException
    {
        // Validation is left to the condition, called here with a null argument; any
        // InvalidStateException it throws passes straight to the caller.
        queryConditionInteger.checkConfiguration (null);
    }
}
