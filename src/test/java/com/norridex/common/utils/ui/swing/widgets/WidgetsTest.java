package com.norridex.common.utils.ui.swing.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.text.Document;

import org.junit.Test;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox.State;

/** Runs without a display: the widgets are never shown. */
public class WidgetsTest {

	@Test
	public void tristateBoxCyclesItsStatesAndTellsEachChange() {
		TristateCheckBox box = new TristateCheckBox("", State.Tristate, true);
		final int[] events = { 0 };
		box.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				events[0]++;
			}
		});
		box.doClick();
		assertEquals(State.Unselected, box.getState());
		box.doClick();
		assertEquals(State.Selected, box.getState());
		assertTrue(box.isSelected());
		box.doClick();
		assertEquals(State.Tristate, box.getState());
		assertFalse(box.isSelected());
		assertEquals(3, events[0]);

		// without a user-selectable tristate, clicks only toggle
		TristateCheckBox twoState = new TristateCheckBox("", State.Selected, false);
		twoState.doClick();
		assertEquals(State.Unselected, twoState.getState());
		twoState.doClick();
		assertEquals(State.Selected, twoState.getState());
		twoState.setState(State.Tristate);
		assertEquals(State.Tristate, twoState.getState());
	}

	@Test
	public void numbersOnlyFieldRefusesLettersAndKeepsItsRange() throws Exception {
		NumbersOnlyTextField field = new NumbersOnlyTextField(12, 5);
		Document doc = field.getDocument();
		doc.insertString(2, "a", null);
		field.setText("7x");
		assertEquals("12", field.getText());
		doc.insertString(2, "3", null);
		assertEquals(123, field.getValue());

		field.setText("");
		assertFalse(field.hasValue());
		assertEquals(0, field.getValue());

		field.setValue(5000);
		field.setMaximumValue(1024);
		field.getFocusListeners()[field.getFocusListeners().length - 1].focusLost(null);
		assertEquals(1024, field.getValue());
	}

	@Test
	public void numbersOnlyFieldClampsANumberTooLargeForAnInt() {
		NumbersOnlyTextField field = new NumbersOnlyTextField(12, 5);
		field.setMaximumValue(1024);
		field.setText("99999999999");
		field.getFocusListeners()[field.getFocusListeners().length - 1].focusLost(null);
		assertEquals("1024", field.getText());
	}
}
