/*
 * Drives a modal ListChooser as a user would. The dialog is built on the event thread, then shown
 * by a queued task that blocks until it closes, while the test thread polls until it is showing.
 * Components are found by walking the content pane, actions run through invokeAndWait, and a latch
 * set after the modal call returns tells when the results can be read. Each show replaces both the
 * chooser and the latch, so one test can open the dialog several times.
 */
package com.norridex.common.utils.ui.swing.dialogs.listchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Shows the modal chooser (a display is needed: CI runs under Xvfb) and drives it as a user would. */
public class ListChooserTest {

	private ListChooser<String> m_chooser;
	private CountDownLatch m_closed;

	private void show(final List<String> data, final DataProvider<String> provider) throws Exception {
		// Built inside invokeAndWait, so the Swing components are created on the event thread
		// before the test goes on.
		SwingUtilities.invokeAndWait(() -> m_chooser = new ListChooser<String>(new JFrame(), "Choose", "Entries", "OK", "Cancel", data,
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, null, null, provider));
		m_closed = new CountDownLatch(1);
		// invokeLater, not invokeAndWait, because the modal call blocks until the dialog closes
		// and the test thread must stay free to drive it.
		SwingUtilities.invokeLater(() -> {
			m_chooser.showDialogAndKeepMinimumSize();
			m_closed.countDown();
		});
		// Polls up to 200 times at 25 ms, about five seconds, for the dialog to appear.
		for (int i = 0; i < 200 && !m_chooser.isShowing(); i++) {
			Thread.sleep(25);
		}
		assertTrue(m_chooser.isShowing());
	}

	private static <T extends Component> T find(Container in, Class<T> type, String text) {
		for (Component c : in.getComponents()) {
			// Casts to AbstractButton only when text is given, so a text may be passed only when
			// looking for buttons.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			// Depth first, returning the first match in component order, so with several lists or
			// text fields the first one wins.
			T found = c instanceof Container ? find((Container) c, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private boolean closes() throws InterruptedException {
		return m_closed.await(10, TimeUnit.SECONDS);
	}

	@Test
	public void returnsWhatWasChosenAndNothingWhenCancelled() throws Exception {
		final List<String> all = Arrays.asList("apple", "box", "fox", "plum");
		// The list starts with apple and box, while the provider searches all four entries for the
		// query.
		show(all.subList(0, 2), new DataProvider<String>() {
			public List<String> getData(String query) {
				List<String> found = new ArrayList<String>();
				for (String s : all) {
					if (s.contains(query)) {
						found.add(s);
					}
				}
				return found;
			}

			public boolean isValidQuery(String query) {
				return query.length() > 0;
			}

			public String getFindLabel() {
				return "Find";
			}
		});
		final JList list = find(m_chooser.getContentPane(), JList.class, null);
		final AbstractButton ok = find(m_chooser.getContentPane(), AbstractButton.class, "OK");
		SwingUtilities.invokeAndWait(() -> {
			// OK is refused while nothing is selected
			assertFalse(ok.isEnabled());
			// Called while nothing is selected; the dialog is expected to stay open, as the later
			// steps in this block still use it.
			m_chooser.submitOkButton();
			JTextField findField = find(m_chooser.getContentPane(), JTextField.class, null);
			findField.setText("ox");
			findField.postActionEvent();
			// The query ox matches box and fox among the four entries, so the list holds 2.
			assertEquals(2, list.getModel().getSize());
			list.setSelectedIndices(new int[] { 0, 1 });
			assertTrue(ok.isEnabled());
			ok.doClick();
		});
		assertTrue(closes());
		assertTrue(m_chooser.isDoneWithOk());
		assertEquals(Arrays.asList("box", "fox"), m_chooser.getCoreSelections());
		// getSelection gives the first of the chosen entries, box.
		assertEquals("box", m_chooser.getSelection());

		// a double click chooses the entry clicked
		show(all, null);
		final JList twice = find(m_chooser.getContentPane(), JList.class, null);
		SwingUtilities.invokeAndWait(() -> {
			twice.setSelectedIndex(2);
			Rectangle cell = twice.getCellBounds(2, 2);
			// A click count of 2 on the third cell, fox, one pixel inside the cell's top left
			// corner.
			twice.dispatchEvent(new MouseEvent(twice, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 2, false));
		});
		assertTrue(closes());
		assertEquals(Arrays.asList("fox"), m_chooser.getCoreSelections());

		show(all, null);
		SwingUtilities.invokeAndWait(() -> {
			m_chooser.setSelectedIndex(1);
			find(m_chooser.getContentPane(), AbstractButton.class, "Cancel").doClick();
		});
		assertTrue(closes());
		assertFalse(m_chooser.isDoneWithOk());
		// Cancel yields an empty list and a null single selection, even though index 1 was
		// selected.
		assertEquals(Collections.emptyList(), m_chooser.getCoreSelections());
		assertNull(m_chooser.getSelection());
	}
}
