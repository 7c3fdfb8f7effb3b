/*
 * Builds a Swing panel that edits a boolean query condition in place through four mutually
 * exclusive radio buttons: has a value, has no value, is true and is false. The radio that matches
 * the condition's current match mode starts selected. A shared item listener writes the chosen
 * mode back into the same QueryConditionBoolean whenever a radio becomes selected.
 * checkConfiguration leaves validation to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.prefs.QueryConditionBoolean;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class BooleanPanel extends BasePanel
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(StringEnumPanel.class.getClassLoader(),
        "queryeditor");
    private QueryConditionBoolean queryConditionBoolean;
    private FieldDefinition       fieldDefinition;

    public BooleanPanel(FieldDefinition fieldDefinition, QueryConditionBoolean queryConditionBoolean)
    {
        this.fieldDefinition = fieldDefinition;
        this.queryConditionBoolean = queryConditionBoolean;

        // initComponents reads queryConditionBoolean, so the field must be assigned first.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());

        int                           row = 0;
        // Only the radio equal to this mode starts selected; if the mode is none of the four, all
        // radios start unselected and the condition keeps its mode until the user picks one.
        QueryConditionBoolean.MatchMode matchMode = queryConditionBoolean.getMatchMode();
        // Have Value
        final JRadioButton radioHasValue =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                             matchMode == QueryConditionBoolean.MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Have No Value
        final JRadioButton radioHasNoValue =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                             matchMode == QueryConditionBoolean.MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // is True
        final JRadioButton radioIsTrue =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radioistrue"),
                             matchMode == QueryConditionBoolean.MatchMode.IS_TRUE);
        add(radioIsTrue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // is False
        final JRadioButton radioIsFalse =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radioisfalse"),
                             matchMode == QueryConditionBoolean.MatchMode.IS_FALSE);
        // The glue added after this row takes the remaining space with weights of 1.0, which keeps
        // the radios packed at the top left.
        add(radioIsFalse, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Glue
        add(Box.createGlue(), new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Grouping keeps at most one radio selected, so the listener below can test them one after
        // another.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioIsTrue);
        buttonGroup.add(radioIsFalse);
        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Only SELECTED events are handled, so the radio losing its selection does not
                // cause a write.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // The mode is found by testing has-value, has-no-value and is-true in that
                    // order, then falling back to IS_FALSE; for example, clicking the is-false
                    // radio fails all three tests and stores IS_FALSE.
                    queryConditionBoolean.setMatchMode(radioHasValue.isSelected()
                                                       ? QueryConditionBoolean.MatchMode.HAS_VALUE
                                                       : (radioHasNoValue.isSelected()
                                                          ? QueryConditionBoolean.MatchMode.HAS_NO_VALUE
                                                          : (radioIsTrue.isSelected()
                                                             ? QueryConditionBoolean.MatchMode.IS_TRUE
                                                             : QueryConditionBoolean.MatchMode.IS_FALSE)));
                }
            }
        };
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioIsTrue.addItemListener(listener);
        radioIsFalse.addItemListener(listener);


        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.boolean.subtitle")));
    }

    @Override
    public void checkConfiguration() throws InvalidStateException
    {
        // Validation is done by the condition; an InvalidStateException from it reaches the caller
        // unchanged.
        queryConditionBoolean.checkConfiguration(null);
    }
}
