package com.norridex.common.utils.ui.swing.widgets.actiontable;

import javax.swing.Action;
import javax.swing.JComboBox;

/**
 * An action of an ActionTable and the selections it works on. Actions that need a selection are
 * also offered in the table's context menu. A choice action shows a combo box of choices instead
 * of a button; subclasses supply the choices.
 */
public class ActionDescriptor {
	private Action action;
	private boolean mustHaveSelection;
	private boolean canHaveMultipleSelections;
	private JComboBox choiceComboBox;

	public ActionDescriptor(Action action, boolean mustHaveSelection) {
		this(action, mustHaveSelection, true);
	}

	public ActionDescriptor(Action action, boolean mustHaveSelection, boolean canHaveMultipleSelections) {
		this.action = action;
		this.mustHaveSelection = mustHaveSelection;
		this.canHaveMultipleSelections = canHaveMultipleSelections;
	}

	public Action getAction() {
		return action;
	}

	/**
	 * Whether the action can run on the selected rows: none selected is refused if it must have a
	 * selection, several if it can't have multiple ones.
	 */
	public boolean isActive(int[] selectedRows) {
		return isActive(selectedRows == null ? 0 : selectedRows.length);
	}

	/**
	 * Like {@link #isActive(int[])} for a number of selected rows.
	 */
	public boolean isActive(int selectedRowCount) {
		if (mustHaveSelection && selectedRowCount == 0)
			return false;
		return canHaveMultipleSelections || selectedRowCount <= 1;
	}

	public boolean supportsContextMenu() {
		return mustHaveSelection;
	}

	public boolean isChoiceAction() {
		return false;
	}

	public Object[] getChoiceData() {
		return null;
	}

	public String getChoiceLabel() {
		return null;
	}

	/**
	 * The index of the choice selected at first; -1 keeps the combo box's default.
	 */
	public int getInitialChoiceIndex() {
		return -1;
	}

	public JComboBox getChoiceComboBox() {
		return choiceComboBox;
	}

	public void setChoiceComboBox(JComboBox choiceComboBox) {
		this.choiceComboBox = choiceComboBox;
	}
}
