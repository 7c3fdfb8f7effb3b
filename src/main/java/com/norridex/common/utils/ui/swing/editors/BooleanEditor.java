/*
 * Shows a Boolean as a check box and reports each click to listeners as a finished edit.
 */
package com.norridex.common.utils.ui.swing.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Edits a Boolean with a check box; each click ends the edit.
 */
public class BooleanEditor extends AbstractEditor {
	public BooleanEditor() {
		final JCheckBox box = new JCheckBox();
		box.setOpaque(false);
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The box has already toggled here, so the old value is its negation: a click that
				// checks it reports false to true.
				firePropertyChange(Boolean.valueOf(!box.isSelected()), Boolean.valueOf(box.isSelected()));
			}
		});
		editor = box;
	}

	public void setValue(Object value) {
		((JCheckBox) editor).setSelected(Boolean.TRUE.equals(value));
	}

	public Object getValue() {
		return Boolean.valueOf(((JCheckBox) editor).isSelected());
	}
}
