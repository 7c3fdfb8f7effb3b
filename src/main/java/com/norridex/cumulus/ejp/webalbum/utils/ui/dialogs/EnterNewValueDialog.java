/*
 * Shows a modal dialog with one labelled text field inside a titled border, plus OK and Cancel
 * buttons, and keeps OK enabled only while the text is non-empty and not among the given invalid
 * names. The constructor stores its arguments before calling initComponents, because building the
 * UI reads them. Afterwards callers read the typed text back through getName.
 */
package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.utils.Str;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class EnterNewValueDialog extends AbstractDialog {

	private static final Logger log = Logging.getLogger(EnterNewValueDialog.class);

	protected JButton okButton, cancelButton;
	protected BundleHelper bundleHelper;
	private JTextField textfield;
	private JCheckBox shared = new JCheckBox();

	
	private String border, label, initialValue;
	/**
	 * Rejected values, checked against the field text with contains, so this must not be null.
	 * With Strings the match is exact and case-sensitive: if "Summer" is listed, OK is disabled
	 * for "Summer" but not for "summer".
	 */
	private Collection invalidNames;
	
	
	public EnterNewValueDialog(Dialog parent, String title, String border, String label, String initialValue, Collection invalidNames) {
		super(parent, true);
		this.border = border;
		this.label = label;
		this.initialValue = initialValue; // can be null
		this.invalidNames = invalidNames;
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
		setTitle(title);
		initComponents();
	}

	protected void initComponents() {

		Container contentPane = getContentPane();
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		contentPane.setLayout(gbl);

		// Body
		JPanel body = new JPanel();
		GridBagConstraints gbcBody = new GridBagConstraints();
		GridBagLayout gblBody = new GridBagLayout();
		body.setLayout(gblBody);

		textfield = new JTextField(initialValue,20);
		LayoutHelper.setGridBagConstraintsAndAdd(body, new JLabel(label), gblBody, gbcBody, new Insets(0, 5, 0, 0), 0, 0, 1, 1, 0, GridBagConstraints.WEST, 0, 0);
		LayoutHelper.setGridBagConstraintsAndAdd(body, textfield, gblBody, gbcBody, new Insets(0, 10, 0, 5), 1, 0, 1, 1, 2, GridBagConstraints.WEST, 1, 0);
		body.setBorder(BorderFactory.createTitledBorder(border));
		
		
		// Buttons
		createOkButton();
		// Both buttons are created here, before the document listener and the enable check below,
		// because those read okButton.
		createCancelButton();
		
		// Put parts together
		LayoutHelper.setGridBagConstraintsAndAdd(contentPane, body, gbl, gbc, new Insets(5, 5, 5, 5),
			0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 1, 1);
		
		
		LayoutHelper.setGridBagConstraintsAndAdd(contentPane,
			ComponentHelper.createButtonGroup(
				new JButton[] { okButton, cancelButton }
			),
			gbl,
			gbc,
			new Insets(5, 5, 5, 5),
			0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHEAST, 0, 0
		);
		
		// Every insert, removal or attribute change in the text re-runs the same check, so OK
		// follows each keystroke.
		textfield.getDocument().addDocumentListener(new DocumentListener() {
			
			public void insertUpdate(DocumentEvent e) {
				check();
			}
			
			public void removeUpdate(DocumentEvent e) {
				check();
			}
			
			public void changedUpdate(DocumentEvent e) {
				check();
			}
			
			private void check() {
				String text = textfield.getText();
				okButton.setEnabled(!Str.isEmpty(text) && !invalidNames.contains(text));
			}
			
		});
		// The listener only reacts to later edits, but the starting text was placed in the field
		// at construction, so it needs this one-off check. Without it OK would stay disabled, as
		// createOkButton left it, even for a valid initial value.
		okButton.setEnabled(!Str.isEmpty(initialValue) && !invalidNames.contains(initialValue));

		installKeyListener(contentPane);

	}

	// create the OK button, with "cmd.ok" as ActionCommand
	protected void createOkButton() {
		okButton = new JButton();
		okButton.setEnabled(false);
		okButton.setText(bundleHelper.getStringFromBundle("ok.label", false));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					dialogDone(event);
				}
			}
		);
		installKeyListener(okButton);
		// As the default button, OK is triggered by Enter, but Swing does not fire a disabled
		// default button, so Enter does nothing while the text is invalid.
		getRootPane().setDefaultButton(okButton);
	}

	// create the Cancel button, with "cmd.cancel" as ActionCommand
	protected void createCancelButton() {
		cancelButton = new JButton();
		cancelButton.setText(bundleHelper.getStringFromBundle("cancel.label", false));
		cancelButton.setActionCommand("cmd.cancel");
		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					dialogDone(event);
				}
			}
		);
		installKeyListener(cancelButton);
	}
	
	
	/**
	 * Overrides Component.getName, so it returns the current text of the field rather than the
	 * component's name.
	 */
	public String getName() {
		return textfield.getText();
	}
	
	public boolean isShared() {
		return shared.isSelected();
	}

}
