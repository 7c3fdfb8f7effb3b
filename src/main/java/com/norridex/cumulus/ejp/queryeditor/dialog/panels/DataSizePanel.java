/*
 * Builds a Swing form that edits one data-size query condition in place. Every control's listener
 * writes straight into the QueryConditionDataSize passed to the constructor, so the dialog sees
 * the user's choices without an explicit apply step. An outer radio group picks the match mode. A
 * nested panel picks how sizes are compared: a from/to range, a typed list of values, or values
 * chosen in a statistics tree. Enabling flows downward through overridden setEnabled methods, so
 * each sub-panel is active only when its own radio and every enclosing radio are selected.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.prefs.QueryConditionDataSize;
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
 * UI which allows the user to configure a datasize query condition.
 */
public class DataSizePanel extends BasePanel {

	/**
	 * Resolves the panel's localized labels from the "queryeditor" bundle, using this class's
	 * loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DataSizePanel.class.getClassLoader(), "queryeditor");

	private QueryEditorDialog queryEditorDialog;
	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * The condition being edited; the panel reads its initial state from here and mutates it on
	 * every user change.
	 */
	private QueryConditionDataSize queryConditionDataSize;

	/**
	 * Creates a new composite which allows the user to configure the parameter of data size query
	 * condition.
	 *
	 * @param queryEditorDialog         The QueryEditorDialog which contains this panel.
	 * @param fieldDefinition           The field for which the query should be created.
	 * @param multiItemCollection       The mic for which the queries are created.
	 * @param queryConditionDataSize The query condition on which this panel operates.
	 */
	public DataSizePanel(QueryEditorDialog queryEditorDialog, FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, QueryConditionDataSize queryConditionDataSize) {
		// All four fields must be set before initComponents runs, because the panel builders read
		// them while creating and pre-filling their controls.
		this.queryEditorDialog = queryEditorDialog;
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDataSize = queryConditionDataSize;
		initComponents();
	}

	/**
	 * Creates the UI.
	 */
	private void initComponents() {
		setLayout(new GridBagLayout());

		int row = 0;

		// The stored mode decides the initial radio and combo selection, so reopening the dialog
		// shows the condition as it was saved.
		QueryConditionDataSize.MatchMode matchMode = queryConditionDataSize.getMatchMode();

		JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == QueryConditionDataSize.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == QueryConditionDataSize.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// This radio has no text of its own; the combo box and label placed beside it in the next
		// column act as its caption.
		final JRadioButton radioMatchValue = new JRadioButton("", QueryConditionDataSize.MatchMode.MATCHES == matchMode || QueryConditionDataSize.MatchMode.DOESNT_MATCH == matchMode);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		final JComboBox matchModeComboBox = new JComboBox(new Object[] {bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"), bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")});
		// Index 1 is chosen only for DOESNT_MATCH; every other mode, including HAS_VALUE, shows
		// index 0 so the combo has a sensible default if the user switches to matching later.
		matchModeComboBox.setSelectedIndex((QueryConditionDataSize.MatchMode.DOESNT_MATCH == matchMode) ? 1 : 0);
		matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
		matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Grouping makes the three mode radios mutually exclusive, so exactly one mode can be
		// chosen once any of them is selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);

		// Opening the combo's popup selects the match radio, so picking "matches" or "does not
		// match" implies matching by value.
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		// No item listeners are attached yet, so restoring the selection here does not write back
		// into the condition.
		radioHasValue.setSelected(matchMode == QueryConditionDataSize.MatchMode.HAS_VALUE);
		radioHasNoValue.setSelected(matchMode == QueryConditionDataSize.MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected(matchMode == QueryConditionDataSize.MatchMode.MATCHES || matchMode == QueryConditionDataSize.MatchMode.DOESNT_MATCH);

		// Built after the mode radios so the listener below can capture it and toggle its enabled
		// state.
		final JPanel dataSizeMatchPanel = createDataSizeMatchPanel();
		add(dataSizeMatchPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A radio switch inside a group fires DESELECTED for the old button and SELECTED
				// for the new one; reacting only to SELECTED updates the condition once per
				// change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Radios are checked in order HAS_VALUE, HAS_NO_VALUE, then the match radio.
					// The combo index decides only when the match radio is on. Example: with the
					// match radio selected and combo index 1, the mode becomes DOESNT_MATCH. A
					// combo change while HAS_VALUE is selected still yields HAS_VALUE.
					queryConditionDataSize.setMatchMode(radioHasValue.isSelected() ? QueryConditionDataSize.MatchMode.HAS_VALUE : (radioHasNoValue.isSelected() ? QueryConditionDataSize.MatchMode.HAS_NO_VALUE : ((matchModeComboBox.getSelectedIndex() == 0) ? QueryConditionDataSize.MatchMode.MATCHES : QueryConditionDataSize.MatchMode.DOESNT_MATCH)));
					dataSizeMatchPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};

		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		// The combo shares the listener so that switching between matches and does-not-match
		// updates the mode without touching the radios.
		matchModeComboBox.addItemListener(listener);

		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.datasize.subtitle")));

		// Syncs the initial enabled state through the overridden setEnabled, so value controls
		// start disabled unless the stored mode compares values.
		dataSizeMatchPanel.setEnabled(radioMatchValue.isSelected());
	}

	/**
	 * Creates a panel that contains all controls to compose the matcher.
	 *
	 * @return A composite with the matcher controls.
	 */
	private JPanel createDataSizeMatchPanel() {
		final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
		final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
		final JRadioButton radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));

		final JPanel rangePanel = createRangePanel();
		final JPanel anyNumberPanel = createAnyNumberPanel();
		// The tree is seeded with the condition's stored existing-value selection and the dialog's
		// setting for collection-only statistics.
		final FieldStatisticsTreePanel<DataSizeFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<>(multiItemCollection, fieldDefinition.getCanonicalFieldReference(true), queryConditionDataSize.getComparisonExistingValues(), queryEditorDialog.isStatisticsOnCollectionOnly());
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Each tree change replaces the condition's existing-value list with the tree's
				// full current selection.
				queryConditionDataSize.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
		});

		// Makes range, list and existing-values choices mutually exclusive inside the value panel.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioRange);
		buttonGroup.add(radioAnyNumber);
		buttonGroup.add(radioSmartie);

		JPanel panel = new JPanel(new GridBagLayout()) {
			@Override
			public void setEnabled(boolean enabled) {
				radioRange.setEnabled(enabled);
				radioAnyNumber.setEnabled(enabled);
				radioSmartie.setEnabled(enabled);
				rangePanel.setEnabled(enabled && radioRange.isSelected());
				anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
				fieldStatisticsTreePanel.setEnabled(enabled && radioSmartie.isSelected());
			}
		};

		int panelRow = 0;
		panel.add(radioRange, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(rangePanel, new GridBagConstraints(0, panelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioAnyNumber, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(anyNumberPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
		panel.add(radioSmartie, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only the newly selected radio's event acts, so each switch updates sub-panel
				// states and the comparison mode once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioSmartie.isSelected());
					// The existing-values radio maps to EXISTING_VALUES and range to RANGE.
					// Anything else, which here means the list radio, maps to LIST.
					queryConditionDataSize.setComparisonMode(radioSmartie.isSelected() ? QueryConditionDataSize.ComparisonMode.EXISTING_VALUES : (radioRange.isSelected() ? QueryConditionDataSize.ComparisonMode.RANGE : QueryConditionDataSize.ComparisonMode.LIST));
				}
			}
		};

		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioSmartie.addItemListener(listener);

		// Listeners are already attached, so this restoring selection also enables the matching
		// sub-panel and writes the same mode back. If the stored mode is none of the three, no
		// radio is selected and every sub-panel stays disabled.
		if (queryConditionDataSize.getComparisonMode() == QueryConditionDataSize.ComparisonMode.RANGE) {
			radioRange.setSelected(true);
		} else if (queryConditionDataSize.getComparisonMode() == QueryConditionDataSize.ComparisonMode.LIST) {
			radioAnyNumber.setSelected(true);
		} else if (queryConditionDataSize.getComparisonMode() == QueryConditionDataSize.ComparisonMode.EXISTING_VALUES) {
			radioSmartie.setSelected(true);
		}

		return panel;
	}

	/**
	 * Creates a panel in which the user can specify the range.
	 *
	 * @return A composite with components used to specify the range.
	 */
	private JPanel createRangePanel() {
		final JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
		final JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));
		final FormattedFieldValueEditor<DataSizeFieldValue> editFrom = new FormattedFieldValueEditor<>(new DataSizeFieldValue());
		final FormattedFieldValueEditor<DataSizeFieldValue> editTo = new FormattedFieldValueEditor<>(new DataSizeFieldValue());
		// Both bound editors get drag-and-drop support tied to this field and collection.
		DnDHelper.installDndHandlerDataSize(editFrom, fieldDefinition, multiItemCollection);
		DnDHelper.installDndHandlerDataSize(editTo, fieldDefinition, multiItemCollection);

		// Only valid stored bounds are restored; otherwise the editor keeps its empty
		// DataSizeFieldValue and shows no bound.
		if (queryConditionDataSize.isComparisonRangeFromValueValid()) {
			editFrom.setValue(new DataSizeFieldValue(queryConditionDataSize.getComparisonRangeFromValue()));
		}
		if (queryConditionDataSize.isComparisonRangeToValueValid()) {
			editTo.setValue(new DataSizeFieldValue(queryConditionDataSize.getComparisonRangeToValue()));
		}

		JPanel panel = new JPanel(new GridBagLayout()) {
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

		// Ten columns gives both bound editors the same fixed width in the row.
		editFrom.getEditor().setColumns(10);
		editTo.getEditor().setColumns(10);

		panel.add(labelFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(editFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(labelTo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(editTo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		editFrom.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Clearing the editor invalidates the From bound instead of storing a value,
				// matching the validity check used when the panel is filled.
				if (editFrom.getValue().hasValue()) {
					// The editor's core value is cast to int before it is stored as the From
					// bound.
					int v = (int) editFrom.getValue().getCoreValue();
					queryConditionDataSize.setComparisonRangeFromValue(v);
				} else {
					queryConditionDataSize.invalidateComparisonRangeFromValue();
				}
			}
		});

		editTo.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// An empty To editor likewise invalidates the To bound rather than storing one.
				if (editTo.getValue().hasValue()) {
					int v = (int) editTo.getValue().getCoreValue();
					queryConditionDataSize.setComparisonRangeToValue(v);
				} else {
					queryConditionDataSize.invalidateComparisonRangeToValue();
				}
			}
		});

		return panel;
	}

	/**
	 * Creates a panel in which the user can specify a list of any numbers.
	 *
	 * @return A composite with components used to specify the list of any numbers.
	 */
	private JPanel createAnyNumberPanel() {
		// The multi-value editor is created with the field's session and a data-size factory, so
		// entries are handled as data-size values.
		final FormattedFieldValuesEditor<DataSizeFieldValue> editValueList = new FormattedFieldValuesEditor<>(fieldDefinition.getCumulusSession(),
		                                                                                                     FormattedFieldValuesEditor.DataSizeFactory.getInstance());
		final JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));
		DnDHelper.installDndHandlerDataSizeValues(editValueList, fieldDefinition, multiItemCollection);

		// Enabling also focuses the list editor, so choosing the list radio puts the caret there.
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

		// Stored list values are loaded before the change listener is attached, so filling the
		// editor does not echo back into the condition.
		editValueList.setValues(queryConditionDataSize.getComparisonListValues());

		panel.add(editValueList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(syntaxHint, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		editValueList.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Each edit replaces the condition's whole list with the editor's current values
				// rather than patching it.
				queryConditionDataSize.setComparisonListValues(editValueList.getValues());
			}
		});

		return panel;
	}

	/**
	 * Validation is left to the condition itself, called with a null argument; any
	 * InvalidStateException it throws passes through to the caller.
	 */
	@Override
	public void checkConfiguration() throws InvalidStateException {
		queryConditionDataSize.checkConfiguration(null);
	}
}
