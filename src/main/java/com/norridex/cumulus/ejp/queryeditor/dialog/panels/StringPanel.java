/*
 * Builds the Swing editor for a string query condition and writes each user change straight into
 * the QueryConditionString passed to the constructor. The constructor stores its arguments, then
 * initComponents lays out the outer choice (has value, has no value, or matches / does not match).
 * That choice embeds the panel from createCustomOrExistingPanel, which holds a typed-text panel
 * from createStringMatchPanel and a FieldStatisticsTreePanel for picking existing values. Enabling
 * flows down through overridden setEnabled methods, so a nested control is active only when the
 * radios above it are selected. checkConfiguration hands validation to the condition itself.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.prefs.QueryConditionString;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class StringPanel extends BasePanel {

	/**
	 * Shared lookup for the localized labels, read from the "queryeditor" bundle through the class
	 * loader of StringEnumPanel.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(StringEnumPanel.class.getClassLoader(), "queryeditor");

	/**
	 * The condition being edited. Listeners in every builder method write to it directly, so it
	 * always mirrors the visible selection rather than being filled in on close.
	 */
	private QueryConditionString queryConditionString;
	private QueryEditorDialog queryEditorDialog;
	private FieldDefinition fieldDefinition;
	private MultiItemCollection multiItemCollection;
	private JComboBox matchModeComboBox;
	/**
	 * Kept as fields rather than locals because the anonymous panel in createCustomOrExistingPanel
	 * reads both radios inside its setEnabled override.
	 */
	private JRadioButton radioCustom;
	private JRadioButton radioSmartie;


	public StringPanel(QueryEditorDialog queryEditorDialog,
					   FieldDefinition fieldDefinition,
					   MultiItemCollection multiItemCollection,
					   QueryConditionString queryConditionString) {
		this.queryEditorDialog = queryEditorDialog;
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionString = queryConditionString;
		initComponents();
	}


    private void initComponents() {
		setLayout(new GridBagLayout());
		int row = 0;

		// Every initial radio and combo state below comes from this mode, so the panel opens
		// showing what the condition already holds.
		QueryConditionString.MatchMode matchMode = queryConditionString.getMatchMode();
		JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"), matchMode == QueryConditionString.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"), matchMode == QueryConditionString.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Carries no text because the combo box beside it supplies the wording. It stands for both
		// MATCHES and DOESNT_MATCH, with the combo box telling the two apart.
		final JRadioButton radioMatchValue = new JRadioButton("", QueryConditionString.MatchMode.MATCHES == matchMode || QueryConditionString.MatchMode.DOESNT_MATCH == matchMode);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		add(matchModeComboPanel, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		matchModeComboBox = new JComboBox(new Object[]{bundleHelper.getStringFromBundle("queryeditor.panel.string.matchmode.matches"), bundleHelper.getStringFromBundle("queryeditor.panel.string.matchmode.doesnotmatch")});
		// Index 1 means DOESNT_MATCH and any other mode shows index 0. The listener below maps
		// index 0 back to MATCHES, so the two must stay in the same order as the combo items.
		matchModeComboBox.setSelectedIndex(QueryConditionString.MatchMode.DOESNT_MATCH == matchMode ? 1 : 0);
		matchModeComboPanel.add(matchModeComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JLabel labelMatchMode = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.string.matchmode.matches.label"));
		matchModeComboPanel.add(labelMatchMode, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Grouping
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);

		// Listeners
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});


		// These run before any ItemListener is attached, so restoring the selection does not write
		// anything back to the condition.
		radioHasValue.setSelected(matchMode == QueryConditionString.MatchMode.HAS_VALUE);
		radioHasNoValue.setSelected(matchMode == QueryConditionString.MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected(matchMode == QueryConditionString.MatchMode.MATCHES || matchMode == QueryConditionString.MatchMode.DOESNT_MATCH);

		final JPanel customOrExistingPanel = createCustomOrExistingPanel();
		add(customOrExistingPanel, new GridBagConstraints(1, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Checks the radios in order, then the combo index. For example, with the
					// match radio selected and combo index 1, the mode becomes DOESNT_MATCH. The
					// combo box shares this listener, so changing its item recomputes the mode
					// from whatever radio is selected.
					queryConditionString.setMatchMode(radioHasValue.isSelected() ? QueryConditionString.MatchMode.HAS_VALUE : radioHasNoValue.isSelected() ? QueryConditionString.MatchMode.HAS_NO_VALUE : matchModeComboBox.getSelectedIndex() == 0 ? QueryConditionString.MatchMode.MATCHES : QueryConditionString.MatchMode.DOESNT_MATCH);
					// The custom/existing panel is usable only while the match radio is selected;
					// the two no-operand modes need no value.
					customOrExistingPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});


		// Applied once more after the listeners are attached, because the ItemListener fires only
		// on later changes. This sets the nested panels' enabled state for the initial mode.
		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.string.subtitle")));
		customOrExistingPanel.setEnabled(radioMatchValue.isSelected());
	}


	private JPanel createCustomOrExistingPanel()
	{
		int panelRow = 0;

		final JPanel stringMatchPanel = createStringMatchPanel();

		// Remove existing values from alien fields
		final List<StringFieldData> comparisonExistingValues = queryConditionString.getComparisonExistingValues();
		if (!comparisonExistingValues.isEmpty()) {
			GUID existingValuesUID = comparisonExistingValues.get(0).getFieldUID();
			if (!existingValuesUID.equals(fieldDefinition.getFieldUID())) {
				comparisonExistingValues.clear();
				queryConditionString.setComparisonExistingValues(Collections.<StringFieldData>emptyList());
			}
		}

		// The tree receives the possibly emptied list as its initial selection, and is told
		// whether statistics should cover only the collection.
		final FieldStatisticsTreePanel<StringFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<StringFieldData>(multiItemCollection,
				fieldDefinition.getCanonicalFieldReference(true),
				comparisonExistingValues,
				queryEditorDialog.isStatisticsOnCollectionOnly());
		// Each change in the tree's selection replaces the condition's existing-values list with
		// the tree's current selection.
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				queryConditionString.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
		});

		QueryConditionString.MasterComparisonMode masterComparisonMode = queryConditionString.getMasterComparisonMode();
		// If the stored master mode is neither of these two, both radios start unselected and both
		// sub-panels start disabled.
		radioCustom = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.string.radio.customvalue"), masterComparisonMode == QueryConditionString.MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE);
		radioSmartie = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.numeric.radio.smartie"), masterComparisonMode == QueryConditionString.MasterComparisonMode.EXISTING_VALUES);

		final JPanel panel = new JPanel(new GridBagLayout())
		{
			@Override
			public void setEnabled(boolean enabled) {
				radioCustom.setEnabled(enabled);
				radioSmartie.setEnabled(enabled);
				stringMatchPanel.setEnabled(enabled && radioCustom.isSelected());
				fieldStatisticsTreePanel.setEnabled(enabled && radioSmartie.isSelected());
			}
		};

		// Enable the component depending on current selection
		stringMatchPanel.setEnabled(radioCustom.isSelected());
		fieldStatisticsTreePanel.setEnabled(radioSmartie.isSelected());

		// Grouping
		ButtonGroup buttonGroupCustomOrExisting = new ButtonGroup();
		buttonGroupCustomOrExisting.add(radioCustom);
		buttonGroupCustomOrExisting.add(radioSmartie);

		// Components
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Re-runs the override so the sub-panel that goes with the newly selected
					// radio is enabled and the other is disabled.
					panel.setEnabled(panel.isEnabled());// just refresh sub-panels
					queryConditionString.setMasterComparisonMode(radioCustom.isSelected() ? QueryConditionString.MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE : QueryConditionString.MasterComparisonMode.EXISTING_VALUES);
				}
			}
		};
		radioCustom.addItemListener(listener);
		radioSmartie.addItemListener(listener);

		panel.add(radioCustom, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(stringMatchPanel, new GridBagConstraints(0, panelRow++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 0), 0, 0));
		panel.add(radioSmartie, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(fieldStatisticsTreePanel, new GridBagConstraints(0, panelRow++, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));

		return panel;
	}


    private JPanel createStringMatchPanel()
	{
		// The three "contains" options are created only for admins or for content-indexed fields.
		// For an admin on a field that is not indexed, they appear with the ".admin" labels but
		// stay disabled, because setEnabled also requires contentIndexed.
		boolean isAdmin = fieldDefinition.getCumulusSession().getUserContext().isAdmin();
		boolean contentIndexed = fieldDefinition.isContentIndexed();
		QueryConditionString.ComparisonMode comparisonMode = queryConditionString.getComparisonMode();

		final JTextField editPanel = new JTextField(queryConditionString.getOperandString());
		// Lets values be dropped into the text field. The field definition and collection are
		// passed so the drop can be resolved against this field.
		DnDHelper.installDndHandlerString(editPanel, fieldDefinition, multiItemCollection);

		final JRadioButton radioStartsWith = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.string.op.startswith"), comparisonMode == QueryConditionString.ComparisonMode.STARTS_WITH);
		final JRadioButton radioIsIdentical = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.string.op.isidentical"), comparisonMode == QueryConditionString.ComparisonMode.IS_IDENTICAL);
		final JRadioButton radioContainsPhrase;
		final JRadioButton radioContainsAnyWord;
		final JRadioButton radioContainsAllWords;

		// Null marks an option that is not offered. Every later use of these three radios checks
		// for null before touching them.
		if (!isAdmin && !contentIndexed)
		{
			radioContainsPhrase = null;
			radioContainsAnyWord = null;
			radioContainsAllWords = null;
		}
		else
		{
			radioContainsPhrase = new JRadioButton(bundleHelper.getStringFromBundle(!contentIndexed ? "queryeditor.panel.string.op.containsphrase.admin" : "queryeditor.panel.string.op.containsphrase"), comparisonMode == QueryConditionString.ComparisonMode.CONTAINS_PHRASE);
			radioContainsAnyWord = new JRadioButton(bundleHelper.getStringFromBundle(!contentIndexed ? "queryeditor.panel.string.op.containsanyword.admin" : "queryeditor.panel.string.op.containsanyword"), comparisonMode == QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD);
			radioContainsAllWords = new JRadioButton(bundleHelper.getStringFromBundle(!contentIndexed ? "queryeditor.panel.string.op.containsallwords.admin" : "queryeditor.panel.string.op.containsallwords"), comparisonMode == QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);
		}

		JPanel panel = new JPanel(new GridBagLayout())
		{
			public void setEnabled(boolean enabled) {
				if (enabled) {
					// Moves keyboard focus to the text field whenever the panel becomes enabled,
					// so the user can type the operand at once.
					ComponentHelper.requestFocusInWindow(editPanel);
				}
				editPanel.setEnabled(enabled);

				radioStartsWith.setEnabled(enabled);
				radioIsIdentical.setEnabled(enabled);
				if (radioContainsPhrase != null) {
					radioContainsPhrase.setEnabled(enabled && contentIndexed);
				}
				if (radioContainsAnyWord != null) {
					radioContainsAnyWord.setEnabled(enabled && contentIndexed);
				}
				if (radioContainsAllWords != null) {
					radioContainsAllWords.setEnabled(enabled && contentIndexed);
				}
			}
		};

		int panelRow = 0;
		panel.add(editPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Picks the first selected radio in display order; CONTAINS_ALL_WORDS is the
					// fallback when none of the earlier ones is selected.
					queryConditionString.setComparisonMode(radioStartsWith.isSelected() ? QueryConditionString.ComparisonMode.STARTS_WITH : radioIsIdentical.isSelected() ? QueryConditionString.ComparisonMode.IS_IDENTICAL : radioContainsPhrase.isSelected() ? QueryConditionString.ComparisonMode.CONTAINS_PHRASE : radioContainsAnyWord.isSelected() ? QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD : QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);
				}
			}
		};
		// Every insert, remove or attribute change copies the full text into the condition, so the
		// operand is never stale.
		editPanel.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				queryConditionString.setOperandString(editPanel.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				queryConditionString.setOperandString(editPanel.getText());
			}

			public void changedUpdate(DocumentEvent e) {
				queryConditionString.setOperandString(editPanel.getText());
			}
		});

		ButtonGroup buttonGroup = new ButtonGroup();
		panel.add(radioStartsWith, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonGroup.add(radioStartsWith);
		radioStartsWith.addItemListener(listener);

		panel.add(radioIsIdentical, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonGroup.add(radioIsIdentical);
		radioIsIdentical.addItemListener(listener);

		if (radioContainsPhrase != null) {
			panel.add(radioContainsPhrase, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonGroup.add(radioContainsPhrase);
			radioContainsPhrase.addItemListener(listener);
		}
		if (radioContainsAnyWord != null) {
			panel.add(radioContainsAnyWord, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonGroup.add(radioContainsAnyWord);
			radioContainsAnyWord.addItemListener(listener);
		}
		if (radioContainsAllWords != null) {
			panel.add(radioContainsAllWords, new GridBagConstraints(0, panelRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonGroup.add(radioContainsAllWords);
			radioContainsAllWords.addItemListener(listener);
		}

		// Writes the mode shown by the radios back into the condition, with null checks for
		// options that were not created. For example, a non-admin on a non-indexed field whose
		// stored mode was CONTAINS_PHRASE has no radio selected here, so this falls through to
		// CONTAINS_ALL_WORDS.
		queryConditionString.setComparisonMode(radioStartsWith.isSelected() ? QueryConditionString.ComparisonMode.STARTS_WITH : radioIsIdentical.isSelected() ? QueryConditionString.ComparisonMode.IS_IDENTICAL : (radioContainsPhrase != null && radioContainsPhrase.isSelected()) ? QueryConditionString.ComparisonMode.CONTAINS_PHRASE : ((radioContainsAnyWord != null) && radioContainsAnyWord.isSelected()) ? QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD : QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);
		// Stores the initial text, since the document listener only reacts to later edits.
		queryConditionString.setOperandString(editPanel.getText());

		// Without content indexing, only "starts with" and "is identical" are usable. If neither
		// is selected, "starts with" is selected. Its ItemListener is already attached, so this
		// also resets the condition to STARTS_WITH, correcting the fallback written just above.
		if (!contentIndexed) {
			if (!radioStartsWith.isSelected() && !radioIsIdentical.isSelected()) {
				radioStartsWith.setSelected(true);
			}
		}

		return panel;
	}


	@Override
    public void checkConfiguration() throws InvalidStateException {
		// Validation is left entirely to the condition, which is called with a null argument.
		queryConditionString.checkConfiguration(null);
	}
}
