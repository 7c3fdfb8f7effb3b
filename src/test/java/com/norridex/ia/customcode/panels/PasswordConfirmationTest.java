/*
 * Drives the password panel in a real AWT frame: setupUI builds its fields and okToContinue checks
 * them. When the passwords differ, the panel is expected to show a modal error dialog and wait. A
 * helper thread therefore finds that dialog and presses its button from the event queue. Headless
 * runs are skipped, and the frame is disposed after each test.
 */
package com.norridex.ia.customcode.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class PasswordConfirmationTest {
	private Frame frame;

	@Before
	public void setUp() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		frame = new Frame();
		frame.setFont(new Font("Dialog", Font.PLAIN, 12));
	}

	@After
	public void tearDown() {
		if (frame != null)
			frame.dispose();
	}

	/**
	 * Depth first in component order, so the text fields come back in on-screen order: user,
	 * password, confirmation.
	 */
	private static List find(Container c, Class type, List found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(k);
			if (k instanceof Container)
				find((Container)k, type, found);
		}
		return found;
	}

	/** Presses the button of the error dialog once it shows. */
	private static Thread pressOkWhenShown() {
		Thread t = new Thread() {
			public void run() {
				// Polls up to 200 times 50 ms, about ten seconds, then ends without pressing
				// anything.
				for (int i = 0; i < 200; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof ZGStandardDialog && w.isShowing()) {
							// The dialog's first button is taken as OK.
							final Button b = (Button)find(w, Button.class, new ArrayList()).get(0);
							// The event is dispatched on the event thread, where AWT expects
							// component events.
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "OK"));
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	@Test
	public void passwordsMustMatch() throws Exception {
		InstallerProxy ip = new InstallerProxy(Collections.singletonMap("INSTALLER_UI", "SWING"), null);
		PasswordConfirmation panel = new PasswordConfirmation();
		assertTrue(panel.setupUI(new CustomCodePanelProxy(ip, frame)));
		List found = find(panel, JTextField.class, new ArrayList());
		JTextField user = (JTextField)found.get(0), pwd1 = (JTextField)found.get(1), pwd2 = (JTextField)found.get(2);
		assertEquals("cumulus", user.getText());

		pwd1.setText("one");
		pwd2.setText("two");
		// Started before okToContinue, which is expected to block until the dialog is closed.
		Thread presser = pressOkWhenShown();
		assertFalse(panel.okToContinue());
		// Waits until the press is done before reading the fields.
		presser.join();
		assertEquals("", pwd1.getText() + pwd2.getText());
		// A mismatch clears both fields and leaves the password variable empty.
		assertEquals("", ip.substitute("$USER_SUPPLIED_PASSWORD$"));

		pwd1.setText("same");
		pwd2.setText("same");
		assertTrue(panel.okToContinue());
		// On a match, the password and the user field's default name are stored.
		assertEquals("same cumulus", ip.substitute("$USER_SUPPLIED_PASSWORD$ $USER_INPUT_ADMIN_1$"));
	}

	@Test
	public void unknownInterfaceIsRefused() {
		InstallerProxy ip = new InstallerProxy(Collections.singletonMap("INSTALLER_UI", "CONSOLE"), null);
		// Any interface other than the one named in the first test makes setupUI return false.
		assertFalse(new PasswordConfirmation().setupUI(new CustomCodePanelProxy(ip, frame)));
	}
}
