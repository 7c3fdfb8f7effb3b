/*
 * Builds a Swing editor for a query condition on a long data-size field, and writes every user
 * change straight into the QueryConditionDataSizeLong it was given. There is no separate apply
 * step. The outer row of radio buttons picks the match mode. Has value and has no value stand
 * alone, while the third button works with a combo box to give MATCHES or DOESNT_MATCH. Below them
 * sits a nested panel that picks how values are compared: a from/to range, a semicolon-separated
 * list, or existing values taken from a statistics tree. Overridden setEnabled methods pass the
 * outer enabled state down so that only the chosen sub-editor is active.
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
import com.norridex.cumulus.prefs.QueryConditionDataSizeLong;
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

public class DataSizeLongPanel extends BasePanel {
	/**
	 * Resource strings come from the "queryeditor" bundle, loaded through this class's class
	 * loader and shared by every instance.
	 */
	private static final BundleHelper bundleHelper =  BundleHelper.getInstance(DataSizeLongPanel.class.getClassLoader(), "queryeditor");
	private QueryEditorDialog queryEditorDialog;
	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	/**
	 * The condition that every listener below changes in place; the caller sees the edits through
	 * its own reference.
	 */
	private QueryConditionDataSizeLong queryConditionDataSizeLong;
	
	public DataSizeLongPanel(
			QueryEditorDialog queryEditorDialog,
			FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection, 
			QueryConditionDataSizeLong queryConditionDataSizeLong) {
		this.queryEditorDialog = queryEditorDialog;
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDataSizeLong = queryConditionDataSizeLong;
		initComponents();
	}
	
	private void initComponents() {
		this.setLayout(new GridBagLayout());
		int row = 0;
		
		// The initial widget state comes from the condition's current match mode, read once here.
		MatchMode matchMode = queryConditionDataSizeLong.getMatchMode();
		
		JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == MatchMode.HAS_VALUE);
		this.add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == MatchMode.HAS_NO_VALUE);
		this.add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Has no label of its own; the combo box and the label beside it serve as its caption.
		JRadioButton radioMatchValue = new JRadioButton("", 
				MatchMode.MATCHES == matchMode || 
				MatchMode.DOESNT_MATCH == matchMode);
		this.add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		this.add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		JComboBox matchModeComboBox = new JComboBox(new Object [] {
				bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches"),
				bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.doesnotmatch")
		});
		// Index 0 means MATCHES and index 1 means DOESNT_MATCH; the listener below relies on the
		// same mapping. HAS_VALUE and HAS_NO_VALUE also fall to index 0.
		matchModeComboBox.setSelectedIndex(MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
		matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.matchmode.matches.label"));
		matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Grouping the three buttons makes them exclusive, so exactly one of has value, has no
		// value or match can be on at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);
		
		// Opening the combo popup selects the match button, so choosing a combo entry always
		// happens with the match mode active.
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});

		// These selections happen before any ItemListener is attached, so setting the initial
		// state does not write back into the condition.
		radioHasValue.setSelected(matchMode == MatchMode.HAS_VALUE);
		radioHasNoValue.setSelected(matchMode == MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected(matchMode == MatchMode.MATCHES || matchMode == MatchMode.DOESNT_MATCH);

		final JPanel dataSizeLongPanel = createDataSizeLongMatchPanel();
		this.add(dataSizeLongPanel, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

		// Acts only on SELECTED events, so the deselect event that a ButtonGroup fires for the old
		// button is ignored and each switch writes once. The mode is worked out from the buttons
		// first and from the combo index last. For example, with the match button on and combo
		// index 1, the result is DOESNT_MATCH. Only the match mode enables the comparison panel.
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					queryConditionDataSizeLong.setMatchMode(
							radioHasValue.isSelected() ? MatchMode.HAS_VALUE : 
								(radioHasNoValue.isSelected() ? MatchMode.HAS_NO_VALUE :
									(matchModeComboBox.getSelectedIndex() == 0 ? MatchMode.MATCHES : MatchMode.DOESNT_MATCH)));
					dataSizeLongPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};

		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		// Choosing another combo entry fires SELECTED for the new item, which updates MATCHES or
		// DOESNT_MATCH without touching the radio buttons.
		matchModeComboBox.addItemListener(listener);
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});

		this.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.datasize.long.subtitle")));
		// Must run after createDataSizeLongMatchPanel. That method's initial radio selection
		// enables a sub-editor on its own, and this call turns the whole comparison area back off
		// unless the match mode is active.
		dataSizeLongPanel.setEnabled(radioMatchValue.isSelected());
	}

	/**
	 * Builds the comparison area. The Range button maps to RANGE, the "any" button to LIST and
	 * radioSmartie to EXISTING_VALUES. Each button shows its own sub-panel, indented 25 pixels
	 * beneath it.
	 */
	private JPanel createDataSizeLongMatchPanel() {
		final JRadioButton radioRange = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.range"));
		final JRadioButton radioAnyNumber = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.any"));
		final JRadioButton radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"));
		
		final JPanel rangePanel = createRangePanel();
		final JPanel anyNumberPanel = createAnyNumberPanel();
		// The tree is seeded with the condition's stored existing values. Every selection change
		// replaces that stored list with the tree's current selection.
		final FieldStatisticsTreePanel<DataSizeFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<DataSizeFieldData>(
				multiItemCollection, 
				fieldDefinition.getCanonicalFieldReference(true),
				queryConditionDataSizeLong.getComparisonExistingValues(), 
				queryEditorDialog.isStatisticsOnCollectionOnly());
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				queryConditionDataSizeLong.setComparisonExistingValues(
						fieldStatisticsTreePanel.getSelectedValues());
			}
		});
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioRange);
		buttonGroup.add(radioAnyNumber);
		buttonGroup.add(radioSmartie);
		
		// custom panel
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

		panel.add(radioRange, new GridBagConstraints(
				0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(rangePanel, new GridBagConstraints(
				0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));

		panel.add(radioAnyNumber, new GridBagConstraints(
				0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(anyNumberPanel, new GridBagConstraints(
				0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));

		panel.add(radioSmartie, new GridBagConstraints(
				0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(fieldStatisticsTreePanel, new GridBagConstraints(
				0, panelRow++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

		// Enables the sub-editor of the newly selected button and disables the other two, then
		// records the matching comparison mode. If neither radioSmartie nor radioRange is
		// selected, the mode falls through to LIST.
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioSmartie.isSelected());
					queryConditionDataSizeLong.setComparisonMode(
							radioSmartie.isSelected() 
							? QueryConditionDataSizeLong.ComparisonMode.EXISTING_VALUES
									: (radioRange.isSelected() 
											? QueryConditionDataSizeLong.ComparisonMode.RANGE
													: QueryConditionDataSizeLong.ComparisonMode.LIST));
				}
			}
		};

		// The listeners are attached before the initial selection below, so that selection fires
		// them and enables the matching sub-editor. If the stored comparison mode is none of the
		// three, no button is selected and nothing fires.
		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioSmartie.addItemListener(listener);
		
		if (queryConditionDataSizeLong.getComparisonMode() == 
				QueryConditionDataSizeLong.ComparisonMode.RANGE)
			radioRange.setSelected(true);
		else if (queryConditionDataSizeLong.getComparisonMode() == 
				QueryConditionDataSizeLong.ComparisonMode.LIST)
			radioAnyNumber.setSelected(true);
		else if (queryConditionDataSizeLong.getComparisonMode() ==
				QueryConditionDataSizeLong.ComparisonMode.EXISTING_VALUES)
			radioSmartie.setSelected(true);

		return panel;
	}

	/**
	 * Two editors, from and to, each start with an empty DataSizeFieldValue.
	 */
	private JPanel createRangePanel() {
		JLabel labelFrom = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.from.label"));
		JLabel labelTo = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.range.to.label"));

		final FormattedFieldValueEditor<DataSizeFieldValue> editFrom = new 
			FormattedFieldValueEditor<DataSizeFieldValue>(new DataSizeFieldValue());
		final FormattedFieldValueEditor<DataSizeFieldValue> editTo = new 
			FormattedFieldValueEditor<DataSizeFieldValue>(new DataSizeFieldValue());
		// DnDHelper installs the same data-size handler on both editors, for this field and this
		// collection.
		DnDHelper.installDndHandlerDataSize(editFrom, fieldDefinition, multiItemCollection);
		DnDHelper.installDndHandlerDataSize(editTo, fieldDefinition, multiItemCollection);

		// A bound is prefilled only when the condition marks it valid, so an unset bound stays an
		// empty field rather than showing zero.
		if (queryConditionDataSizeLong.isComparisonRangeFromValueValid())
			editFrom.setValue(new DataSizeFieldValue(queryConditionDataSizeLong.getComparisonRangeFromValue()));
		if (queryConditionDataSizeLong.isComparisonRangeToValueValid())
			editTo.setValue(new DataSizeFieldValue(queryConditionDataSizeLong.getComparisonRangeToValue()));
		
		// custom panel
		JPanel panel = new JPanel(new GridBagLayout()) {
			@Override
			public void setEnabled(boolean enabled) {
				labelFrom.setEnabled(enabled);
				labelTo.setEnabled(enabled);
				editFrom.setEnabled(enabled);
				editTo.setEnabled(enabled);
				if (enabled)
					ComponentHelper.requestFocusInWindow(editFrom.getEditor());
			}
		};

		// give both fields a fixed width
		editFrom.getEditor().setColumns(10);
		// Fixed ten-column widths keep the row from resizing with its contents, since the fields
		// use fill NONE.
		editTo.getEditor().setColumns(10);

		panel.add(labelFrom, new GridBagConstraints(
				0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(editFrom, new GridBagConstraints(
				1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		panel.add(labelTo, new GridBagConstraints(
				2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(editTo, new GridBagConstraints(
				3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		// Attached after the prefill above, so only later edits reach the condition. An empty
		// field invalidates the stored from bound instead of storing a number. A present value is
		// stored as its long core value.
		editFrom.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (editFrom.getValue().hasValue()) {
					long v = editFrom.getValue().getCoreValue();
					queryConditionDataSizeLong.setComparisonRangeFromValue(v);
				} else {
					queryConditionDataSizeLong.invalidateComparisonRangeFromValue();
				}
			}
		});

		// Mirrors the "from" listener for the upper bound: a cleared field invalidates the stored
		// value, and anything else stores its core long.
		editTo.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (editTo.getValue().hasValue()) {
					long v = editTo.getValue().getCoreValue();
					queryConditionDataSizeLong.setComparisonRangeToValue(v);
				} else {
					queryConditionDataSizeLong.invalidateComparisonRangeToValue();
				}
			}
		});

		return panel;
	}

	/**
	 * The list editor takes the field's Cumulus session and the DataSizeFactory instance to build
	 * its data-size values. The hint label tells the user that values are separated by semicolons.
	 */
	private JPanel createAnyNumberPanel() {
		final FormattedFieldValuesEditor<DataSizeFieldValue> editValueList = new 
			FormattedFieldValuesEditor<DataSizeFieldValue>(
					fieldDefinition.getCumulusSession(), 
					FormattedFieldValuesEditor.DataSizeFactory.getInstance());
		JLabel syntaxHint = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon"));
		DnDHelper.installDndHandlerDataSizeValues(editValueList, fieldDefinition, multiItemCollection);
		
		// custom panel
		JPanel panel = new JPanel(new GridBagLayout()) {
			// Enabling this panel also moves focus to the list's text editor, in the same way as
			// the range panel.
			@Override
			public void setEnabled(boolean enabled) {
				editValueList.setEnabled(enabled);
				syntaxHint.setEnabled(enabled);
				if (enabled)
					ComponentHelper.requestFocusInWindow(editValueList.getEditor());
			}
		};

		// Filled from the condition before the change listener is added, so loading the stored
		// list does not write it back.
		editValueList.setValues(queryConditionDataSizeLong.getComparisonListValues());
		panel.add(editValueList, new GridBagConstraints(
				0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(syntaxHint, new GridBagConstraints(
				0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		// Every edit replaces the condition's whole list with the editor's current values.
		editValueList.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				queryConditionDataSizeLong.setComparisonListValues(editValueList.getValues());
			}
		});

		return panel;
	}

	@Override
	public void checkConfiguration() throws InvalidStateException {
		queryConditionDataSizeLong.checkConfiguration(null);
	}
}
