/*
 * Builds a Swing editor for a double-valued query condition and edits the QueryConditionDouble in
 * place. Each control takes its start state from the condition, and listeners write every user
 * change straight back into it. initComponents lays out the has value, has no value and match /
 * does-not-match choices, then nests the panel from createDoubleMatchPanel. That panel holds a
 * from/to range, a semicolon-separated value list and a statistics tree of existing values.
 * Overridden setEnabled methods cascade enabling so that only the sub-panel of the chosen option
 * is editable, and checkConfiguration lets the caller validate the result.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.DoubleFieldValue;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DoubleFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionDouble;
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
 * Provides a query condition editor panel for a field of type double.
 */
@SuppressWarnings("serial")
public class DoublePanel extends BasePanel
{
	/**
	 * Shared by all instances; every label and option text below is looked up in the "queryeditor"
	 * bundle through it.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DoublePanel.class.getClassLoader(), "queryeditor");
	
	private QueryEditorDialog queryEditorDialog;
	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * The condition that every listener in this panel writes into; the panel keeps no separate
	 * copy of the user's choices.
	 */
	private QueryConditionDouble queryConditionDouble;
	
	/**
	 * All four fields must be assigned before initComponents, because it and the create methods it
	 * calls read every one of them.
	 */
	public DoublePanel(QueryEditorDialog queryEditorDialog, FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionDouble queryConditionDouble)
	{
		this.queryEditorDialog = queryEditorDialog;
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDouble = queryConditionDouble;
		
		initComponents();
	}
	
	private void initComponents()
	{
		setLayout(new GridBagLayout());
		// Row counter for the outer grid: the match radio uses row without incrementing, so it
		// shares a row with the combo panel that follows.
		int row = 0;
		
		QueryConditionDouble.MatchMode matchMode = queryConditionDouble.getMatchMode();
		
		final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == QueryConditionDouble.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == QueryConditionDouble.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// The label is empty because the combo panel placed beside it in column 1 acts as its
		// text; it starts selected for both MATCHES and DOESNT_MATCH.
		final JRadioButton radioMatchValue = new JRadioButton("",
			matchMode == QueryConditionDouble.MatchMode.MATCHES || matchMode == QueryConditionDouble.MatchMode.DOESNT_MATCH);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		
		final JComboBox matchModeComboBox = new JComboBox(new Object[] {
			bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
			bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch") });
		// Index 1 means does not match and index 0 means matches; every other mode, for example
		// HAS_VALUE, presets the combo to index 0.
		matchModeComboBox.setSelectedIndex(QueryConditionDouble.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
		matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
		matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		
		// Grouping makes the three radios mutually exclusive, so exactly one of them drives the
		// match mode once any is selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);
		
		// Opening the combo's list selects the match radio first, so choosing from the list always
		// applies to the match mode.
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				radioMatchValue.setSelected(true);
			}
			
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
		
		// These calls run before the item listener below is attached, so setting the initial state
		// does not write anything back to the condition.
		radioHasValue
			.setSelected(matchMode == QueryConditionDouble.MatchMode.HAS_VALUE);
		radioHasNoValue
			.setSelected(matchMode == QueryConditionDouble.MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected(matchMode == QueryConditionDouble.MatchMode.MATCHES
			|| matchMode == QueryConditionDouble.MatchMode.DOESNT_MATCH);
		
		final JPanel doublePanel = createDoubleMatchPanel();
		add(doublePanel, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));
		
		// The mode is recomputed from all controls rather than from the event source, with radios
		// checked before the combo. For example, index 1 with the match radio selected gives
		// DOESNT_MATCH. If the combo changes while has value is selected, the mode stays
		// HAS_VALUE. Only SELECTED events are handled, which skips the DESELECTED event that a
		// group fires for the button losing selection.
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					queryConditionDouble.setMatchMode(radioHasValue.isSelected() ? QueryConditionDouble.MatchMode.HAS_VALUE
						: radioHasNoValue.isSelected() ? QueryConditionDouble.MatchMode.HAS_NO_VALUE
							: matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionDouble.MatchMode.MATCHES
								: QueryConditionDouble.MatchMode.DOESNT_MATCH);
					// The nested comparison panel is editable only while the match radio is
					// chosen.
					doublePanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);
		
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				radioMatchValue.setSelected(true);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
		
		
		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.double.subtitle")));
		// Sets the initial enabled state, because the listener only reacts to later changes. The
		// override in createDoubleMatchPanel cascades this into the sub-panels.
		doublePanel.setEnabled(radioMatchValue.isSelected());
	}
	
	/**
	 * Builds the comparison-mode chooser: range, any number from a list, or existing values from
	 * statistics, each with its own sub-panel that is enabled only when chosen.
	 */
	private JPanel createDoubleMatchPanel()
	{
		final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
		final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
		final JRadioButton radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));
		final JPanel rangePanel = createRangePanel();
		final JPanel anyNumberPanel = createAnyNumberPanel();
		// The tree is seeded with the condition's saved existing values, and the dialog decides
		// whether statistics cover only the collection.
		final FieldStatisticsTreePanel<DoubleFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<DoubleFieldData>(multiItemCollection,
			fieldDefinition.getCanonicalFieldReference(true),
			queryConditionDouble.getComparisonExistingValues(), queryEditorDialog.isStatisticsOnCollectionOnly());
		// Copies the tree's current selection into the condition after every change, so the
		// condition always mirrors what is ticked.
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				queryConditionDouble.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
		});
		
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioRange);
		buttonGroup.add(radioAnyNumber);
		buttonGroup.add(radioSmartie);
		
		// Radios follow the flag directly, while each sub-panel is enabled only when the flag is
		// on and its own radio is selected. For example, setEnabled(true) with range chosen turns
		// the range panel on and the list and tree off.
		JPanel panel = new JPanel(new GridBagLayout())
		{
			public void setEnabled(boolean enabled)
			{
				radioRange.setEnabled(enabled);
				radioAnyNumber.setEnabled(enabled);
				radioSmartie.setEnabled(enabled);
				rangePanel.setEnabled(enabled && radioRange.isSelected());
				anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
				fieldStatisticsTreePanel.setEnabled(enabled && radioSmartie.isSelected());
			}
		};
		
		int panelRow = 0;
		panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioSmartie, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));
		
		// Enables only the sub-panel of the chosen radio and stores the matching comparison mode.
		// When neither existing values nor range is selected, the mode falls through to LIST.
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioSmartie.isSelected());
					queryConditionDouble.setComparisonMode(radioSmartie.isSelected() ? QueryConditionDouble.ComparisonMode.EXISTING_VALUES
						: radioRange.isSelected() ? QueryConditionDouble.ComparisonMode.RANGE
							: QueryConditionDouble.ComparisonMode.LIST);
				}
			}
		};
		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioSmartie.addItemListener(listener);
		
		// The listeners are already attached, so this initial selection fires them: the matching
		// sub-panel is enabled and the same mode is stored again. If the mode is none of the
		// three, no radio is selected, and the later setEnabled call leaves every sub-panel
		// disabled.
		if (queryConditionDouble.getComparisonMode() == QueryConditionDouble.ComparisonMode.RANGE)
		{
			radioRange.setSelected(true);
		}
		else if (queryConditionDouble.getComparisonMode() == QueryConditionDouble.ComparisonMode.LIST)
		{
			radioAnyNumber.setSelected(true);
		}
		else if (queryConditionDouble.getComparisonMode() == QueryConditionDouble.ComparisonMode.EXISTING_VALUES)
		{
			radioSmartie.setSelected(true);
		}
		
		return panel;
	}
	
	/**
	 * Builds the from/to editors; each bound is stored independently, so either one can be set
	 * while the other stays invalid.
	 */
	private JPanel createRangePanel()
	{
		final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
		final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));
		final FormattedFieldValueEditor<DoubleFieldValue> editFrom = new FormattedFieldValueEditor<DoubleFieldValue>(new DoubleFieldValue());
		final FormattedFieldValueEditor<DoubleFieldValue> editTo = new FormattedFieldValueEditor<DoubleFieldValue>(new DoubleFieldValue());
		
		// Both editors get DnDHelper's double handling for this field and collection.
		DnDHelper.installDndHandlerDouble(editFrom, fieldDefinition, multiItemCollection);
		DnDHelper.installDndHandlerDouble(editTo, fieldDefinition, multiItemCollection);
		
		// Only bounds the condition marks valid are shown; an invalid bound leaves its editor
		// empty.
		if (queryConditionDouble.isComparisonRangeFromValueValid())
		{
			editFrom.setValue(new DoubleFieldValue(queryConditionDouble.getComparisonRangeFromValue()));
		}
		if (queryConditionDouble.isComparisonRangeToValueValid())
		{
			editTo.setValue(new DoubleFieldValue(queryConditionDouble.getComparisonRangeToValue()));
		}
		
		JPanel panel = new JPanel(new GridBagLayout())
		{
			// Besides toggling the labels and editors, enabling requests focus on the from editor,
			// so choosing the range option puts the cursor there.
			public void setEnabled(boolean enabled)
			{
				labelFrom.setEnabled(enabled);
				labelTo.setEnabled(enabled);
				editFrom.setEnabled(enabled);
				editTo.setEnabled(enabled);
				if(enabled)
				{
					ComponentHelper.requestFocusInWindow(editFrom.getEditor());
				}
			}
		};
		
		// Sets each editor's width to 10 columns; its content is not limited to this.
		editFrom.getEditor().setColumns(10);
		editTo.getEditor().setColumns(10);
		
		panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		
		// A non-empty entry stores its double, for example 2.5 becomes the from value 2.5. A
		// cleared or null entry invalidates the lower bound instead of storing zero.
		editFrom.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				DoubleFieldValue number = editFrom.getValue();
				if (number != null && number.hasValue())
				{
					queryConditionDouble.setComparisonRangeFromValue(number.getValue().doubleValue());
				}
				else
				{
					queryConditionDouble.invalidateComparisonRangeFromValue();
				}
			}
		});
		
		// Mirrors the from listener for the upper bound: an empty editor invalidates it rather
		// than leaving the old value.
		editTo.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				DoubleFieldValue number = editTo.getValue();
				if (number != null && number.hasValue())
				{
					queryConditionDouble.setComparisonRangeToValue(number.getValue().doubleValue());
				}
				else
				{
					queryConditionDouble.invalidateComparisonRangeToValue();
				}
			}
		});
		
		return panel;
	}
	
	/**
	 * Builds the list editor, whose values are parsed through the field's session with the double
	 * factory, together with a hint about the semicolon separator.
	 */
	private JPanel createAnyNumberPanel()
	{
		final FormattedFieldValuesEditor<DoubleFieldValue> editValueList = new FormattedFieldValuesEditor<DoubleFieldValue>(
			fieldDefinition.getCumulusSession(), FormattedFieldValuesEditor.DoubleFactory.getInstance());
		
		final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));
		
		DnDHelper.installDndHandlerDoubleValues(editValueList, fieldDefinition, multiItemCollection);
		
		// Enabling also requests focus on the list's editor, just as the range panel does for its
		// from field.
		JPanel panel = new JPanel(new GridBagLayout())
		{
			public void setEnabled(boolean enabled)
			{
				editValueList.setEnabled(enabled);
				syntaxHint.setEnabled(enabled);
				if(enabled)
				{
					ComponentHelper.requestFocusInWindow(editValueList.getEditor());
				}
			}
		};
		
		// Wraps each saved Double in a DoubleFieldValue for the editor; an empty saved list gives
		// an empty editor.
		List<Double> initValues = queryConditionDouble.getComparisonListValues();
		List<DoubleFieldValue> initFormattedSet = new ArrayList<DoubleFieldValue>(initValues.size());
		for (Double d : initValues)
		{
			initFormattedSet.add(new DoubleFieldValue(d));
		}
		editValueList.setValues(initFormattedSet);
		
		panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		
		editValueList.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Rebuilds the whole list on each change and replaces the stored list, so removing
				// an entry in the editor removes it from the condition too.
				List<DoubleFieldValue> values = editValueList.getValues();
				List<Double> valueSet = new ArrayList<Double>(values.size());
				for (DoubleFieldValue doubleFieldValue : values)
				{
					valueSet.add(doubleFieldValue.getValue());
				}
				queryConditionDouble.setComparisonListValues(valueSet);
			}
		});
		
		return panel;
	}
	
	/**
	 * Validation is left entirely to the condition, called with a null argument; any
	 * InvalidStateException it throws passes straight to the caller.
	 */
	public void checkConfiguration() throws InvalidStateException
	{
		queryConditionDouble.checkConfiguration(null);
	}
}
