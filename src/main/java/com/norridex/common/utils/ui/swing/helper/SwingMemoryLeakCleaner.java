package com.norridex.common.utils.ui.swing.helper;

import com.norridex.common.utils.log.Logging;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Work-around for references that Swing keeps to hidden or disposed windows: the global focus
 * owners are cleared when they still point into such a window. {@link #init()} makes this happen
 * for every closed window.
 */
public class SwingMemoryLeakCleaner {
	private static final Logger log = Logging.getLogger(SwingMemoryLeakCleaner.class);

	private static boolean initialized = false;

	/**
	 * Cleans up after every window that is closed (disposed).
	 */
	public static synchronized void init() {
		if (initialized)
			return;
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (event.getID() == WindowEvent.WINDOW_CLOSED)
					clearAll(((WindowEvent) event).getWindow());
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		initialized = true;
	}

	/**
	 * Drops the global focus references into <code>window</code> if it is no longer showing.
	 */
	public static void clearAll(Window window) {
		if (window == null || window.isShowing())
			return;
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		if (isInside(kfm.getFocusOwner(), window) || isInside(kfm.getPermanentFocusOwner(), window)) {
			log.debug("clearing focus owner of hidden window " + window.getName());
			kfm.clearGlobalFocusOwner();
		}
	}

	private static boolean isInside(Component c, Window window) {
		return c != null && (c == window || SwingUtilities.isDescendingFrom(c, window));
	}
}
