/*
 * Shows a list of names in a window just below a text pane's caret and writes the chosen entry
 * back into the pane. show fills the list and records how many characters before the caret the
 * choice replaces. The selection listener looks each selected name up in the provider to fill the
 * help label. Enter or a double click runs complete; Escape or losing window focus only closes.
 */
package com.norridex.common.utils.ui.swing.widgets.completion;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

/**
 * The list of completions shown at the caret of a text pane, with the signature and help of the
 * selected one below it. Enter or a double click replaces the typed prefix by the entry's finished
 * name; Escape or leaving the popup closes it.
 */
public class CompletionPopup extends JWindow {
	private static final long serialVersionUID = 1L;

	private StaticCompletionContentProvider provider;
	private JTextPane textPane;
	private JList completionList = new JList();
	private JLabel helpLabel = new JLabel();
	/**
	 * Set by show and read by complete, so it must still match the characters typed before the
	 * caret when the choice is made.
	 */
	private int prefixLength;

	public CompletionPopup(Window owner, StaticCompletionContentProvider provider, JTextPane textPane) {
		super(owner);
		this.provider = provider;
		this.textPane = textPane;
		helpLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		JScrollPane scrollPane = new JScrollPane(completionList);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(helpLabel, BorderLayout.SOUTH);
		completionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				StaticCompletionContentProvider.CompletionEntry entry = getSelectedEntry();
				String text = null;
				// The label is hidden when nothing is selected, the name has no entry, or the
				// entry has neither signature nor help; otherwise the signature is shown bold on a
				// line above the help.
				if (entry != null && (entry.getSignature() != null || entry.getHelp() != null))
					text = "<html>" + (entry.getSignature() == null ? "" : "<b>" + entry.getSignature() + "</b><br>") + (entry.getHelp() == null ? "" : entry.getHelp()) + "</html>";
				helpLabel.setText(text);
				helpLabel.setVisible(text != null);
			}
		});
		completionList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					complete();
			}
		});
		completionList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					complete();
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					close();
			}
		});
		addWindowFocusListener(new WindowAdapter() {
			public void windowLostFocus(WindowEvent e) {
				close();
			}
		});
	}

	public JList getCompletionList() {
		return completionList;
	}

	private StaticCompletionContentProvider.CompletionEntry getSelectedEntry() {
		Object name = completionList.getSelectedValue();
		// The list holds names, so its value serves as the provider key; the result is null when
		// nothing is selected or the map has no such name.
		return name == null ? null : provider.getEntry(name.toString());
	}

	/**
	 * Shows the names at the caret; the prefix length is the number of characters before the caret
	 * that a completion replaces.
	 */
	public void show(List<String> names, int prefixLength) {
		// An empty list shows nothing and keeps the earlier prefix length.
		if (names.isEmpty())
			return;
		this.prefixLength = prefixLength;
		completionList.setListData(names.toArray());
		completionList.setSelectedIndex(0);
		// At most ten rows show before scrolling, fewer for short lists, and pack then sizes the
		// window to fit them.
		completionList.setVisibleRowCount(Math.min(10, names.size()));
		pack();
		try {
			Rectangle caret = textPane.modelToView(textPane.getCaretPosition());
			// The window's top-left corner goes to the bottom of the caret rectangle, converted
			// from pane to screen coordinates.
			Point p = caret == null ? new Point(0, 0) : new Point(caret.x, caret.y + caret.height);
			SwingUtilities.convertPointToScreen(p, textPane);
			setLocation(p);
		} catch (BadLocationException e) {
			setLocationRelativeTo(textPane);
		}
		setVisible(true);
		completionList.requestFocusInWindow();
	}

	private void complete() {
		// The entry is read before closing; with the caret at 10 and a prefix length of 2,
		// characters 8 and 9 are removed and the finished name is inserted at 8.
		StaticCompletionContentProvider.CompletionEntry entry = getSelectedEntry();
		close();
		if (entry != null) {
			int caret = textPane.getCaretPosition();
			try {
				textPane.getDocument().remove(caret - prefixLength, prefixLength);
				textPane.getDocument().insertString(caret - prefixLength, entry.getFinishedName(), null);
			} catch (BadLocationException e) {
				// the text changed meanwhile; nothing is inserted
			}
		}
	}

	private void close() {
		setVisible(false);
		textPane.requestFocusInWindow();
	}
}
