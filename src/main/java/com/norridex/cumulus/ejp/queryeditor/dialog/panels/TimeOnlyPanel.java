/*
 * Builds a Swing form that edits a QueryConditionTimeOnly in place. initComponents adds three
 * match-mode radios with a combo box and a nested panel from createMatchPanel, which offers either
 * a from-to range of two time editors or a list of times. Controls are loaded from the condition
 * before listeners are attached, and afterwards each listener writes straight into the condition.
 * Enabling flows down through an overridden setEnabled on the nested panel, and checkConfiguration
 * hands validation to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedTimeOnlyEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.prefs.QueryConditionTimeOnly;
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

/**
 * Edits a time-only query condition in place: a range of times of day or a list of times. Every
 * control writes straight to the condition.
 */
@SuppressWarnings("serial")
public class TimeOnlyPanel extends BasePanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(TimeOnlyPanel.class.getClassLoader(), "queryeditor");

	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * Shared target of every listener; the panel keeps no copy of the edited values.
	 */
	private QueryConditionTimeOnly queryConditionTimeOnly;

	public TimeOnlyPanel(QueryEditorDialog queryEditorDialog, FieldDefinition fieldDefinition,
		MultiItemCollection multiItemCollection, QueryConditionTimeOnly queryConditionTimeOnly)
	{
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionTimeOnly = queryConditionTimeOnly;
		// Runs after the fields are set, because building the editors reads the field definition,
		// the collection and the condition.
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		int row = 0;
		QueryConditionTimeOnly.MatchMode matchMode = queryConditionTimeOnly.getMatchMode();

		final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
			matchMode == QueryConditionTimeOnly.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
			matchMode == QueryConditionTimeOnly.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Text-less radio; the combo box beside it chooses between MATCHES and DOESNT_MATCH.
		final JRadioButton radioMatchValue = new JRadioButton("",
			matchMode == QueryConditionTimeOnly.MatchMode.MATCHES || matchMode == QueryConditionTimeOnly.MatchMode.DOESNT_MATCH);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// index 0 is MATCHES, index 1 DOESNT_MATCH
		final JComboBox matchModeComboBox = new JComboBox(new Object[] {
			bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.matchmode.matches"),
			bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.matchmode.doesnotmatch") });
		// Index 1 only for DOESNT_MATCH; every other mode starts the combo at MATCHES.
		matchModeComboBox.setSelectedIndex(matchMode == QueryConditionTimeOnly.MatchMode.DOESNT_MATCH ? 1 : 0);
		add(matchModeComboBox, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioMatchValue);

		final JPanel matchPanel = createMatchPanel();
		// Anchored NORTHWEST and given all extra space, so the nested controls stay at the top
		// left.
		add(matchPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

		// Rebuilds the mode from all widgets on each SELECTED event; e.g. radioMatchValue selected
		// with combo index 0 gives MATCHES, and a combo change while radioHasNoValue is selected
		// leaves HAS_NO_VALUE.
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					queryConditionTimeOnly.setMatchMode(radioHasValue.isSelected() ? QueryConditionTimeOnly.MatchMode.HAS_VALUE
						: radioHasNoValue.isSelected() ? QueryConditionTimeOnly.MatchMode.HAS_NO_VALUE
						: matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionTimeOnly.MatchMode.MATCHES
						: QueryConditionTimeOnly.MatchMode.DOESNT_MATCH);
					// Disables the range and list controls unless the third radio is selected.
					matchPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);

		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.subtitle")));
		// Sets the initial enabled state, since the listener did not fire for the selection made
		// at construction.
		matchPanel.setEnabled(radioMatchValue.isSelected());
	}

	private JPanel createMatchPanel()
	{
		final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.radio.range"));
		final JRadioButton radioList = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.radio.any"));

		// range: an emptied editor clears its bound
		final FormattedTimeOnlyEditor editFrom = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());
		final FormattedTimeOnlyEditor editTo = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());
		DnDHelper.installDndHandlerTimeOnly(editFrom, fieldDefinition, multiItemCollection);
		DnDHelper.installDndHandlerTimeOnly(editTo, fieldDefinition, multiItemCollection);
		// A bound is loaded only when the condition marks it valid; otherwise the editor keeps its
		// empty TimeOnlyFieldValue.
		if (queryConditionTimeOnly.isComparisonRangeFromValueValid())
			editFrom.setValue(new TimeOnlyFieldValue(queryConditionTimeOnly.getComparisonRangeFromValue()));
		if (queryConditionTimeOnly.isComparisonRangeToValueValid())
			editTo.setValue(new TimeOnlyFieldValue(queryConditionTimeOnly.getComparisonRangeToValue()));
		// Eight columns for the time text in each editor.
		editFrom.getEditor().setColumns(8);
		editTo.getEditor().setColumns(8);
		editFrom.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// hasValue picks between storing the core time value and invalidating the From
				// bound; the To listener below does the same for its bound.
				if (editFrom.getValue().hasValue())
					queryConditionTimeOnly.setComparisonRangeFromValue(editFrom.getValue().getCoreValue());
				else
					queryConditionTimeOnly.invalidateComparisonRangeFromValue();
			}
		});
		editTo.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (editTo.getValue().hasValue())
					queryConditionTimeOnly.setComparisonRangeToValue(editTo.getValue().getCoreValue());
				else
					queryConditionTimeOnly.invalidateComparisonRangeToValue();
			}
		});
		final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.range.from.label"));
		final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.timeonly.range.to.label"));
		// The labels are kept in variables so setEnabled can grey them out together with the
		// editors.
		final JPanel rangePanel = new JPanel(new GridBagLayout());
		rangePanel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		rangePanel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		rangePanel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		rangePanel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		// list of times
		final FormattedFieldValuesEditor<TimeOnlyFieldValue> editValueList = new FormattedFieldValuesEditor<TimeOnlyFieldValue>(
			fieldDefinition.getCumulusSession(), FormattedFieldValuesEditor.TimeOnlyFactory.getInstance());
		DnDHelper.installDndHandlerTimeOnlyValues(editValueList, fieldDefinition, multiItemCollection);
		// Loaded before the listener is added, so the initial values are not written back; after
		// that the whole list replaces the condition's list on every change.
		editValueList.setValues(queryConditionTimeOnly.getComparisonListValues());
		editValueList.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				queryConditionTimeOnly.setComparisonListValues(editValueList.getValues());
			}
		});
		// The hint is enabled and disabled together with the list editor.
		final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));

		// Cascades enabling: the two radios follow the flag; range labels and editors are enabled
		// only with the flag and radioRange selected, the list editor and hint only with the flag
		// and radioList selected. Example: setEnabled(true) with radioList selected leaves both
		// time editors disabled.
		final JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				radioRange.setEnabled(enabled);
				radioList.setEnabled(enabled);
				boolean range = enabled && radioRange.isSelected();
				labelFrom.setEnabled(range);
				labelTo.setEnabled(range);
				editFrom.setEnabled(range);
				editTo.setEnabled(range);
				boolean list = enabled && radioList.isSelected();
				editValueList.setEnabled(list);
				syntaxHint.setEnabled(list);
			}
		};
		panel.add(radioRange, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(rangePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioList, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(editValueList, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
		// The hint row takes the vertical weight, so leftover height falls below it and the list
		// stays directly under its radio.
		panel.add(syntaxHint, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 5), 0, 0));

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioRange);
		buttonGroup.add(radioList);
		// Set before the listener exists, so no mode is written back; a mode that is neither RANGE
		// nor LIST leaves both radios unselected.
		radioRange.setSelected(queryConditionTimeOnly.getComparisonMode() == QueryConditionTimeOnly.ComparisonMode.RANGE);
		radioList.setSelected(queryConditionTimeOnly.getComparisonMode() == QueryConditionTimeOnly.ComparisonMode.LIST);
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Maps the selected radio to its mode; with two radios, anything but
					// radioRange means LIST.
					queryConditionTimeOnly.setComparisonMode(radioRange.isSelected()
						? QueryConditionTimeOnly.ComparisonMode.RANGE : QueryConditionTimeOnly.ComparisonMode.LIST);
					// Passing true suffices for user clicks, because the radios are disabled
					// whenever the outer panel disables this one.
					panel.setEnabled(true);
				}
			}
		};
		radioRange.addItemListener(listener);
		radioList.addItemListener(listener);
		return panel;
	}

	@Override
	public void checkConfiguration() throws InvalidStateException
	{
		// Validation is left to the condition; its InvalidStateException propagates to the caller
		// unchanged.
		queryConditionTimeOnly.checkConfiguration(null);
	}
}
