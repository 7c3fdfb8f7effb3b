/*
 * Type-ahead search over an ActionTable. Each printable key typed without Ctrl, Alt or Meta is
 * appended to a buffer and restarts a one-second single-shot timer. The first row whose column-0
 * value starts with the buffer, ignoring case, is selected and scrolled to. The buffer is then
 * shown in a small window at the bottom-left of the scroll pane or table. When the timer fires, it
 * empties the buffer and hides the window.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontable;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Type-ahead for an ActionTable: the typed characters select the first row whose first visible
 * column starts with them (ignoring case). While typing, a small window over the table's lower
 * left corner shows the message prefix, the typed text and the message suffix. After a second
 * without typing the text starts anew.
 */
public class DefaultKeyListener extends KeyAdapter {
	private Window owner;
	private ActionTable table;
	private String messagePrefix;
	private String messageSuffix;
	private StringBuilder typed = new StringBuilder();
	private JWindow messageWindow;
	private JLabel messageLabel;
	private Timer resetTimer;

	public DefaultKeyListener(Window owner, ActionTable table, String messagePrefix, String messageSuffix) {
		this.owner = owner;
		this.table = table;
		// A null prefix or suffix becomes empty, so the message never shows "null".
		this.messagePrefix = messagePrefix == null ? "" : messagePrefix;
		this.messageSuffix = messageSuffix == null ? "" : messageSuffix;
		resetTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typed.setLength(0);
				if (messageWindow != null)
					messageWindow.setVisible(false);
			}
		});
		resetTimer.setRepeats(false);
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown() || e.isAltDown() || e.isMetaDown())
			return;
		typed.append(c);
		resetTimer.restart();
		// If no row matches, the selection stays as it is, while the buffer keeps growing until
		// the timer resets it.
		select(typed.toString());
		showMessage();
	}

	private void select(String prefix) {
		JTable jTable = table.getTable();
		String lower = prefix.toLowerCase();
		for (int row = 0; row < jTable.getRowCount(); row++) {
			// Column 0 is a view index, so the search uses the first visible column.
			Object value = jTable.getValueAt(row, 0);
			if (value != null && value.toString().toLowerCase().startsWith(lower)) {
				jTable.getSelectionModel().setSelectionInterval(row, row);
				jTable.scrollRectToVisible(jTable.getCellRect(row, 0, true));
				return;
			}
		}
	}

	private void showMessage() {
		JTable jTable = table.getTable();
		// getLocationOnScreen needs a showing component, so nothing is shown for a hidden table.
		if (!jTable.isShowing())
			return;
		if (messageWindow == null) {
			messageWindow = new JWindow(owner);
			// A non-focusable window leaves keyboard focus with the table, so the next keys still
			// reach this listener.
			messageWindow.setFocusableWindowState(false);
			messageLabel = new JLabel();
			messageLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(messageLabel.getForeground()), BorderFactory.createEmptyBorder(2, 4, 2, 4)));
			messageWindow.getContentPane().add(messageLabel);
		}
		messageLabel.setText(messagePrefix + typed + messageSuffix);
		messageWindow.pack();
		java.awt.Component view = table.getScrollPane() != null ? table.getScrollPane() : jTable;
		Point p = view.getLocationOnScreen();
		// The window's bottom edge lines up with the view's bottom: y = view top + view height −
		// window height.
		messageWindow.setLocation(p.x, p.y + view.getHeight() - messageWindow.getHeight());
		messageWindow.setVisible(true);
	}
}
