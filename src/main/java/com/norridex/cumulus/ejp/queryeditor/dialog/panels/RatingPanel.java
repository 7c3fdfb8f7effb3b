/*
 * Builds the Swing panel that edits a rating query condition. Three radio buttons choose
 * has-value, has-no-value or matching values, and a combo box picks contains or doesn't contain
 * for the matching case. The checkable list of rating values comes from the field's enum IDs, and
 * collection statistics mark which of them are still present. Every listener writes straight into
 * the shared QueryConditionRating, so that object tracks the UI with no separate save step, and
 * checkConfiguration validates it.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.RatingFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.prefs.QueryConditionRating;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class RatingPanel extends BasePanel
{
	static private final BundleHelper bundleHelper = BundleHelper.getInstance(RatingPanel.class.getClassLoader(), "queryeditor");

	private QueryEditorDialog queryEditorDialog;
	private FieldDefinition fieldDefinition;
	private QueryConditionRating queryConditionRating;
	private MultiItemCollection multiItemCollection;

	public RatingPanel(QueryEditorDialog queryEditorDialog,
		FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection,
		QueryConditionRating queryConditionRating)
	{
		this.queryEditorDialog = queryEditorDialog;
		this.fieldDefinition = fieldDefinition;
		this.queryConditionRating = queryConditionRating;
		this.multiItemCollection = multiItemCollection;
		// initComponents reads all four fields, so they must be assigned before this call.
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());

		int row = 0;

		// Four match modes map onto three radios: CONTAINS and DOESNT_CONTAIN both select the
		// match-value radio, and the combo box tells them apart.
		QueryConditionRating.MatchMode matchMode = queryConditionRating.getMatchMode();

		JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
			matchMode == QueryConditionRating.MatchMode.HAS_VALUE);
		add(radioHasValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
			matchMode == QueryConditionRating.MatchMode.HAS_NO_VALUE);
		add(radioHasNoValue, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// The radio has no text; the label after the combo box serves as its caption, and clicking
		// that label selects this radio.
		JRadioButton radioMatchValue = new JRadioButton("",
			QueryConditionRating.MatchMode.CONTAINS == matchMode ||
			QueryConditionRating.MatchMode.DOESNT_CONTAIN == matchMode);
		add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		final JComboBox matchModeComboBox = new JComboBox(new Object[] {
			bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.contains"),
			bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.doesnottcontain")});
		// Only DOESNT_CONTAIN selects index 1. Every other mode, HAS_VALUE included, shows index
		// 0, so switching to the match radio later gives CONTAINS.
		matchModeComboBox.setSelectedIndex(QueryConditionRating.MatchMode.DOESNT_CONTAIN == matchMode ? 1 : 0);
		add(matchModeComboBox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		final JLabel comboLabel = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.matchmode.label"));
		add(comboLabel, new GridBagConstraints(2, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		CheckableModel checkableModel = new CheckableModel();

		List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();
		List<Integer> selectedEnums = queryConditionRating.getEnumIDListValues();

		RatingFieldData fieldRangeData = new RatingFieldData(fieldDefinition.getFieldUID());
		// Restricts the statistics to the current collection when the dialog asks for that.
		// Otherwise the scope is left at the RatingFieldData default.
		if(queryEditorDialog.isStatisticsOnCollectionOnly())
			fieldRangeData.setCurrentCollection(true);
		List<FieldData> itemFieldStatistics = multiItemCollection.getItemFieldStatistics(fieldRangeData);
		Set<Integer> existingEnumIDs = new HashSet<Integer>();
		// Each non-expandable RatingFieldData result adds its min value as an existing enum ID.
		// Expandable entries and other FieldData types add nothing.
		for(FieldData fieldData: itemFieldStatistics) {
			if(fieldData instanceof RatingFieldData) {
				RatingFieldData ratingFieldData = (RatingFieldData) fieldData;
				if(!ratingFieldData.getIsExpandable())
					existingEnumIDs.add(ratingFieldData.getMinValue());
			}
		}

		for(Integer enumID: enumIDs) {
			CheckableStringEnumItem checkableStringEnumItem = new CheckableStringEnumItem(enumID, selectedEnums.contains(enumID),
				existingEnumIDs.contains(enumID));
			// Drops only IDs that are neither selected nor present in the statistics. For example,
			// a selected ID missing from the statistics is kept as an unavailable item, so the
			// stored selection is not silently lost.
			if(!checkableStringEnumItem.isActive() && !checkableStringEnumItem.isAvailable())
				continue;
			checkableModel.addCheckableItem(checkableStringEnumItem);
		}
		final CheckableList stringEnumList = new CheckableList(checkableModel, true);
		// The list is usable only in match-value mode; the item listener below updates this on
		// every radio change.
		stringEnumList.setEnabled(radioMatchValue.isSelected());
		DnDHelper.installDndHandlerRating(stringEnumList, fieldDefinition, multiItemCollection);
		// Rebuilds the whole ID list from the active items, in model order, on each change and
		// replaces the condition's list. Items dropped earlier were never active, so nothing
		// selected is lost.
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				CheckableModel checkableModel = (CheckableModel) stringEnumList.getModel();
				int size = checkableModel.getSize();
				List<Integer> valueSet = new ArrayList<Integer>(size);
				for(int i = 0; i < size; ++i){
					CheckableStringEnumItem checkableStringEnumItem = (CheckableStringEnumItem) checkableModel.getElementAt(i);
					if(checkableStringEnumItem.isActive())
						valueSet.add(checkableStringEnumItem.getID());
				}
				queryConditionRating.setEnumIDListValues(valueSet);
			}
		};
		stringEnumList.setCellRenderer(new CheckableList.RatingRenderer(stringEnumList));
		stringEnumList.addChangeListener(changeListener);
		JScrollPane scrollPane = new JScrollPane(stringEnumList);
		// Weights of 1 with BOTH let the list take all spare space, and the left inset of 25
		// indents it under the radios.
		add(scrollPane, new GridBagConstraints(0, row++, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));

		// The group keeps exactly one radio selected, which the mode chain below relies on.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHasNoValue);
		buttonGroup.add(radioHasValue);
		buttonGroup.add(radioMatchValue);

		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// This runs on DESELECTED events too, so the list is disabled as soon as the match
				// radio loses selection.
				stringEnumList.setEnabled(radioMatchValue.isSelected());
				// Handles only SELECTED events. A radio switch or combo change also fires a
				// DESELECTED event for the old choice, and that event must not overwrite the mode.
				if(e.getStateChange() == ItemEvent.SELECTED) {
					// Radios are checked first; the combo index matters only when the match radio
					// is selected, and index 1 gives DOESNT_CONTAIN.
					queryConditionRating.setMatchMode(radioHasValue.isSelected() ? QueryConditionRating.MatchMode.HAS_VALUE :
						radioHasNoValue.isSelected() ? QueryConditionRating.MatchMode.HAS_NO_VALUE :
						matchModeComboBox.getSelectedIndex() == 1 ? QueryConditionRating.MatchMode.DOESNT_CONTAIN :
						QueryConditionRating.MatchMode.CONTAINS);
				}
			}
		};
		radioHasValue.addItemListener(listener);
		radioHasNoValue.addItemListener(listener);
		radioMatchValue.addItemListener(listener);
		matchModeComboBox.addItemListener(listener);

		comboLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e))
					radioMatchValue.setSelected(true);
			}
		});
		// Opening the popup selects the match radio first, so the item then picked in the combo
		// box takes effect as CONTAINS or DOESNT_CONTAIN.
		matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				radioMatchValue.setSelected(true);
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.subtitle")));
	}

	/**
	 * An inner class, so getLabel can resolve its name through the panel's fieldDefinition.
	 */
	public class CheckableStringEnumItem implements CheckableItem
	{
		private boolean available;
		private boolean active;
		private int enumID = -1;

		public CheckableStringEnumItem(int enumID, boolean active, boolean available)
		{
			this.enumID = enumID;
			this.active = active;
			this.available = available;
		}
		public int getID()
		{
			return enumID;
		}
		public boolean isActive()
		{
			return active;
		}
		public void setActive(boolean value)
		{
			active = value;
		}
		public String getLabel()
		{
			return fieldDefinition.getStringEnumName(enumID);
		}
		public boolean isAvailable()
		{
			return available;
		}
		/**
		 * Reports enabled the same as available, so values absent from the statistics are
		 * presented as disabled.
		 */
		public boolean isEnabled()
		{
			return available;
		}
		public String getToolTipText()
		{
			// Available items return null, meaning no tooltip; unavailable ones explain that the
			// value is no longer in the statistics.
			return available ? null : bundleHelper.getStringFromBundle("queryeditor.panel.statistics.no.longer.available");
		}
	}

	public void checkConfiguration() throws InvalidStateException
	{
		// Delegates validation to the condition, passing null; any InvalidStateException reaches
		// the caller.
		queryConditionRating.checkConfiguration(null);
	}
}
