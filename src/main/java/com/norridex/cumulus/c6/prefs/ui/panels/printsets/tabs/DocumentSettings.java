/*
 * Shows six page lengths plus orientation and display unit, and writes every edit straight back
 * into the PrintSet. Lengths pass through convertToDisplay when shown and convertToStore when
 * typed, both using the default locale and a factor of 25.4 mm per inch or 10 mm per centimetre.
 * showLengths and store share the showing flag, which keeps programmatic refills from being
 * written back. A unit change stores the unit first, then refills the fields in it, then calls
 * fireSizeChanged on the default view.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.NumberDocument;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.utils.Str;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Print set tab for the page: size, margins, orientation and the unit lengths are shown in.
 * Lengths are stored in millimetres and shown in centimetres or inches.
 */
public class DocumentSettings extends JPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DocumentSettings.class.getClassLoader(), "preferences");

	private DefaultView defaultView;
	private PrintSet printSet;
	/**
	 * Index order is width, height, top, left, bottom, right, matching both the labels array and
	 * the switch in store.
	 */
	private JTextField[] lengthFields = new JTextField[6];

	public DocumentSettings(DefaultView defaultView, PrintSet printSet)
	{
		this.defaultView = defaultView;
		this.printSet = printSet;
		initComponents();
	}

	/**
	 * The length in the given display unit, with at most two decimals.
	 */
	public static String convertToDisplay(double millimetres, int displayUnit)
	{
		// Default-locale format without grouping, so 1234.5 shows as "1234.5" rather than
		// "1,234.5", and the text still passes NumberDocument. Example: 210 mm is "21" in
		// centimetres, and 210 / 25.4 = 8.2677 gives "8.27" in inches.
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
		format.setGroupingUsed(false);
		return format.format(millimetres / unitInMillimetres(displayUnit));
	}

	/**
	 * The length in millimetres of a text in the given display unit.
	 */
	public static double convertToStore(String text, int displayUnit) throws ParseException
	{
		// NumberFormat.parse reads the longest leading number and ignores the rest, so with a
		// point as separator "1.2.3" reads as 1.2; text with no leading number throws
		// ParseException. Example: "8.27" in inches gives 8.27 * 25.4 = 210.058 mm.
		return NumberFormat.getNumberInstance().parse(text).doubleValue() * unitInMillimetres(displayUnit);
	}

	private static double unitInMillimetres(int displayUnit)
	{
		// Any unit other than inch counts as centimetres.
		return displayUnit == PrintSet.UNIT_DISPLAY_OPTION_INCH ? 25.4 : 10.0;
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		String[] labels = { "width", "height", "margin.top", "margin.left", "margin.bottom", "margin.right" };
		JPanel lengths = new JPanel(new GridBagLayout());
		for (int i = 0; i < labels.length; i++)
		{
			// Each listener needs its own fixed index; the loop variable itself can't be captured
			// by the anonymous class.
			final int index = i;
			lengthFields[i] = new JTextField(8);
			lengthFields[i].setDocument(new NumberDocument(true));
			lengths.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.document." + labels[i] + ".label")), new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
			lengths.add(lengthFields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 0, 0), 0, 0));
			// All three document events store, so typing, deleting and a setText (which removes,
			// then inserts) each pass through store.
			lengthFields[i].getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e)
				{
					store(index);
				}

				public void removeUpdate(DocumentEvent e)
				{
					store(index);
				}

				public void changedUpdate(DocumentEvent e)
				{
					store(index);
				}
			});
		}
		// Runs once the loop has made all six fields, since showLengths fills every one of them.
		showLengths();
		lengths.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.printsets.document.page.border.label")));

		JPanel options = new JPanel(new GridBagLayout());
		final JRadioButton portrait = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.document.portrait.label"), printSet.getPageOrientation() == PrintSet.PAGE_ORIENTATION_OPTION_PORTRAIT);
		JRadioButton landscape = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.document.landscape.label"), printSet.getPageOrientation() == PrintSet.PAGE_ORIENTATION_OPTION_LANDSCAPE);
		group(portrait, landscape);
		ItemListener orientationListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// A switch fires a deselect event on one button and a select event on the other;
				// only the select acts.
				if (e.getStateChange() == ItemEvent.SELECTED)
					printSet.setPageOrientation(portrait.isSelected() ? PrintSet.PAGE_ORIENTATION_OPTION_PORTRAIT : PrintSet.PAGE_ORIENTATION_OPTION_LANDSCAPE);
			}
		};
		portrait.addItemListener(orientationListener);
		landscape.addItemListener(orientationListener);

		final JRadioButton cm = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.document.unit.cm.label"), printSet.getDisplayUnit() == PrintSet.UNIT_DISPLAY_OPTION_CM);
		JRadioButton inch = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.document.unit.inch.label"), printSet.getDisplayUnit() == PrintSet.UNIT_DISPLAY_OPTION_INCH);
		group(cm, inch);
		ItemListener unitListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// The unit is stored before showLengths, which reads it back to format the
					// fields.
					printSet.setDisplayUnit(cm.isSelected() ? PrintSet.UNIT_DISPLAY_OPTION_CM : PrintSet.UNIT_DISPLAY_OPTION_INCH);
					showLengths();
					defaultView.fireSizeChanged();
				}
			}
		};
		cm.addItemListener(unitListener);
		inch.addItemListener(unitListener);

		options.add(portrait, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		options.add(landscape, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		options.add(cm, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		options.add(inch, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		options.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.printsets.document.options.border.label")));

		add(lengths, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		add(options, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Makes the two buttons mutually exclusive; the group isn't kept in a field.
	 */
	private static void group(JRadioButton a, JRadioButton b)
	{
		ButtonGroup group = new ButtonGroup();
		group.add(a);
		group.add(b);
	}

	/**
	 * True only while showLengths fills the fields. Without it the refill would store
	 * display-rounded values: 210.06 mm shown in inches as "8.27" would come back as 210.058 mm.
	 */
	private boolean showing = false;

	/**
	 * Fills the fields in the current display unit without storing them again.
	 */
	private void showLengths()
	{
		int unit = printSet.getDisplayUnit();
		double[] values = { printSet.getPageWidth(), printSet.getPageHeight(), printSet.getPageMarginTop(), printSet.getPageMarginLeft(), printSet.getPageMarginBottom(), printSet.getPageMarginRight() };
		showing = true;
		for (int i = 0; i < values.length; i++)
			lengthFields[i].setText(convertToDisplay(values[i], unit));
		showing = false;
	}

	/**
	 * Empty or unreadable text keeps the stored value.
	 */
	private void store(int index)
	{
		String text = lengthFields[index].getText();
		// Empty text occurs on every setText, between its remove and insert, and when the user
		// clears a field; either way the stored value stays.
		if (showing || Str.isEmpty(text))
			return;
		try
		{
			// Parsed in the unit stored now, so "21" in centimetres stores 210 mm.
			double value = convertToStore(text, printSet.getDisplayUnit());
			switch (index)
			{
				case 0:
					printSet.setPageWidth(value);
					break;
				case 1:
					printSet.setPageHeight(value);
					break;
				case 2:
					printSet.setPageMarginTop(value);
					break;
				case 3:
					printSet.setPageMarginLeft(value);
					break;
				case 4:
					printSet.setPageMarginBottom(value);
					break;
				// Index 5, the right margin, falls to the default branch.
				default:
					printSet.setPageMarginRight(value);
					break;
			}
		}
		catch (ParseException e)
		{
			// ignore
		}
	}
}
