/*
 * Builds a combo box of print set names merged from the shared and user lists, and resolves the
 * chosen name back to a PrintSet. Lookups by name always try the shared list first. The printer
 * and PDF radio buttons are always created but only shown when doPrint is set, so for a preview
 * getPrintTarget stays 0. Callers read getSelection and getPrintTarget once the dialog closes.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.printing;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetsList;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Asks which print set to print or preview with: the shared sets and the user's sets, the default
 * set preselected. When printing it also asks whether to print on a printer or into a PDF file.
 */
public class PrintSetChooser extends AbstractDialog
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrintSetChooser.class.getClassLoader(), "preferences");

	/**
	 * Neither list may be null, because initComponents and findPrintSet read both.
	 */
	private PrintSetsList printSetsList;
	private PrintSetsList printSetsListUser;
	private boolean doPrint;
	private JComboBox printSetBox;
	private JRadioButton toPDF;

	public PrintSetChooser(Frame parent, boolean modal, MultiItemCollection collection, PrintSetsList printSetsList, PrintSetsList printSetsListUser, boolean doPrint, String title)
	{
		super(parent, modal);
		this.printSetsList = printSetsList;
		this.printSetsListUser = printSetsListUser;
		this.doPrint = doPrint;
		setTitle(title);
		initComponents();
		installDefaultClosingActions();
	}

	private void initComponents()
	{
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		// Shared sets win over user sets of the same name, as in the set panels.
		Set<String> names = new TreeSet<String>(Preferences.getCollator());
		// The collator-ordered TreeSet sorts the names and keeps one entry for names the collator
		// counts as equal. For example, a shared set and a user set both called "Standard" give
		// one row.
		names.addAll(printSetsList.getPrintSetNames());
		names.addAll(printSetsListUser.getPrintSetNames());
		printSetBox = new JComboBox(names.toArray());
		// Each default set selects its name, so if several are default the last one in sorted
		// order stays selected. With none, the combo box keeps its first item selected.
		for (String name : names)
		{
			PrintSet printSet = findPrintSet(name);
			if (printSet != null && printSet.isDefault())
				printSetBox.setSelectedItem(name);
		}

		contentPane.add(new JLabel(bundleHelper.getStringFromBundle("print.preview.chooser.printset.label")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		contentPane.add(printSetBox, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		// Printer starts selected, so without doPrint toPDF is never selected.
		JRadioButton toPrinter = new JRadioButton(bundleHelper.getStringFromBundle("print.preview.chooser.target.printer.label"), true);
		toPDF = new JRadioButton(bundleHelper.getStringFromBundle("print.preview.chooser.target.pdf.label"));
		ButtonGroup group = new ButtonGroup();
		group.add(toPrinter);
		group.add(toPDF);
		if (doPrint)
		{
			contentPane.add(toPrinter, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			contentPane.add(toPDF, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		}

		JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.ok.label"));
		// With no names the combo box is empty and getSelection returns null, so OK is disabled.
		okButton.setEnabled(!names.isEmpty());
		JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"));
		// The buttons sit in row 3 across both columns, and rows 1 and 2 stay empty when the radio
		// buttons are not added.
		contentPane.add(ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton }), new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
	}

	private PrintSet findPrintSet(String name)
	{
		PrintSet printSet = printSetsList.getPrintSet(name);
		return printSet != null ? printSet : printSetsListUser.getPrintSet(name);
	}

	/**
	 * The chosen print set; null when there is none.
	 */
	public PrintSet getSelection()
	{
		// getSelectedItem gives null when the combo box is empty.
		Object name = printSetBox.getSelectedItem();
		return name != null ? findPrintSet((String) name) : null;
	}

	/**
	 * 0: print on a printer, 1: write a PDF file.
	 */
	public int getPrintTarget()
	{
		return toPDF.isSelected() ? 1 : 0;
	}
}
