/*
 * Builds a Swing form that edits a resolution query condition in place: every control takes its
 * starting state from the QueryConditionResolution given to the constructor and writes each user
 * change straight back to it through item and change listeners. The top level picks the match mode
 * (has value, has no value, matches or does not match). A nested panel picks how values are
 * compared: a from/to range, a typed list, or values chosen from collection statistics. Enabling
 * cascades through overridden setEnabled methods, so only the editor of the selected radio is
 * active, and checkConfiguration hands validation to the condition itself.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.ResolutionFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.prefs.QueryConditionResolution;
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

public class ResolutionPanel extends BasePanel {

  private static final BundleHelper bundleHelper = BundleHelper.getInstance(ResolutionPanel.class.getClassLoader(), "queryeditor");

  private QueryEditorDialog queryEditorDialog;
  private FieldDefinition fieldDefinition;
  private MultiItemCollection multiItemCollection;
  /**
   * The condition being edited; listeners mutate it directly, so the caller sees each change as it
   * happens, with no separate apply step in this class.
   */
  private QueryConditionResolution queryConditionResolution;

  public ResolutionPanel(QueryEditorDialog queryEditorDialog, FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionResolution queryConditionResolution) {
    this.queryEditorDialog = queryEditorDialog;
    this.fieldDefinition = fieldDefinition;
    this.multiItemCollection = multiItemCollection;
    this.queryConditionResolution = queryConditionResolution;
    // Must come last: initComponents and the panel builders read all four fields, dereferencing
    // fieldDefinition, multiItemCollection and queryEditorDialog while building the statistics,
    // drag-and-drop and list editors.
    initComponents();
  }

  private void initComponents() {
    setLayout(new GridBagLayout());

    int row = 0;

    QueryConditionResolution.MatchMode matchMode = queryConditionResolution.getMatchMode();
    JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), (matchMode == QueryConditionResolution.MatchMode.HAS_VALUE));
    add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), (matchMode == QueryConditionResolution.MatchMode.HAS_NO_VALUE));
    add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // Has no text of its own; the combo box and label placed beside it in column 1 act as its
    // caption. It starts selected for both MATCHES and DOESNT_MATCH, the two modes the combo tells
    // apart.
    JRadioButton radioMatchValue = new JRadioButton("", (QueryConditionResolution.MatchMode.MATCHES == matchMode) || (QueryConditionResolution.MatchMode.DOESNT_MATCH == matchMode));
    add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
    add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

    JComboBox matchModeComboBox = new JComboBox(new Object[]{bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"), bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")});
    // Index 1 stands for DOESNT_MATCH; every other mode, including HAS_VALUE and HAS_NO_VALUE,
    // shows index 0.
    matchModeComboBox.setSelectedIndex((QueryConditionResolution.MatchMode.DOESNT_MATCH == matchMode) ? 1 : 0);
    matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
    matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

    // Grouping makes the three radios mutually exclusive, which the item listener relies on when
    // it reads isSelected on each to decide the mode.
    final ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(radioHasNoValue);
    buttonGroup.add(radioHasValue);
    buttonGroup.add(radioMatchValue);

    // Opening the combo selects the match radio first, so that an item chosen from the list is
    // read by the item listener as a match mode.
    matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        radioMatchValue.setSelected(true);
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }

    });

    // Reapplies the selection now that the buttons are grouped; this runs before the item listener
    // is attached, so it does not write back into queryConditionResolution.
    radioHasValue.setSelected(matchMode == QueryConditionResolution.MatchMode.HAS_VALUE);
    radioHasNoValue.setSelected(matchMode == QueryConditionResolution.MatchMode.HAS_NO_VALUE);
    radioMatchValue.setSelected((matchMode == QueryConditionResolution.MatchMode.MATCHES) || (matchMode == QueryConditionResolution.MatchMode.DOESNT_MATCH));

    //
    // actual matching value
    //

    final JPanel resolutionPanel = createResolutionMatchPanel();
    // Indented by 25 pixels under the match radio and given all spare space, since it holds the
    // statistics tree.
    add(resolutionPanel, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));


    ItemListener itemListener = new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events count; the DESELECTED event from the previously chosen radio or
        // combo item is ignored, so each change writes the mode once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // Derives the mode from all controls together. Example: match radio selected with combo
          // index 1 gives DOESNT_MATCH; has-no-value selected gives HAS_NO_VALUE whatever the
          // combo shows.
          queryConditionResolution.setMatchMode(radioHasValue.isSelected() ?
            QueryConditionResolution.MatchMode.HAS_VALUE :(radioHasNoValue.isSelected() ?
            QueryConditionResolution.MatchMode.HAS_NO_VALUE : (matchModeComboBox.getSelectedIndex() == 0 ?
                QueryConditionResolution.MatchMode.MATCHES :
                QueryConditionResolution.MatchMode.DOESNT_MATCH)
            )
          );

          // Calls the overridden setEnabled of the match panel, which cascades to its radios and
          // to the one active comparison editor.
          resolutionPanel.setEnabled(radioMatchValue.isSelected());
        }
      }

    };

    radioHasValue.addItemListener(itemListener);
    radioHasNoValue.addItemListener(itemListener);
    radioMatchValue.addItemListener(itemListener);

    // Combo changes go through the same listener, so switching between matches and does not match
    // rewrites the mode without touching the radios.
    matchModeComboBox.addItemListener(itemListener);

    matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        radioMatchValue.setSelected(true);
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }

    });

    setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.resolution.subtitle")));

    // Sets the initial enabled state, since the item listener only reacts to later changes.
    resolutionPanel.setEnabled(radioMatchValue.isSelected());
  }

  /**
   * Builds the comparison section: three grouped radios, each followed by its indented editor,
   * inside a panel whose setEnabled keeps only the selected radio's editor enabled.
   */
  private JPanel createResolutionMatchPanel() {
    JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
    JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
    JRadioButton radioExistingValues = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));

    final JPanel rangePanel = createResolutionPanel();
    final JPanel anyNumberPanel = createAnyNumberPanel();
    // Seeded with the stored existing-value selection and the dialog's collection-only statistics
    // flag; the canonical field reference names the field whose values are listed.
    final FieldStatisticsTreePanel<ResolutionFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<ResolutionFieldData>(multiItemCollection, fieldDefinition.getCanonicalFieldReference(true), queryConditionResolution.getComparisonExistingValues(), queryEditorDialog.isStatisticsOnCollectionOnly());
    fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Stores the tree's current selection on every change.
        queryConditionResolution.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
      }
    });

    final ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(radioRange);
    buttonGroup.add(radioAnyNumber);
    buttonGroup.add(radioExistingValues);

    JPanel panel = new JPanel(new GridBagLayout()) {
      @Override
      public void setEnabled(boolean enabled) {
        radioRange.setEnabled(enabled);
        radioAnyNumber.setEnabled(enabled);
        radioExistingValues.setEnabled(enabled);

        // Each editor is enabled only when the outer panel is enabled and its own radio is
        // selected; for example, disabling the outer panel with range chosen disables rangePanel,
        // and enabling it again restores rangePanel alone.
        rangePanel.setEnabled(enabled && radioRange.isSelected());
        anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
        fieldStatisticsTreePanel.setEnabled(enabled && radioExistingValues.isSelected());
      }
    };

    int panelRow = 0;
    panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
    panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
    panel.add(radioExistingValues, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));


    ItemListener itemListener = new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Reacts only to the newly selected radio; because the radios are grouped, one of them is
        // selected when this runs.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          rangePanel.setEnabled(radioRange.isSelected());
          anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
          fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());

          // Maps the selection to a comparison mode: existing values gives EXISTING_VALUES, range
          // gives RANGE, and the any-number radio falls through to LIST.
          queryConditionResolution.setComparisonMode(radioExistingValues.isSelected() ?
            QueryConditionResolution.ComparisonMode.EXISTING_VALUES : (radioRange.isSelected() ? QueryConditionResolution.ComparisonMode.RANGE : QueryConditionResolution.ComparisonMode.LIST)
          );
        }
      }

    };

    radioRange.addItemListener(itemListener);
    radioAnyNumber.addItemListener(itemListener);
    radioExistingValues.addItemListener(itemListener);

    // init states
    if (queryConditionResolution.getComparisonMode() == QueryConditionResolution.ComparisonMode.RANGE) {
      radioRange.setSelected(true);
    } else
    if (queryConditionResolution.getComparisonMode() == QueryConditionResolution.ComparisonMode.LIST) {
      radioAnyNumber.setSelected(true);
    } else
    if (queryConditionResolution.getComparisonMode() == QueryConditionResolution.ComparisonMode.EXISTING_VALUES) {
      radioExistingValues.setSelected(true);
    }

    return panel;
  }

  /**
   * Builds the from/to range editor, one formatted resolution field per bound, each tied to its
   * own bound in the condition.
   */
  private JPanel createResolutionPanel() {
    final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
    final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));

    final FormattedFieldValueEditor<ResolutionFieldValue> editFrom = new FormattedFieldValueEditor<ResolutionFieldValue>(new ResolutionFieldValue());
    final FormattedFieldValueEditor<ResolutionFieldValue> editTo = new FormattedFieldValueEditor<ResolutionFieldValue>(new ResolutionFieldValue());

    // DnD
    DnDHelper.installDndHandlerResolution(editFrom, fieldDefinition, multiItemCollection);
    DnDHelper.installDndHandlerResolution(editTo, fieldDefinition, multiItemCollection);

    // Stored bounds are copied in only when marked valid; otherwise the editor keeps its empty
    // ResolutionFieldValue.
    if (queryConditionResolution.isComparisonRangeFromValueValid()) {
      editFrom.setValue(new ResolutionFieldValue(queryConditionResolution.getComparisonRangeFromValue()));
    }

    if (queryConditionResolution.isComparisonRangeToValueValid()) {
      editTo.setValue(new ResolutionFieldValue(queryConditionResolution.getComparisonRangeToValue()));
    }

    JPanel panel = new JPanel(new GridBagLayout()) {
      @Override
      public void setEnabled(boolean enabled) {
        labelFrom.setEnabled(enabled);
        labelTo.setEnabled(enabled);

        editFrom.setEnabled(enabled);
        editTo.setEnabled(enabled);

        // Moves focus to the from field when the range becomes active, so the user can type
        // straight away.
        if (enabled) {
          ComponentHelper.requestFocusInWindow(editFrom.getEditor());
        }
      }
    };

    editFrom.getEditor().setColumns(10);
    editTo.getEditor().setColumns(10);

    panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

    panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

    editFrom.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // An emptied editor invalidates the stored bound instead of storing an empty value, so a
        // cleared field reads back as invalid and is shown empty the next time the panel is built.
        if (editFrom.getValue().hasValue()) {
          queryConditionResolution.setComparisonRangeFromValue(editFrom.getValue().getCoreValue());
        } else {
          queryConditionResolution.invalidateComparisonRangeFromValue();
        }
      }
    });

    editTo.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (editTo.getValue().hasValue()) {
          queryConditionResolution.setComparisonRangeToValue(editTo.getValue().getCoreValue());
        } else {
          queryConditionResolution.invalidateComparisonRangeToValue();
        }
      }
    });

    return panel;
  }

  /**
   * Builds the editor for a list of resolution values typed into one field, with the separator
   * hint label below it.
   */
  private JPanel createAnyNumberPanel() {
    final FormattedFieldValuesEditor<ResolutionFieldValue> editValueList = new FormattedFieldValuesEditor<ResolutionFieldValue>(fieldDefinition.getCumulusSession(), FormattedFieldValuesEditor.ResolutionFactory.getInstance());

    final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

    DnDHelper.installDndHandlerResolutionValues(editValueList, fieldDefinition, multiItemCollection);

    JPanel panel = new JPanel(new GridBagLayout()) {
      @Override
      public void setEnabled(boolean enabled) {
        editValueList.setEnabled(enabled);
        syntaxHint.setEnabled(enabled);

        if (enabled) {
          ComponentHelper.requestFocusInWindow(editValueList.getEditor());
        }
      }
    };

    // Loaded before the change listener is attached, so the initial values are not written back to
    // the condition.
    editValueList.setValues(queryConditionResolution.getComparisonListValues());

    panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

    editValueList.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Hands the editor's full current value list to the condition on each change.
        queryConditionResolution.setComparisonListValues(editValueList.getValues());
      }
    });

    return panel;
  }

  // for BasePanel
  public void checkConfiguration() throws InvalidStateException {
    // Validation is left to the condition object; any InvalidStateException it throws propagates
    // to the caller of this BasePanel hook.
    queryConditionResolution.checkConfiguration(null);
  }
  
}
