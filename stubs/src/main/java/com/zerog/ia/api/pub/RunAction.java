// Stand-in for the installer running custom code (the installer is not served by any registry):
// runs one action's install or uninstall, or shows one custom code panel, with the variables given
// on the command line, and prints the variables that it set.
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Usage: RunAction install|uninstall|panel CLASS [-log FILE] [NAME=VALUE ...]. A CLASS without a
 * package is taken from com.norridex.ia.customcode.actions (panels: ...panels). The install log is
 * CLASS.log in the working folder unless -log names another, so an uninstall reads what the
 * install of the same action wrote.
 */
public class RunAction {
	private static final String USAGE = "usage: RunAction install|uninstall|panel CLASS [-log FILE] [NAME=VALUE ...]";

	public static void main(String[] args) throws Exception {
		if (args.length < 2 || !(args[0].equals("install") || args[0].equals("uninstall") || args[0].equals("panel"))) {
			System.err.println(USAGE);
			System.exit(2);
		}
		String mode = args[0];
		String className = args[1];
		if (className.indexOf('.') < 0)
			className = "com.norridex.ia.customcode." + (mode.equals("panel") ? "panels." : "actions.") + className;
		Class c = Class.forName(className);
		File log = new File(className.substring(className.lastIndexOf('.') + 1) + ".log");
		Map variables = new HashMap();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (args[i].equals("-log") && i + 1 < args.length) {
				log = new File(args[++i]);
			} else if (eq > 0) {
				variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else {
				System.err.println(USAGE);
				System.exit(2);
			}
		}
		InstallerProxy ip = new InstallerProxy(variables, log);
		int status = 0;
		if (mode.equals("panel")) {
			if (!showPanel((CustomCodePanel)c.newInstance(), ip))
				status = 1;
		} else {
			CustomCodeAction action = (CustomCodeAction)c.newInstance();
			String message = mode.equals("install") ? action.getInstallStatusMessage() : action.getUninstallStatusMessage();
			System.out.println(mode + " " + className + (message == null ? "" : " (" + message + ")"));
			try {
				if (mode.equals("install"))
					action.install(ip);
				else
					action.uninstall(new UninstallerProxy(log));
			} catch (NonfatalInstallException e) {
				System.out.println("nonfatal: " + e.getMessage());
			} catch (InstallException e) {
				System.out.println("failed: " + e.getMessage());
				status = 1;
			}
		}
		System.out.println("variables set:");
		for (Iterator it = ip.m_setNames.iterator(); it.hasNext();) {
			String name = (String)it.next();
			System.out.println(name + "=" + ip.getVariable(name));
		}
		System.exit(status);
	}

	/**
	 * Shows the panel in a window with a Next button, which goes on once the panel's okToContinue
	 * lets it. Returns false when the window was closed instead or the panel could not be set up.
	 */
	private static boolean showPanel(final CustomCodePanel panel, InstallerProxy ip) throws InterruptedException {
		final Frame frame = new Frame();
		frame.setFont(new Font("Dialog", Font.PLAIN, 12));
		if (!panel.setupUI(new CustomCodePanelProxy(ip, frame)))
			return false;
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] ok = new boolean[1];
		Button next = new Button("Next");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (panel.okToContinue()) {
					ok[0] = true;
					done.countDown();
				}
			}
		});
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				done.countDown();
			}
		});
		frame.setTitle(panel.getTitle());
		frame.add(panel, BorderLayout.CENTER);
		frame.add(next, BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
		panel.panelIsDisplayed();
		done.await();
		frame.dispose();
		return ok[0];
	}
}
