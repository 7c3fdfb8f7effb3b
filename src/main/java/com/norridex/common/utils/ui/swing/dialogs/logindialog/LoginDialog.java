/*
 * Builds a login form with three labelled rows (server, user, password) and OK and Cancel buttons,
 * taking the labels from the "javautils" bundle. The constructor fills the server and user fields
 * from the per-package user Preferences node, under the same keys that saveLoginData writes.
 * showLogin packs, places the focus and shows the dialog; afterwards the caller reads the getters
 * and may call saveLoginData to keep the server and user name for next time.
 */
package com.norridex.common.utils.ui.swing.dialogs.logindialog;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for a server, a user name and a password. The server and user name of the last
 * saveLoginData are filled in; the password is never stored.
 */
public class LoginDialog extends AbstractDialog
{
	/**
	 * Shared by every instance and loaded once with the class.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(LoginDialog.class.getClassLoader(), "javautils");
	private static final String KEY_SERVER = "server";
	private static final String KEY_USER = "user";

	private JTextField serverField = new JTextField(20);
	private JTextField loginField = new JTextField(20);
	private JPasswordField passwordField = new JPasswordField(20);

	public LoginDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setTitle(bundleHelper.getStringFromBundle("com.norridex.ui.logindialog.title"));
		// This user node is the one saveLoginData writes to; on a first run both keys are missing,
		// so the fields start blank.
		Preferences prefs = Preferences.userNodeForPackage(LoginDialog.class);
		serverField.setText(prefs.get(KEY_SERVER, ""));
		loginField.setText(prefs.get(KEY_USER, ""));

		JPanel fields = new JPanel(new GridBagLayout());
		// Parallel to textFields: the label key at index i sits in the same grid row as field i.
		String[] labels = {"com.norridex.ui.logindialog.server", "com.norridex.ui.logindialog.user", "com.norridex.ui.logindialog.password"};
		JTextField[] textFields = {serverField, loginField, passwordField};
		for (int row = 0; row < labels.length; row++)
		{
			// Labels get weight 0 and fields weight 1 with HORIZONTAL fill, so any extra width
			// goes to the input fields only.
			fields.add(new JLabel(bundleHelper.getStringFromBundle(labels[row])), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
			fields.add(textFields[row], new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		}

		JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
		JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		// Makes Enter in any field press OK.
		getRootPane().setDefaultButton(okButton);

		JPanel root = new JPanel(new BorderLayout(0, 10));
		root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		root.add(fields, BorderLayout.CENTER);
		root.add(ComponentHelper.createButtonGroup(new JButton[] {okButton, cancelButton}), BorderLayout.SOUTH);
		getContentPane().add(root);
		installDefaultClosingActions();
	}

	/**
	 * Shows the dialog; the password field has the focus when a user name is filled in already.
	 */
	public void showLogin()
	{
		pack();
		// With a remembered user name, the password is the only thing left to type.
		if (loginField.getText().length() > 0)
			passwordField.requestFocusInWindow();
		showDialog();
	}

	/**
	 * Remembers the server and the user name for the next login.
	 */
	public void saveLoginData()
	{
		Preferences prefs = Preferences.userNodeForPackage(LoginDialog.class);
		// Only the server and the user name are written; the password is not stored.
		prefs.put(KEY_SERVER, getServerName());
		prefs.put(KEY_USER, getLoginName());
	}

	public String getServerName()
	{
		return serverField.getText();
	}

	public String getLoginName()
	{
		return loginField.getText();
	}

	public String getPassword()
	{
		// JPasswordField returns a char array, which is turned into a new String on each call.
		return new String(passwordField.getPassword());
	}
}
