/*
 * Opens a dialog around a PDFOptions panel for one print set. The constructor saves the set's
 * state with pushPack before the panel is built. processOk discards that saved state with
 * forgetPush and keeps the edits, and processCancel restores it with popPack.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.printing;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced.PDFOptions;
import com.norridex.cumulus.prefs.PrintSet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Lets the user change the PDF options of a print set just before printing into a PDF file.
 * Cancel takes the changes back.
 */
public class PDFConfigurationDialog extends AbstractDialog
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PDFConfigurationDialog.class.getClassLoader(), "preferences");

	private PrintSet printSet;

	public PDFConfigurationDialog(Frame parent, boolean modal, PrintSet printSet, Server server)
	{
		super(parent, modal);
		this.printSet = printSet;
		// The title is the PDF border label, then " - ", then the print set's name.
		setTitle(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.border.label") + " - " + printSet.getName());
		// The options panel writes into the print set at once.
		printSet.pushPack();
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new PDFOptions(server, printSet, new Insets(5, 5, 5, 5), true), BorderLayout.CENTER);
		// OK and Cancel are built from the dialog's Enter and Escape actions, so the keys and the
		// buttons behave the same.
		JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.ok.label"));
		JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"));
		contentPane.add(ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton }), BorderLayout.SOUTH);
		installDefaultClosingActions();
	}

	@Override
	protected boolean processOk()
	{
		printSet.forgetPush();
		return true;
	}

	@Override
	protected boolean processCancel()
	{
		// Returns the print set to its state from before the options panel could change it.
		printSet.popPack();
		return true;
	}
}
