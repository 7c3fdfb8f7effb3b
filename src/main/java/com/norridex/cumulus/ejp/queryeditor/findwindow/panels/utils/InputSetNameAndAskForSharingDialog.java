/*
 * Dialog that asks for a name and whether the named item is shared. The constructor stores every
 * label and setting, then builds the components. A document listener rechecks the name on each
 * edit: OK is enabled only when the text is non-empty and not in invalidNames, and otherwise a
 * help label explains why. The result is read through getName and isShared.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.utils.Str;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog asking for a name and whether the named item is shared.
 */
public class InputSetNameAndAskForSharingDialog extends AbstractDialog
{
	protected JButton okButton;
	protected JButton cancelButton;
	private JTextField textfield;
	private JCheckBox shared;
	/**
	 * When false, the checkbox still shows initialShared but cannot be toggled.
	 */
	private boolean enableSharing;
	private String initialValue;
	private boolean initialShared;
	/**
	 * Names that must be rejected; the field text is checked against it as typed, without
	 * trimming.
	 */
	private Collection invalidNames;
	private String shareLabel;
	private String borderLabel;
	private String nameLabel;
	private String emptyNameHelpText;
	private String invalidNameHelpText;
	/**
	 * One label whose text switches between the empty-name and invalid-name messages; it is shown
	 * only while the name is rejected.
	 */
	private JLabel invalidNameLabel = null;

	/**
	 * @param parent
	 * @param enableSharing
	 * @param initialValue
	 * @param isInitialShared
	 * @param invalidNames
	 * @param titleLabel
	 * @param borderLabel
	 * @param nameLabel
	 * @param shareLabel
	 * @param emptyNameHelpText
	 * @param invalidNameHelpText
	 */
	public InputSetNameAndAskForSharingDialog(Dialog parent, boolean enableSharing, String initialValue, boolean isInitialShared,
													Collection invalidNames, String titleLabel, String borderLabel, String nameLabel,
													String shareLabel, String emptyNameHelpText, String invalidNameHelpText)
	{
		super(parent, true);

		// All fields are assigned before initComponents, which reads them to build the components.
		this.enableSharing = enableSharing;
		this.initialValue = initialValue;
		this.initialShared = isInitialShared;
		this.invalidNames = invalidNames;
		this.borderLabel = borderLabel;
		this.nameLabel = nameLabel;
		this.shareLabel = shareLabel;
		this.emptyNameHelpText = emptyNameHelpText;
		this.invalidNameHelpText = invalidNameHelpText;

		setTitle(titleLabel);
		initComponents();
		installDefaultClosingActions();
	}

	protected void initComponents()
	{
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		JPanel body = new JPanel(new GridBagLayout());

		// Preferred width of 20 columns, prefilled with initialValue.
		textfield = new JTextField(initialValue, 20);

		body.add(new JLabel(nameLabel), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		body.add(textfield, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 5), 0, 0));

		shared = new JCheckBox(shareLabel, initialShared);
		shared.setEnabled(enableSharing);

		// The checkbox spans both grid columns, below the label and the text field.
		body.add(shared, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));

		body.setBorder(BorderFactory.createTitledBorder(borderLabel));

		invalidNameLabel = new JLabel(invalidNameHelpText);

		// Grid rows decide placement, not the order of adding: body in row 0, help label in row 1,
		// buttons in row 2.
		contentPane.add(invalidNameLabel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 5), 0, 0));
		contentPane.add(body, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// okButton must exist before the listener and the first checkNameValidity, because both
		// enable or disable it.
		okButton = new JButton(EXECUTE_ENTER_ACTION);
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);

		contentPane.add(ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton}), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// Inserts, removals and attribute changes all revalidate, so the OK state always matches
		// the current text.
		textfield.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				checkNameValidity();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				checkNameValidity();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				checkNameValidity();
			}
		});

		// The first check runs before any edit. For example, an empty initialValue starts with OK
		// disabled and the empty-name help visible.
		checkNameValidity();
	}

	private void checkNameValidity()
	{
		boolean isValidName;
		String text = textfield.getText();
		boolean isEmptyString = Str.isEmpty(text);
		// Example: the text "Q1" with "Q1" in invalidNames is not empty but is rejected, so OK is
		// disabled and the invalid-name help is shown.
		isValidName = !isEmptyString && !invalidNames.contains(text);
		okButton.setEnabled(isValidName);
		// The help text is set even for a valid name, but the label is then hidden.
		invalidNameLabel.setText(isEmptyString ? emptyNameHelpText : invalidNameHelpText);
		invalidNameLabel.setVisible(!isValidName);
	}

	/**
	 * Overrides the component getName inherited through the dialog, so it returns the current
	 * field text rather than a component name.
	 */
	@Override
	public String getName()
	{
		return textfield.getText();
	}

	/**
	 * Reflects the checkbox even when it is disabled, which is then always initialShared.
	 */
	public boolean isShared()
	{
		return shared.isSelected();
	}
}
