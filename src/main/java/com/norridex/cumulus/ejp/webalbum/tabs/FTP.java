/*
 * Edits the FTP connection and upload options of the current project's ProjectSettings, which
 * every method fetches anew from webAlbumGeneral instead of keeping a copy. The constructor builds
 * the widgets, fills them through readSettings, then registers for webAlbumGeneral's change events
 * so stateChanged can refill them when another project is in place. Any edit to the five text
 * fields clears the project's tested flag through connectionChanged, except while readSettings
 * itself is filling them. save copies the widgets back into the settings; testConnection calls it
 * first, then tries the connection and stores the outcome as the tested flag.
 */
package com.norridex.cumulus.ejp.webalbum.tabs;

import com.norridex.common.utils.io.ftp.FtpBean;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.ejp.webalbum.panels.WebAlbumGeneral;
import com.norridex.cumulus.ejp.webalbum.store.ProjectSettings;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Tab panel for the FTP upload settings of the project held by webAlbumGeneral. A changed
 * connection setting marks the connection as untested; the test button connects to the server and
 * marks it tested on success, which enables the upload option of the General tab.
 */
@SuppressWarnings("serial")
public class FTP extends JPanel implements ChangeListener {

	private static final Logger log = Logging.getLogger(FTP.class);

	private BundleHelper bundleHelper;
	private WizardManager wizardManager;
	private WebAlbumGeneral webAlbumGeneral;

	private JTextField server;
	private NumbersOnlyTextField port;
	private JTextField user;
	private JPasswordField password;
	private JTextField path;
	private JCheckBox passiveMode;
	private JCheckBox overwrite;

	/**
	 * Set while the widgets are filled from the settings, so that filling them does not mark the
	 * connection untested.
	 */
	private boolean reading = false;

	public FTP(final WizardManager wizardManager, final WebAlbumGeneral webAlbumGeneral) {
		super();
		this.wizardManager = wizardManager;
		this.webAlbumGeneral = webAlbumGeneral;
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
		initComponents();
		readSettings();
		// Registered only after initComponents and readSettings, because stateChanged calls
		// readSettings, which writes into widgets that must already exist.
		webAlbumGeneral.addChangeListener(this);
	}

	/**
	 * Writes the widgets into the project settings.
	 */
	public void save() {
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		projectSettings.setFTPServer(server.getText().trim());
		// An empty port field leaves the stored port unchanged, while every other value is always
		// written. Server and path are trimmed, but user and password are stored exactly as typed.
		if (port.hasValue())
			projectSettings.setFTPPort(port.getValue());
		projectSettings.setFTPUSer(user.getText());
		projectSettings.setFTPPass(new String(password.getPassword()));
		projectSettings.setFTPPath(path.getText().trim());
		projectSettings.setUseFTPPassiveMode(passiveMode.isSelected());
		projectSettings.setOverwriteExisitngFiles(overwrite.isSelected());
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		final JPanel body = new JPanel(new GridBagLayout());
		int row = 0;

		body.add(ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("ftp.connection.label"))),
				new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));

		server = new JTextField();
		port = new NumbersOnlyTextField(21, 5);
		// The bounds 1 to 65535 match the range of valid TCP port numbers.
		port.setMinimumValue(1);
		port.setMaximumValue(65535);
		user = new JTextField();
		password = new JPasswordField();
		path = new JTextField();
		// addRow returns the next free row. For example, after the separator row is 1, so server
		// lands on row 1, port on 2 and so on to path on 5, leaving row at 6 for the options
		// separator.
		row = addRow(body, row, "ftp.server.label", server);
		row = addRow(body, row, "ftp.port.label", port);
		row = addRow(body, row, "ftp.user.label", user);
		row = addRow(body, row, "ftp.password.label", password);
		row = addRow(body, row, "ftp.path.label", path);

		// One listener is shared by all five text documents, so any insert, removal or attribute
		// change calls connectionChanged. The two checkboxes have no such listener, so toggling
		// them keeps the tested flag.
		final DocumentListener untest = new DocumentListener() {
			public void insertUpdate(final DocumentEvent e) {
				connectionChanged();
			}

			public void removeUpdate(final DocumentEvent e) {
				connectionChanged();
			}

			public void changedUpdate(final DocumentEvent e) {
				connectionChanged();
			}
		};
		server.getDocument().addDocumentListener(untest);
		port.getDocument().addDocumentListener(untest);
		user.getDocument().addDocumentListener(untest);
		password.getDocument().addDocumentListener(untest);
		path.getDocument().addDocumentListener(untest);

		body.add(ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("ftp.options.label"))),
				new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(10, 5, 0, 5), 0, 0));
		passiveMode = new JCheckBox(bundleHelper.getStringFromBundle("ftp.passive.label"));
		body.add(passiveMode, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 15, 0, 10), 0, 0));
		overwrite = new JCheckBox(bundleHelper.getStringFromBundle("ftp.overwrite.label"));
		body.add(overwrite, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 15, 0, 10), 0, 0));

		final JButton test = new JButton(bundleHelper.getStringFromBundle("ftp.test.label"));
		test.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				testConnection();
			}
		});
		body.add(test, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 15, 0, 10), 0, 0));
		// takes the remaining space
		body.add(new JPanel(), new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		add(body, BorderLayout.CENTER);
	}

	/**
	 * The label goes in column 0 and the field in column 1 of the same row; only the field column
	 * has horizontal weight, so fields stretch and labels keep their width.
	 */
	private int addRow(final JPanel body, final int row, final String labelKey, final JComponent field) {
		body.add(new JLabel(bundleHelper.getStringFromBundle(labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 10), 0, 0));
		body.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
		return row + 1;
	}

	private void connectionChanged() {
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		// Writes only while the flag is still true, so a run of keystrokes calls setFTPisTested
		// once. The reading guard keeps readSettings from clearing the flag it is loading.
		if (!reading && projectSettings.isFTPTested())
			projectSettings.setFTPisTested(false);
	}

	private void readSettings() {
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		// Reset in finally, so an exception from a setter cannot leave reading stuck at true,
		// which would stop later edits from clearing the tested flag.
		reading = true;
		try {
			server.setText(projectSettings.getFTPServer());
			port.setValue(projectSettings.getFTPPort());
			user.setText(projectSettings.getFTPUSer());
			password.setText(projectSettings.getFTPPass());
			path.setText(projectSettings.getFTPPath());
			passiveMode.setSelected(projectSettings.useFTPPassiveMode());
			overwrite.setSelected(projectSettings.overwriteExistingFiles());
		} finally {
			reading = false;
		}
	}

	/**
	 * Logs in with the settings and changes to the upload folder; the outcome is stored as the
	 * tested flag and shown.
	 */
	private void testConnection() {
		// Saves first so the test uses what is on screen, not the last stored values; the settings
		// stay written even if the test then fails.
		save();
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		final FtpBean ftpBean = new FtpBean();
		try {
			ftpBean.setPassiveModeTransfer(projectSettings.useFTPPassiveMode());
			ftpBean.setPort(projectSettings.getFTPPort());
			ftpBean.ftpConnect(projectSettings.getFTPServer(), projectSettings.getFTPUSer(), projectSettings.getFTPPass());
			// An empty path skips the directory change, so only the login is tested.
			if (!Str.isEmpty(projectSettings.getFTPPath()))
				ftpBean.setDirectory(projectSettings.getFTPPath());
			// Reached only when connecting and the optional directory change both succeeded; any
			// exception goes to the catch block, which clears the flag.
			projectSettings.setFTPisTested(true);
			JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), bundleHelper.getStringFromBundle("ftp.test.ok"));
		} catch (final Exception e) {
			log.warn("FTP test failed: " + e.getMessage(), e);
			projectSettings.setFTPisTested(false);
			// The exception message is filled into the "ftp.test.failed" text, and the connection
			// heading serves as the dialog title.
			JOptionPane.showMessageDialog(wizardManager.getWizardDialog(),
					bundleHelper.getStringFromBundle("ftp.test.failed", false, new Object[] { e.getMessage() }),
					bundleHelper.getStringFromBundle("ftp.connection.label"), JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				// Runs after success and failure alike, including when connecting failed. A close
				// error is only logged at debug level, so it cannot replace the result already
				// shown.
				ftpBean.close();
			} catch (final Exception e) {
				log.debug("FTP close failed: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Another project was loaded or created: show its settings.
	 */
	public void stateChanged(final ChangeEvent e) {
		// readSettings refills the widgets under the reading guard, so loading another project
		// keeps that project's tested flag.
		readSettings();
		revalidate();
		repaint();
	}
}
