/*
 * Builds the Swing panel that edits a date-only query condition and writes every user change
 * straight into the QueryConditionDateOnly passed to the constructor, so that object is the shared
 * state that every control updates. The top level picks a match mode: has value, has no value, or
 * matches / does not match. The bottom level picks a comparison source: a from/to range, a free
 * list of values, or values picked from a field statistics tree. The nested panels override
 * setEnabled so that disabling the outer "matches" panel cascades down, while each level keeps
 * only its selected branch enabled. Controls are first set from the condition and only then get
 * listeners, so building the panel does not rewrite the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.FormattedDateOnlyEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.DateOnlyFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.FieldStatisticsTreePanel;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.prefs.QueryConditionDateOnly;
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
 * The panel keeps no copy of the condition's values; it reads initial state once while the
 * components are built and then pushes each edit back through listeners.
 */
@SuppressWarnings("serial")
public class DateOnlyPanel extends BasePanel {

	//
	// Statics
	//
	
	@SuppressWarnings("hiding")
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(
			DateOnlyPanel.class.getClassLoader(),
			"queryeditor"
	);
	
	//
	// Instance variables
	//
	
	private QueryEditorDialog queryEditorDialog;
	/**
	 * Source of the canonical field reference for the statistics tree, the session for the list
	 * editor, and the field for drag-and-drop handlers.
	 */
	private FieldDefinition fieldDefinition;
	/**
	 * Collection whose items feed the statistics tree and the drag-and-drop handlers.
	 */
	private MultiItemCollection multiItemCollection;
	/**
	 * Mutated in place by every listener below, so the caller sees edits as they happen.
	 */
	private QueryConditionDateOnly queryConditionDateOnly;
	
	//
	// Constructor(s)
	//
	
	public DateOnlyPanel(
			final QueryEditorDialog queryEditorDialog,
			final FieldDefinition fieldDefinition,
			final MultiItemCollection multiItemCollection,
			final QueryConditionDateOnly queryConditionDateOnly
	) {
		this.queryEditorDialog = queryEditorDialog;;
		this.fieldDefinition = fieldDefinition;
		this.multiItemCollection = multiItemCollection;
		this.queryConditionDateOnly = queryConditionDateOnly;
		// The fields must be assigned before this call, because component construction reads all
		// four of them.
		this.initComponents();
	}
	
	//
	// Implementation
	//
	
	private void initComponents() {
		/*
		 * Initialize components
		 */
		final QueryConditionDateOnly.MatchMode matchMode = this.queryConditionDateOnly.getMatchMode();
		
		/*
		 * Layout
		 */
		this.setLayout(new GridBagLayout());
		// Grid row counter; the match radio and its combo share one row, so it is advanced only
		// once for that pair.
		int row = 0;
		
		/*
		 * Match mode radio button: Has value
		 */
		final JRadioButton radioHasValue = new JRadioButton(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
				matchMode == QueryConditionDateOnly.MatchMode.HAS_VALUE
		);
		this.add(
				radioHasValue,
				new GridBagConstraints(
						0, row++, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		
		/*
		 * Match mode radio button; Has no value
		 */
		final JRadioButton radioHasNoValue = new JRadioButton(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
				matchMode == QueryConditionDateOnly.MatchMode.HAS_NO_VALUE
		);
		this.add(
				radioHasNoValue,
				new GridBagConstraints(
						0, row++, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		
		/*
		 * Match mode radio button; Matches
		 */
		final JRadioButton radioMatchValue = new JRadioButton(
				"",
				(QueryConditionDateOnly.MatchMode.MATCHES == matchMode) || (QueryConditionDateOnly.MatchMode.DOESNT_MATCH == matchMode)
		);
		// The match radio has no text of its own; the combo box and label beside it in column 1
		// act as its caption.
		this.add(
				radioMatchValue,
				new GridBagConstraints(
						0, row, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		final JPanel matchModeComboPanel = new JPanel(new GridBagLayout());
		this.add(
				matchModeComboPanel,
				new GridBagConstraints(
						1, row++, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 5), 0, 0
				)
		);
		// Item order matters: index 0 maps to MATCHES and index 1 to DOESNT_MATCH in the listener
		// below.
		final JComboBox matchModeComboBox = new JComboBox(
				new Object[] {
					DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.matchmode.matches"),
					DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.matchmode.doesnotmatch"),
				}
		);
		// Any mode other than DOESNT_MATCH shows index 0, e.g. HAS_VALUE leaves "matches"
		// preselected for when the user switches.
		matchModeComboBox.setSelectedIndex((QueryConditionDateOnly.MatchMode.DOESNT_MATCH == matchMode) ? 1 : 0);
		matchModeComboPanel.add(
				matchModeComboBox,
				new GridBagConstraints(
						0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		final JLabel labelMatchMode = new JLabel(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.matchmode.matches.label")
		);
		matchModeComboPanel.add(
				labelMatchMode,
				new GridBagConstraints(
						1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 5), 0, 0
				)
		);
		
		/*
		 * Radio group
		 */
		final ButtonGroup buttonGroup = new ButtonGroup();
		// One group makes the three match-mode radios mutually exclusive.
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);
		
		/*
		 * Have the combo box automatically activate "matches"
		 */
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			
			/*
			 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
			 */
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Opening the list selects the match radio first, so the item event that follows a
				// pick is computed with the match radio selected and yields MATCHES or
				// DOESNT_MATCH.
				radioMatchValue.setSelected(true);
			}

			/*
			 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
			 */
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				/* EMPTY */
			}

			/*
			 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
			 */
			public void popupMenuCanceled(PopupMenuEvent e) {
				/* EMPTY */
			}
			
		});
		
		/*
		 * Initial selection
		 */
		radioHasValue.setSelected(matchMode == QueryConditionDateOnly.MatchMode.HAS_VALUE);
		// The selection is applied before any item listener is attached, so it raises no
		// write-back into the condition.
		radioHasNoValue.setSelected(matchMode == QueryConditionDateOnly.MatchMode.HAS_NO_VALUE);
		radioMatchValue.setSelected((matchMode == QueryConditionDateOnly.MatchMode.MATCHES) || (matchMode == QueryConditionDateOnly.MatchMode.DOESNT_MATCH));
		
		/*
		 * Input panel for "Matches"
		 */
		final JPanel dateOnlyPanel = this.createDateOnlyMatchPanel();
		// The only component here with non-zero weights and BOTH fill, so it takes all extra
		// space.
		this.add(
				dateOnlyPanel,
				new GridBagConstraints(
						0, row++, 2, 1, 1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 25, 0, 5), 0, 0
				)
		);
		
		/*
		 * Match mode listeners
		 */
		final ItemListener listener = new ItemListener() {

			/*
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are handled, so a radio switch, which also emits a
				// DESELECTED event for the old button, updates the condition once, after the new
				// choice is in place. Example: match radio on and combo index 1 gives
				// DOESNT_MATCH; has-value radio on gives HAS_VALUE whatever the combo shows.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					/*
					 * Mode
					 */
					DateOnlyPanel.this.queryConditionDateOnly.setMatchMode(
							radioHasValue.isSelected()
								? QueryConditionDateOnly.MatchMode.HAS_VALUE
								: radioHasNoValue.isSelected()
									? QueryConditionDateOnly.MatchMode.HAS_NO_VALUE
									: (matchModeComboBox.getSelectedIndex() == 0)
											? QueryConditionDateOnly.MatchMode.MATCHES
											: QueryConditionDateOnly.MatchMode.DOESNT_MATCH
					);
					/*
					 * Enabled state
					 */
					dateOnlyPanel.setEnabled(radioMatchValue.isSelected());
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		// Changing the combo item also fires SELECTED, so switching between "matches" and "does
		// not match" updates the mode without touching the radios.
		matchModeComboBox.addItemListener(listener);
		
		/*
		 * Have the combo box automatically activate the "matches" radio button
		 */
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {

			/*
			 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
			 */
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}

			/*
			 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
			 */
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				/* EMPTY */
			}

			/*
			 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
			 */
			public void popupMenuCanceled(PopupMenuEvent e) {
				/* EMPTY */
			}
			
		});
		
		/*
		 * Frame
		 */
		this.setBorder(
				BorderFactory.createTitledBorder(
						DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.subtitle")
				)
		);
		
		/*
		 * Activation
		 */
		dateOnlyPanel.setEnabled(radioMatchValue.isSelected());
	}
	
	/**
	 * Builds the comparison-source chooser; its returned panel's setEnabled is what the match-mode
	 * listener toggles.
	 */
	private JPanel createDateOnlyMatchPanel() {
		/*
		 * Initialize components
		 */
		final JRadioButton radioRange = new JRadioButton(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.radio.range")
		);
		final JRadioButton radioAnyNumber = new JRadioButton(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.radio.any")
		);
		final JRadioButton radioExistingValues = new JRadioButton(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.radio.smartie")
		);
		final JPanel rangePanel = this.createRangePanel();
		final JPanel anyNumberPanel = this.createAnyNumberPanel();
		// Starts from the condition's current existing-values selection and respects the dialog's
		// collection-only statistics setting.
		final FieldStatisticsTreePanel<DateOnlyFieldData> fieldStatisticsTreePanel = new FieldStatisticsTreePanel<DateOnlyFieldData>(
				this.multiItemCollection,
				this.fieldDefinition.getCanonicalFieldReference(true),
				this.queryConditionDateOnly.getComparisonExistingValues(),
				this.queryEditorDialog.isStatisticsOnCollectionOnly()
		);
		fieldStatisticsTreePanel.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Each change in the tree replaces the condition's existing-values selection with
				// the tree's current selection.
				DateOnlyPanel.this.queryConditionDateOnly.setComparisonExistingValues(fieldStatisticsTreePanel.getSelectedValues());
			}
			
		});
		
		/*
		 * Button group
		 */
		final ButtonGroup buttonGroup = new ButtonGroup();
		// One group makes the three comparison radios mutually exclusive.
		buttonGroup.add(radioRange);
		buttonGroup.add(radioAnyNumber);
		buttonGroup.add(radioExistingValues);
		
		/*
		 * Layout
		 */
		final JPanel panel = new JPanel(new GridBagLayout()) {
	
			/*
			 * @see javax.swing.JComponent#setEnabled(boolean)
			 */
			@Override
			public void setEnabled(final boolean enabled) {
				// Disabling the radios here stops the user from reaching the inner listener while
				// the outer panel is off.
				radioRange.setEnabled(enabled);
				radioAnyNumber.setEnabled(enabled);
				radioExistingValues.setEnabled(enabled);
				// A sub-panel is enabled only when the outer panel is enabled and its own radio is
				// selected, e.g. enabled with list chosen leaves only the list editor active.
				rangePanel.setEnabled(enabled && radioRange.isSelected());
				anyNumberPanel.setEnabled(enabled && radioAnyNumber.isSelected());
				fieldStatisticsTreePanel.setEnabled(enabled && radioExistingValues.isSelected());
			}
			
		};
		int panelRow = 0;
		// Horizontal weight on the radio rows lets the column stretch so the indented sub-panels
		// stay left-aligned.
		panel.add(
				radioRange,
				new GridBagConstraints(
						0, panelRow++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		panel.add(
				rangePanel,
				new GridBagConstraints(
						0, panelRow++, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 25, 0, 5), 0, 0
				)
		);
		panel.add(
				radioAnyNumber,
				new GridBagConstraints(
						0, panelRow++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		panel.add(
				anyNumberPanel,
				new GridBagConstraints(
						0, panelRow++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 25, 0, 5), 0, 0
				)
		);
		panel.add(
				radioExistingValues,
				new GridBagConstraints(
						0, panelRow++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		// The statistics tree is the only row that grows vertically.
		panel.add(
				fieldStatisticsTreePanel,
				new GridBagConstraints(
						0, panelRow++, 1, 1, 1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 25, 0, 5), 0, 0
				)
		);
		
		/*
		 * Listeners
		 */
		final ItemListener listener = new ItemListener() {

			/*
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			public void itemStateChanged(ItemEvent e) {
				// Reachable only while the radios are enabled, that is while the outer panel is
				// enabled, so it need not check that state.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					rangePanel.setEnabled(radioRange.isSelected());
					anyNumberPanel.setEnabled(radioAnyNumber.isSelected());
					fieldStatisticsTreePanel.setEnabled(radioExistingValues.isSelected());
					// Existing values wins first, then range; anything else maps to LIST, the
					// any-number radio.
					DateOnlyPanel.this.queryConditionDateOnly.setComparisonMode(
							radioExistingValues.isSelected()
								? QueryConditionDateOnly.ComparisonMode.EXISTING_VALUES
								: radioRange.isSelected()
									? QueryConditionDateOnly.ComparisonMode.RANGE
									: QueryConditionDateOnly.ComparisonMode.LIST
					);
				}
			}
		};
		radioRange.addItemListener(listener);
		radioAnyNumber.addItemListener(listener);
		radioExistingValues.addItemListener(listener);
		
		/*
		 * Init state
		 */
		if (this.queryConditionDateOnly.getComparisonMode() == QueryConditionDateOnly.ComparisonMode.RANGE) {
			// Set after the listeners are attached, so this fires the listener, which enables the
			// matching sub-panel and writes the same mode back. If the mode is none of the three,
			// no radio is selected and every sub-panel keeps its default state.
			radioRange.setSelected(true);
		} else if (this.queryConditionDateOnly.getComparisonMode() == QueryConditionDateOnly.ComparisonMode.LIST) {
			radioAnyNumber.setSelected(true);
		} else if (this.queryConditionDateOnly.getComparisonMode() == QueryConditionDateOnly.ComparisonMode.EXISTING_VALUES) {
			radioExistingValues.setSelected(true);
		}
		
		/*
		 * Result
		 */
		return panel;
	}
	
	/**
	 * Builds the from/to editors; each bound is stored separately and may be set or cleared on its
	 * own.
	 */
	private JPanel createRangePanel() {
		/*
		 * Initialize components
		 */
		final JLabel labelFrom = new JLabel(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.range.from.label")
		);
		final JLabel labelTo = new JLabel(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.dateonly.range.to.label")
		);
		// Each editor starts empty and is filled below only when the condition marks that bound
		// valid.
		final FormattedDateOnlyEditor editFrom = new FormattedDateOnlyEditor(new DateOnlyFieldValue());
		final FormattedDateOnlyEditor editTo = new FormattedDateOnlyEditor(new DateOnlyFieldValue());
		// Lets dates be dropped onto each editor using this field and collection.
		DnDHelper.installDndHandlerDateOnly(editFrom, this.fieldDefinition, this.multiItemCollection);
		DnDHelper.installDndHandlerDateOnly(editTo, this.fieldDefinition, this.multiItemCollection);
		
		/*
		 * Initial value
		 */
		if (this.queryConditionDateOnly.isComparisonRangeFromValueValid()) {
			// The stored bound is an int core value wrapped back into a field value for the
			// editor.
			editFrom.setValue(new DateOnlyFieldValue(this.queryConditionDateOnly.getComparisonRangeFromValue()));
		}
		if (this.queryConditionDateOnly.isComparisonRangeToValueValid()) {
			editTo.setValue(new DateOnlyFieldValue(this.queryConditionDateOnly.getComparisonRangeToValue()));
		}
		
		/*
		 * Layout
		 */
		final JPanel panel = new JPanel(new GridBagLayout()) {
			
			/*
			 * @see javax.swing.JComponent#setEnabled(boolean)
			 */
			@Override
			public void setEnabled(final boolean enabled) {
				// Enabling also moves focus to the from editor, so choosing the range radio lets
				// the user type straight away.
				labelFrom.setEnabled(enabled);
				labelTo.setEnabled(enabled);
				editFrom.setEnabled(enabled);
				editTo.setEnabled(enabled);
				if (enabled) {
					ComponentHelper.requestFocusInWindow(editFrom.getEditor());
				}
			}
			
		};
		// Ten columns fix the editor width, because the NONE fill below never stretches it.
		editFrom.getEditor().setColumns(10);
		editTo.getEditor().setColumns(10);
		panel.add(
				labelFrom,
				new GridBagConstraints(
						0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		panel.add(
				editFrom,
				new GridBagConstraints(
						1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, 0
				)
		);
		panel.add(
				labelTo,
				new GridBagConstraints(
						2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, 0
				)
		);
		panel.add(
				editTo,
				new GridBagConstraints(
						3, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, 0
				)
		);
		
		/*
		 * Listeners
		 */
		editFrom.addChangeListener(new ChangeListener() {
			
			/*
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			public void stateChanged(ChangeEvent e) {
				// An editor with a date stores its int core value; clearing it invalidates that
				// bound instead of storing a value.
				if (editFrom.getValue().hasValue()) {
					final int v = editFrom.getValue().getCoreValue();
					DateOnlyPanel.this.queryConditionDateOnly.setComparisonRangeFromValue(v);
				} else {
					DateOnlyPanel.this.queryConditionDateOnly.invalidateComparisonRangeFromValue();
				}
			}
		});
		editTo.addChangeListener(new ChangeListener() {
			
			/*
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			public void stateChanged(ChangeEvent e) {
				// Same rule for the upper bound, kept independent of the lower one.
				if (editTo.getValue().hasValue()) {
					final int v = editTo.getValue().getCoreValue();
					DateOnlyPanel.this.queryConditionDateOnly.setComparisonRangeToValue(v);
				} else {
					DateOnlyPanel.this.queryConditionDateOnly.invalidateComparisonRangeToValue();
				}
			}
		});
		
		/*
		 * Result
		 */
		return panel;
	}
	
	/**
	 * Builds the editor for a free list of date values, bound to the condition's list values.
	 */
	private JPanel createAnyNumberPanel() {
		/*
		 * Initialize components
		 */
		final FormattedFieldValuesEditor<DateOnlyFieldValue> editValueList = new FormattedFieldValuesEditor(
				this.fieldDefinition.getCumulusSession(),
				FormattedFieldValuesEditor.DateOnlyFactory.getInstance()
		);
		// Hint text from the bundle, shown under the editor and enabled together with it.
		final JLabel syntaxHint = new JLabel(
				DateOnlyPanel.bundleHelper.getStringFromBundle("queryeditor.panel.values.separatehint.semicolon")
		);
		// Lets dates be dropped onto the list editor using this field and collection.
		DnDHelper.installDndHandlerDateOnlyValues(editValueList, this.fieldDefinition, this.multiItemCollection);
		
		/*
		 * Layout
		 */
		final JPanel panel = new JPanel(new GridBagLayout()) {
			
			/*
			 * @see javax.swing.JComponent#setEnabled(boolean)
			 */
			@Override
			public void setEnabled(final boolean enabled) {
				// Enabling also focuses the text editor inside the list editor, as the range panel
				// does.
				editValueList.setEnabled(enabled);
				syntaxHint.setEnabled(enabled);
				if (enabled) {
					ComponentHelper.requestFocusInWindow(editValueList.getEditor());
				}
			}
			
		};
		// Filled before the change listener is attached, so the initial values are not written
		// back.
		editValueList.setValues(this.queryConditionDateOnly.getComparisonListValues());
		panel.add(
				editValueList,
				new GridBagConstraints(
						0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0
				)
		);
		panel.add(
				syntaxHint,
				new GridBagConstraints(
						0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 0, 0, 0), 0, 0
				)
		);
		
		/*
		 * Listeners
		 */
		editValueList.addChangeListener(new ChangeListener() {

			/*
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			public void stateChanged(ChangeEvent e) {
				// Each edit replaces the condition's whole list with the editor's current values.
				DateOnlyPanel.this.queryConditionDateOnly.setComparisonListValues(editValueList.getValues());
			}
		});
		
		/*
		 * Result
		 */
		return panel;
	}
	
	/*
	 * @see com.norridex.cumulus.ejp.queryeditor.dialog.panels.BasePanel#checkConfiguration()
	 */
	@Override
	public void checkConfiguration() throws InvalidStateException {
		// Validation is delegated entirely to the condition, which this panel has kept in sync
		// with the controls.
		this.queryConditionDateOnly.checkConfiguration(null);
	}
	
}
