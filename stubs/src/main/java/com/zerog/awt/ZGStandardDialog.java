// Stand-in for the installer's ZGStandardDialog (the installer's toolkit is not served by any
// registry): a message dialog with one button.
package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ZGStandardDialog extends Dialog {
	private final Button m_button = new Button("OK");
	/** 0 until the button is pressed, then 1 */
	private int m_lastButtonPressed = 0;

	public ZGStandardDialog(Frame owner, String message, String secondText) {
		super(owner);
		setLayout(new BorderLayout(10, 10));
		add(new Label(message), BorderLayout.NORTH);
		if (secondText != null && secondText.length() > 0)
			add(new Label(secondText), BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_button);
		add(buttons, BorderLayout.SOUTH);
		m_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_lastButtonPressed = 1;
				setVisible(false);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	public void setDefaultButtonLabel(String label) {
		m_button.setLabel(label);
		pack();
	}

	/**
	 * 1 when the dialog was closed with its button, 0 otherwise.
	 */
	public int getLastButtonPressed() {
		return m_lastButtonPressed;
	}
}
