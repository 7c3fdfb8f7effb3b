/*
 * Exercises three Swing widgets. A check box has a third state that clicks may or may not reach, a
 * text field takes only digits and clamps to its maximum on focus loss, and a password editor
 * opens its popup over the dialog that owns it. Only the last test needs a display.
 */
package com.norridex.common.utils.ui.swing.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Assume;
import org.junit.Test;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox.State;
import com.norridex.common.utils.ui.swing.widgets.passwordeditor.PasswordEditor;
import com.norridex.common.utils.ui.swing.widgets.passwordeditor.PasswordPopup;

/** Runs without a display: the widgets are never shown, save the password editor's popup. */
public class WidgetsTest {

	@Test
	public void tristateBoxCyclesItsStatesAndTellsEachChange() {
		// The third argument lets clicks reach the third state; starting there, clicks go
		// Unselected, Selected, Tristate, and each click fires exactly one item event, three in
		// all.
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
		// isSelected is true only in Selected; Tristate reports false like Unselected.
		assertFalse(box.isSelected());
		assertEquals(3, events[0]);

		// without a user-selectable tristate, clicks only toggle
		TristateCheckBox twoState = new TristateCheckBox("", State.Selected, false);
		twoState.doClick();
		assertEquals(State.Unselected, twoState.getState());
		twoState.doClick();
		assertEquals(State.Selected, twoState.getState());
		// setState still accepts Tristate on a two-state box; only clicks skip it.
		twoState.setState(State.Tristate);
		assertEquals(State.Tristate, twoState.getState());
	}

	@Test
	public void numbersOnlyFieldRefusesLettersAndKeepsItsRange() throws Exception {
		// The field starts as "12"; inserting "a" and setting "7x" are both refused whole, so the
		// text stays "12" until the digit "3" is inserted at its end.
		NumbersOnlyTextField field = new NumbersOnlyTextField(12, 5);
		Document doc = field.getDocument();
		doc.insertString(2, "a", null);
		field.setText("7x");
		assertEquals("12", field.getText());
		doc.insertString(2, "3", null);
		assertEquals(123, field.getValue());

		field.setText("");
		assertFalse(field.hasValue());
		// An empty field has no value, and getValue then returns 0.
		assertEquals(0, field.getValue());

		field.setValue(5000);
		field.setMaximumValue(1024);
		// The last focus listener is called directly with a null event, so it must not read the
		// event; it clamps 5000 to the new maximum 1024.
		field.getFocusListeners()[field.getFocusListeners().length - 1].focusLost(null);
		assertEquals(1024, field.getValue());
	}

	@Test
	public void numbersOnlyFieldClampsANumberTooLargeForAnInt() {
		NumbersOnlyTextField field = new NumbersOnlyTextField(12, 5);
		field.setMaximumValue(1024);
		// Eleven digits are accepted as text though they overflow an int, and focus loss still
		// replaces them with the maximum.
		field.setText("99999999999");
		field.getFocusListeners()[field.getFocusListeners().length - 1].focusLost(null);
		assertEquals("1024", field.getText());
	}

	@Test
	public void passwordEditorOfADialogOpensItsPopupOverThatDialog() throws Exception {
		// Skipped in a headless environment, since the popup has to be shown.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		JDialog dialog = new JDialog(new JFrame());
		final PasswordEditor editor = new PasswordEditor(dialog);
		// The click is queued on the event thread without waiting, and the test thread then polls
		// every 25 ms, at most 200 times, for a showing popup window.
		SwingUtilities.invokeLater(() -> ((AbstractButton) editor.getComponent(1)).doClick());
		Window popup = null;
		for (int i = 0; i < 200 && popup == null; i++) {
			Thread.sleep(25);
			for (Window w : Window.getWindows()) {
				popup = (w instanceof PasswordPopup && w.isShowing()) ? w : popup;
			}
		}
		assertNotNull(popup);
		// The popup is disposed on the event thread before the owner check, so it is closed even
		// if that assertion fails.
		SwingUtilities.invokeAndWait(popup::dispose);
		assertSame(dialog, popup.getOwner());
	}
}
