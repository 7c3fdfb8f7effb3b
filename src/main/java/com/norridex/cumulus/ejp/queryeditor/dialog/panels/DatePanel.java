/*
 * Builds a Swing form that edits a QueryConditionDate in place. The constructor stores the dialog,
 * field, collection and condition, then initComponents lays out three match-mode radios and a
 * nested panel from createMatchPanel. That nested panel combines two range panels from
 * createRangePanel, a static-range combo box, a relative-range panel from createCustomRangePanel
 * and a statistics tree. Controls are loaded from the condition before they get listeners, so
 * building the form writes nothing back; after that every listener writes its value into the
 * condition at once. Enabling cascades through overridden setEnabled methods, and
 * checkConfiguration leaves validation to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DateFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionDate;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a date query condition in place: a date range, a date and time range, a fixed range such
 * as "today", a range counted back or forward from now, or values picked from the field's
 * statistics. Every control writes straight to the condition.
 */
@SuppressWarnings("serial")
public class DatePanel extends BasePanel
{
	/**
	 * Resolves labels from the "queryeditor" bundle through this class's class loader, shared by
	 * all instances.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DatePanel.class.getClassLoader(), "queryeditor");

	/**
	 * Used here only to ask whether the statistics tree is limited to the collection.
	 */
	private QueryEditorDialog queryEditorDialog;
	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * The condition being edited; every listener below mutates this same object, so this panel has
	 * no separate apply step.
	 */
	private QueryConditionDate queryConditionDate;

	public DatePanel(QueryEditorDialog queryEditorDialog, FieldDefinition fieldDefinition,
		MultiItemCollection multiItemCollection, QueryConditionDate queryConditionDate)
	{
		this.queryEditorDialog = queryEditorDialog;
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDate = queryConditionDate;
		// Must run after all four fields are set, since building the controls reads the condition,
		// the field definition, the collection and the dialog.
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		int row = 0;
		// Read once to set the initial radio and combo state; later changes go straight to the
		// condition.
		QueryConditionDate.MatchMode matchMode = queryConditionDate.getMatchMode();

		final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
			matchMode == QueryConditionDate.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
			matchMode == QueryConditionDate.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// This radio has no text; the match-mode combo box in the next column serves as its label
		// and picks between MATCHES and DOESNT_MATCH.
		final JRadioButton radioMatchValue = new JRadioButton("",
			matchMode == QueryConditionDate.MatchMode.MATCHES || matchMode == QueryConditionDate.MatchMode.DOESNT_MATCH);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// index 0 is MATCHES, index 1 DOESNT_MATCH
		final JComboBox matchModeComboBox = new JComboBox(new Object[] {
			bundleHelper.getStringFromBundle("queryeditor.panel.date.matchmode.matches"),
			bundleHelper.getStringFromBundle("queryeditor.panel.date.matchmode.doesnotmatch") });
		// Any mode other than DOESNT_MATCH, including HAS_VALUE and HAS_NO_VALUE, starts the combo
		// at index 0, so later choosing the third radio yields MATCHES.
		matchModeComboBox.setSelectedIndex(matchMode == QueryConditionDate.MatchMode.DOESNT_MATCH ? 1 : 0);
		add(matchModeComboBox, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		// Grouping makes the three radios mutually exclusive, so at most one of them decides the
		// mode at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioMatchValue);

		final JPanel matchPanel = createMatchPanel();
		// The match panel is indented 25 pixels under the radios and takes all extra width and
		// height.
		add(matchPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

		// Shared by the three radios and the combo box; it derives the whole mode from the current
		// widget state, not from the event source. Example: with radioMatchValue selected,
		// switching the combo to index 1 gives DOESNT_MATCH; with radioHasValue selected, the same
		// switch still gives HAS_VALUE.
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// A radio switch fires DESELECTED on the old button and SELECTED on the new one;
				// acting only on SELECTED writes the mode once per switch.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					queryConditionDate.setMatchMode(radioHasValue.isSelected() ? QueryConditionDate.MatchMode.HAS_VALUE
						: radioHasNoValue.isSelected() ? QueryConditionDate.MatchMode.HAS_NO_VALUE
						: matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionDate.MatchMode.MATCHES
						: QueryConditionDate.MatchMode.DOESNT_MATCH);
					// The comparison inputs are editable only while the third radio is selected.
					matchPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);

		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.date.subtitle")));
		// Applies the initial enabled state, because the listener was attached after the radios
		// got their initial selection and so never ran for it.
		matchPanel.setEnabled(radioMatchValue.isSelected());
	}

	private JPanel createMatchPanel()
	{
		final JRadioButton radioDate = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.date.radio.date"));
		final JRadioButton radioDateTime = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.date.radio.datetime"));
		final JRadioButton radioStaticRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.date.radio.staticrange"));
		final JRadioButton radioCustomRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.date.radio.customrange"));
		final JRadioButton radioExistingValues = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.date.radio.smartie"));

		// false yields date-only choosers, true date-and-time choosers; both range panels exist at
		// once, each bound to its own pair of condition values.
		final JPanel datePanel = createRangePanel(false);
		final JPanel dateTimePanel = createRangePanel(true);
		final JComboBox staticRangeComboBox = new JComboBox(QueryConditionDate.StaticRange.values());
		// The initial selection is set before the listener is added, so it does not write back to
		// the condition.
		staticRangeComboBox.setSelectedItem(queryConditionDate.getComparisonModeStaticRange());
		staticRangeComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					queryConditionDate.setComparisonModeStaticRange((QueryConditionDate.StaticRange) e.getItem());
			}
		});
		final JPanel customRangePanel = createCustomRangePanel();
		// Starts from the condition's existing values; on every change the tree's whole selection
		// replaces them.
		final FieldStatisticsTreePanel<DateFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<DateFieldData>(
			multiItemCollection, fieldDefinition.getCanonicalFieldReference(true),
			queryConditionDate.getComparisonExistingValues(), queryEditorDialog.isStatisticsOnCollectionOnly());
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				queryConditionDate.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
		});

		// The three arrays are parallel: index i pairs a radio, its input component and the
		// comparison mode it stands for, so adding a mode means extending all three in the same
		// order.
		final JRadioButton[] radios = { radioDate, radioDateTime, radioStaticRange, radioCustomRange, radioExistingValues };
		final Component[] inputs = { datePanel, dateTimePanel, staticRangeComboBox, customRangePanel, fieldStatisticsTreePanel };
		final QueryConditionDate.ComparisonMode[] modes = {
			QueryConditionDate.ComparisonMode.DATE, QueryConditionDate.ComparisonMode.DATE_TIME,
			QueryConditionDate.ComparisonMode.STATIC_RANGE, QueryConditionDate.ComparisonMode.CUSTOM_RANGE,
			QueryConditionDate.ComparisonMode.EXISTING_VALUES };

		// Replaces JPanel.setEnabled so the call from the outer listener reaches the nested
		// controls. Example: setEnabled(true) with radioCustomRange selected enables only
		// customRangePanel, while setEnabled(false) disables every radio and input.
		final JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				// only the input of the selected comparison mode is editable
				for (int i = 0; i < radios.length; i++)
				{
					radios[i].setEnabled(enabled);
					inputs[i].setEnabled(enabled && radios[i].isSelected());
				}
			}
		};
		ButtonGroup buttonGroup = new ButtonGroup();
		int panelRow = 0;
		for (int i = 0; i < radios.length; i++)
		{
			buttonGroup.add(radios[i]);
			// Only the last input, the statistics tree, gets vertical weight and BOTH fill, so it
			// absorbs the leftover height while the others keep their preferred size.
			boolean last = i == radios.length - 1;
			panel.add(radios[i], new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(inputs[i], new GridBagConstraints(0, panelRow++, 1, 1, 1.0, last ? 1.0 : 0.0, GridBagConstraints.WEST,
				last ? GridBagConstraints.BOTH : GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		}
		// Selects the radio whose mode equals the condition's; if none matches, no radio is
		// selected. This runs before the listener is attached, so it does not call
		// setComparisonMode.
		for (int i = 0; i < radios.length; i++)
			radios[i].setSelected(queryConditionDate.getComparisonMode() == modes[i]);

		// On a new selection it walks all indices, enabling only the chosen input and storing the
		// chosen radio's mode.
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					for (int i = 0; i < radios.length; i++)
					{
						inputs[i].setEnabled(radios[i].isSelected());
						if (radios[i].isSelected())
							queryConditionDate.setComparisonMode(modes[i]);
					}
				}
			}
		};
		for (JRadioButton radio : radios)
			radio.addItemListener(listener);
		return panel;
	}

	/**
	 * From and to choosers for the date or, with <code>withTime</code>, the date and time bounds.
	 * An emptied chooser clears its bound.
	 */
	private JPanel createRangePanel(final boolean withTime)
	{
		// No owner frame is passed; withTime decides whether the chooser edits a time as well.
		final FormattedDateChooser editFrom = new FormattedDateChooser((Frame) null, withTime);
		final FormattedDateChooser editTo = new FormattedDateChooser((Frame) null, withTime);
		DnDHelper.installDndHandlerDate(editFrom, fieldDefinition, multiItemCollection);
		DnDHelper.installDndHandlerDate(editTo, fieldDefinition, multiItemCollection);
		// Each chooser is filled only when the condition reports that bound as present, so an
		// absent bound leaves it empty.
		if (withTime)
		{
			if (queryConditionDate.hasComparisonModeDateTimeFromValue())
				editFrom.setValue(queryConditionDate.getComparisonModeDateTimeFromValue());
			if (queryConditionDate.hasComparisonModeDateTimeToValue())
				editTo.setValue(queryConditionDate.getComparisonModeDateTimeToValue());
		} else
		{
			if (queryConditionDate.hasComparisonModeDateFromValue())
				editFrom.setValue(queryConditionDate.getComparisonModeDateFromValue());
			if (queryConditionDate.hasComparisonModeDateToValue())
				editTo.setValue(queryConditionDate.getComparisonModeDateToValue());
		}
		// Date-and-time text needs more room: 14 columns against 10 for a date alone.
		editFrom.getTextField().setColumns(withTime ? 14 : 10);
		editTo.getTextField().setColumns(withTime ? 14 : 10);
		editFrom.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The chooser value is cast to Date; null stands for an emptied field.
				Date value = (Date) editFrom.getValue();
				// Date bounds pass the value, null included, straight to the setter, while
				// date-and-time bounds use a separate clear call for null.
				if (!withTime)
					queryConditionDate.setComparisonModeDateFromValue(value);
				else if (value != null)
					queryConditionDate.setComparisonModeDateTimeFromValue(value);
				else
					queryConditionDate.clearComparisonModeDateTimeFromValue();
			}
		});
		editTo.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				Date value = (Date) editTo.getValue();
				if (!withTime)
					queryConditionDate.setComparisonModeDateToValue(value);
				else if (value != null)
					queryConditionDate.setComparisonModeDateTimeToValue(value);
				else
					queryConditionDate.clearComparisonModeDateTimeToValue();
			}
		});

		JPanel panel = new JPanel(new GridBagLayout())
		{
			// Toggles only the two text fields; the labels are left as they are.
			@Override
			public void setEnabled(boolean enabled)
			{
				editFrom.getTextField().setEnabled(enabled);
				editTo.getTextField().setEnabled(enabled);
			}
		};
		panel.add(new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.date.range.from.label")),
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.date.range.to.label")),
			new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * Direction (last / next), amount and unit of a range counted from now.
	 */
	private JPanel createCustomRangePanel()
	{
		// Holds the CustomRangeDirection constants themselves; the renderer below turns them into
		// text.
		final JComboBox directionComboBox = new JComboBox(QueryConditionDate.CustomRangeDirection.values());
		directionComboBox.setSelectedItem(queryConditionDate.getComparisonModeCustomRangeDirection());
		directionComboBox.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// FORWARD is shown with the "next" text and every other direction with the "last"
				// text.
				String key = value == QueryConditionDate.CustomRangeDirection.FORWARD ? "queryeditor.panel.date.customrange.next" : "queryeditor.panel.date.customrange.last";
				return super.getListCellRendererComponent(list, bundleHelper.getStringFromBundle(key), index, isSelected, cellHasFocus);
			}
		});
		// The model allows 1 to 9999 in steps of 1, and Math.max lifts a stored amount below 1 to
		// 1; e.g. a stored 0 shows as 1 while the condition still holds 0 until the spinner
		// changes. SpinnerNumberModel throws IllegalArgumentException for a start value above its
		// maximum, so the stored amount must not exceed 9999.
		final JSpinner amountSpinner = new JSpinner(new SpinnerNumberModel(Math.max(1, queryConditionDate.getComparisonModeCustomRangeAmount()), 1, 9999, 1));
		final JComboBox unitComboBox = new JComboBox(QueryConditionDate.CustomRangeUnit.values());
		unitComboBox.setSelectedItem(queryConditionDate.getComparisonModeCustomRangeUnit());
		unitComboBox.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// The unit label depends on the current direction and amount, read from the other
				// two controls at paint time; a null value renders as empty text.
				String text = value == null ? "" : ((QueryConditionDate.CustomRangeUnit) value).getDisplayString(
					(QueryConditionDate.CustomRangeDirection) directionComboBox.getSelectedItem(), ((Number) amountSpinner.getValue()).intValue());
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		directionComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					queryConditionDate.setComparisonModeCustomRangeDirection((QueryConditionDate.CustomRangeDirection) e.getItem());
					// Repainting makes the unit labels render again with the new direction.
					unitComboBox.repaint();
				}
			}
		});
		amountSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Stores the new amount and repaints the units, whose labels depend on it.
				queryConditionDate.setComparisonModeCustomRangeAmount(((Number) amountSpinner.getValue()).intValue());
				unitComboBox.repaint();
			}
		});
		unitComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					queryConditionDate.setComparisonModeCustomRangeUnit((QueryConditionDate.CustomRangeUnit) e.getItem());
			}
		});

		// Cascades enabling to all three controls, so the outer match panel can switch the
		// relative range as a unit.
		JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				directionComboBox.setEnabled(enabled);
				amountSpinner.setEnabled(enabled);
				unitComboBox.setEnabled(enabled);
			}
		};
		panel.add(directionComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(amountSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(unitComboBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		return panel;
	}

	@Override
	public void checkConfiguration() throws InvalidStateException
	{
		// Validation is left to the condition; its InvalidStateException propagates to the caller
		// unchanged.
		queryConditionDate.checkConfiguration(null);
	}
}
