/*
 * Builds a modal preview dialog for a print set, applied to the items of a multi-item pane or only
 * to its selected items. The preview view fills the center, and one button at the bottom runs the
 * dialog's inherited enter action. The title joins a bundle label and the print set's name.
 */
package com.norridex.cumulus.c6.prefs.ui;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced.PreviewView;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.ui.MultiItemPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Shows the pages the print set makes of the pane's records (or of its selection).
 */
public class PrintPreviewDialog extends AbstractDialog
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrintPreviewDialog.class.getClassLoader(), "preferences");

	public PrintPreviewDialog(MultiItemPane multiItemPane, boolean selectionOnly, PrintSet printSet)
	{
		super((Frame) null, true);
		setTitle(bundleHelper.getStringFromBundle("print.preview.chooser.preview.label") + " - " + printSet.getName());
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new PreviewView(this, printSet, multiItemPane, selectionOnly, new Insets(5, 5, 5, 5)), BorderLayout.CENTER);
		// The button is built from the inherited enter action and then given the bundle's OK
		// label, so setText has to come after the constructor to replace the action's own name.
		JButton closeButton = new JButton(EXECUTE_ENTER_ACTION);
		closeButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.ok.label"));
		contentPane.add(ComponentHelper.createButtonGroup(new JButton[] { closeButton }), BorderLayout.SOUTH);
		installDefaultClosingActions();
	}
}
