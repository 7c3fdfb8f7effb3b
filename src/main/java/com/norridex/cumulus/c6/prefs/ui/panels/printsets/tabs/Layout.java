/*
 * Builds the print-set tab that picks one of two print modes, each radio button followed by an
 * indented panel of that mode's settings. Each control built in this class writes its change
 * straight into the PrintSet or its PrintSetAdvanced as it happens. enableModes enables only the
 * panel matching the stored mode, once at build time and again after each mode switch. The
 * advanced panel adds grid row and column spinners and three sub tabs for fields, thumbnails and
 * PDF options.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced.Fields;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced.PDFOptions;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced.Thumbnails;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Print set tab for what is printed: either the records as a record view set shows them (simple
 * mode), or a grid of records with their thumbnails and fields (advanced mode), whose thumbnails,
 * fields and PDF options are edited in sub tabs.
 */
public class Layout extends JPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(Layout.class.getClassLoader(), "preferences");

	private DefaultView defaultView;
	private PrintSet printSet;
	/**
	 * Kept so enableModes can toggle the whole panel of whichever mode isn't stored.
	 */
	private JPanel simplePanel;
	private JPanel advancedPanel;

	public Layout(DefaultView defaultView, PrintSet printSet)
	{
		// Assigned before initComponents, because the Fields tab built there calls getDefaultView
		// during its own construction.
		this.defaultView = defaultView;
		this.printSet = printSet;
		initComponents();
	}

	public DefaultView getDefaultView()
	{
		return defaultView;
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		// If the stored mode is neither value, both buttons start unselected.
		final JRadioButton simple = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.usesimple.label"), printSet.getPrintMode() == PrintSet.PRINT_MODE_OPTION_SIMPLE);
		JRadioButton advanced = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.label"), printSet.getPrintMode() == PrintSet.PRINT_MODE_OPTION_ADVANCED);
		ButtonGroup group = new ButtonGroup();
		group.add(simple);
		group.add(advanced);
		ItemListener modeListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Only the select half of a switch acts.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// The mode is stored first because enableModes reads it back from the print
					// set.
					printSet.setPrintMode(simple.isSelected() ? PrintSet.PRINT_MODE_OPTION_SIMPLE : PrintSet.PRINT_MODE_OPTION_ADVANCED);
					enableModes();
				}
			}
		};
		simple.addItemListener(modeListener);
		advanced.addItemListener(modeListener);

		// Both panels must exist before enableModes is first called below.
		simplePanel = createSimplePanel();
		advancedPanel = createAdvancedPanel();
		add(simple, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		add(simplePanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 5, 5), 0, 0));
		add(advanced, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		// Only the advanced panel takes vertical weight and fills both ways; the 25-pixel left
		// inset indents each panel under its radio button.
		add(advancedPanel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 25, 5, 5), 0, 0));
		enableModes();
	}

	private void enableModes()
	{
		// Any mode other than simple enables the advanced panel.
		boolean isSimple = printSet.getPrintMode() == PrintSet.PRINT_MODE_OPTION_SIMPLE;
		ComponentHelper.setEnabledRecursive(simplePanel, isSimple);
		ComponentHelper.setEnabledRecursive(advancedPanel, !isSimple);
	}

	private JPanel createSimplePanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		// Same pattern as the print mode: initial state from the stored value, and only select
		// events write back.
		final JRadioButton currentSet = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.usesimple.currentrvs.label"), printSet.getSimpleMode() == PrintSet.SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS);
		JRadioButton specificSet = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.usesimple.specificrvs.label"), printSet.getSimpleMode() == PrintSet.SIMPLE_MODE_RVS_MODE_OPTION_SPECIFIC_RVS);
		ButtonGroup group = new ButtonGroup();
		group.add(currentSet);
		group.add(specificSet);
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					printSet.setSimpleMode(currentSet.isSelected() ? PrintSet.SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS : PrintSet.SIMPLE_MODE_RVS_MODE_OPTION_SPECIFIC_RVS);
			}
		};
		currentSet.addItemListener(listener);
		specificSet.addItemListener(listener);

		List<String> names = defaultView.getPreferences().getRecordViewSetNames();
		// A JComboBox with items starts on the first one; setSelectedItem ignores a stored name
		// that isn't in the list, leaving the first name shown while the print set keeps its own,
		// and a null name clears the selection.
		final JComboBox recordViewSets = new JComboBox(names.toArray());
		recordViewSets.setSelectedItem(printSet.getSimpleModeRecordViewSet());
		// Added after the initial selection, so building the panel writes nothing back.
		recordViewSets.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					printSet.setSimpleModeRecordViewSet((String) e.getItem());
			}
		});
		panel.add(currentSet, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(specificSet, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		panel.add(recordViewSets, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	private JPanel createAdvancedPanel()
	{
		final PrintSetAdvanced printSetAdvanced = printSet.getPrintSetAdvanced();
		JPanel panel = new JPanel(new GridBagLayout());
		// The model range is 1 to 50; a stored count below 1, such as 0, shows as 1 but is only
		// written once the spinner changes.
		final JSpinner rows = new JSpinner(new SpinnerNumberModel(Math.max(1, printSetAdvanced.getGridRows()), 1, 50, 1));
		final JSpinner columns = new JSpinner(new SpinnerNumberModel(Math.max(1, printSetAdvanced.getGridColumns()), 1, 50, 1));
		// Each value change stores at once; the value is an Integer because the model was built
		// from ints.
		rows.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				printSetAdvanced.setGridRows((Integer) rows.getValue());
			}
		});
		columns.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				printSetAdvanced.setGridColumns((Integer) columns.getValue());
			}
		});
		JPanel grid = new JPanel(new GridBagLayout());
		grid.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.rows.label")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		grid.add(rows, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0));
		grid.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.columns.label")), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		grid.add(columns, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		grid.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		// The Fields and Thumbnails sub tabs get this panel, and through it the default view; the
		// PDF options tab gets the server of the preferences' multi-record item collection.
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.tabs.fields.label"), new Fields(this, printSet));
		tabs.addTab(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.tabs.thumbnails.label"), new Thumbnails(this, printSet));
		tabs.addTab(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.tabs.pdf.label"),
			new PDFOptions(defaultView.getPreferences().getMultiRecordItemCollection().getServer(), printSet, new Insets(5, 5, 5, 5), false));
		panel.add(grid, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// The tabs take the remaining space; the grid row keeps its natural size.
		panel.add(tabs, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}
}
