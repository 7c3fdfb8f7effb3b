/*
 * Modal dialog that edits a single RenamerSetEntry. It builds one of seven editing panes from the
 * entry's integer type and writes the user's input back as a new value object when OK is
 * processed. The constructor stores the entry and asset name, then initComponents switches on the
 * type and calls one pane builder. Each builder lays its widgets into a GridBagLayout content
 * pane, preloads them from the entry's existing value when one is set, and ends with the OK/Cancel
 * row. The same type switch in processOk reads those widgets back, so each branch there may only
 * touch fields its matching builder created.
 */
package com.norridex.cumulus.ejp.renamer;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.common.utils.ui.swing.widgets.datechooser.DateChooser;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.prefs.RenamerSetEntry;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * TODO
 * 1) Make some magic numbers constants
 * 2) Is pack before or after setResizable handled right
 * 3) Override JTextFields to accept explicitly only what is wanted 
 * 
 */
public class RenamePropertiesDialog extends AbstractDialog {
	/**
	 * Shared bundle, obtained for this class's loader, used to look up every visible label, title
	 * and button text by key.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(RenamePropertiesDialog.class.getClassLoader());

	// Commands for the radio buttons
	private static final String CMD_KEEP_EXTENSION = "CMD_Extension_OLD";
	/**
	 * Action commands compared by handleRadioButtons; the keep/new extension pair toggles the
	 * extension text field.
	 */
	private static final String CMD_NEW_EXTENSION = "CMD_Extension_NEW";
	/**
	 * CMD_CUSTOM_DATE enables the "..." date chooser button, while CMD_OTHER_DATE, shared by the
	 * today, creation and modification buttons, disables it.
	 */
	private static final String CMD_CUSTOM_DATE = "CMD_Date_OWN";
	private static final String CMD_OTHER_DATE = "CMD_Date_OTHER";  // command for all date buttons except the one labelled "custom"
	/**
	 * Only the leading-zero checkbox carries this command; its own listener checks for it before
	 * toggling the zero count field.
	 */
	private static final String CMD_COUNTER = "CMD_Counter";

	/**
	 * Cached content pane set to GridBagLayout; every pane builder adds its components here with
	 * explicit grid cells.
	 */
	private Container contentPane;

	// Components for the panel to edit a text
	private JTextField textFieldText;

	// Components for the panel to edit a seperator
	private JComboBox textFieldSeparator;

	// Components for the panel to edit the extension
	private JRadioButton radioButtonKeepExtension;
	private JRadioButton radioButtonNewExtension;
	/**
	 * Enabled only while the new-extension button is selected; its text becomes the stored
	 * extension in processOk.
	 */
	private JTextField textFieldExtension;

	// Components for the panel to edit a date
	private JRadioButton radioButtonDate1; // TODO Write descriptive strings belonging to the standard date formats into the properties + editing the layout (this may result in redesigning the entire dialog)
	/**
	 * The four format buttons are shared by the date pane and the field value pane. They are
	 * assigned in createPreDefinedDateFormatsPanel, so they exist only after that call, and
	 * processOk maps each to a SimpleDateFormat pattern.
	 */
	private JRadioButton radioButtonDate2;
	private JRadioButton radioButtonDate3;
	private JRadioButton radioButtonDate4;
	/**
	 * Date source buttons; processOk stores today as 0, modification date as 1, creation date as 2
	 * and custom date as 3, and createDatePanel reads the same codes back.
	 */
	private JRadioButton radioButtonDateToday;
	private JRadioButton radioButtonDateRecCreateDate;
	private JRadioButton radioButtonDateRecModDate;
	private JRadioButton radioButtonDateCustomDate;
	/**
	 * Never enabled for typing; it only shows the custom date formatted with the selected pattern,
	 * and processOk requires it to be non-empty when the custom source is selected.
	 */
	private JTextField textFieldDate;
	private JButton buttonDate;
	/**
	 * Holds the custom date, taken from the stored value or from the date chooser; it is written
	 * to the entry only when the custom source is selected.
	 */
	private Date selectedDate;
	
	// Components for the panel to edit the counter
	private JComboBox comboBoxCounterStart;
	/**
	 * Editable combo boxes whose editor is a digits-only field; processOk parses their text as the
	 * counter start and interval.
	 */
	private JComboBox comboBoxCounterInterval;
	private JTextField textFieldCounterNumber;  // TODO Check the use of NumberOnlyTextField as an override of JTextField 
	/**
	 * Number of zeros used for padding; enabled only while the leading-zero checkbox is ticked,
	 * and read by processOk only in that case.
	 */
	private JCheckBox checkBoxCounterLeadingZero;

	// Components for the panel to edit the filename
	private JTextField textFieldFileNameStart; // TODO Use a spinner model here (check values?)
	/**
	 * Start and length of the part of the original name to take; both must be non-empty for
	 * processOk to accept the pane.
	 */
	private JTextField textFieldFileNameLength;
	/**
	 * Replacement pair used by both the filename pane and the field value pane, each of which
	 * creates its own instances.
	 */
	private JTextField textFieldFileReplaceSource;
	private JTextField textFieldFileReplaceTarget;

	// Components for the panel to choose a field value
	private JComboBox fieldChooser;

	/**
	 * Asset file name, used to show the current extension and to derive the base name in the
	 * filename pane.
	 */
	private final String assetName;

	// The object to edit
	private final RenamerSetEntry listEntry;

	/**
	 * Evaluated once when the class loads, from the default locale at that moment. It selects
	 * which name of a field definition is used for sorting the field list and for the cell
	 * renderer.
	 */
	private static final int             CUMULUS_LANGUAGE_ID     = LanguageManager.getCumulusLanguageId (Locale.getDefault ());

	/**
	 * Builds the whole dialog as a modal child of the rename dialog. The entry may carry a null
	 * value, in which case every pane keeps its built-in defaults.
	 */
	public RenamePropertiesDialog (RenameDialog parent, RenamerSetEntry entry, String sAssetName) {
		super (parent, true);

		listEntry = entry;
		
		// The title is the bundle title, a space, then the entry's display text.
		setTitle (bundleHelper.getStringFromBundle ("renamePreferences.dialog.titel", true) + ' ' + listEntry.getDisplayText ());

		assetName = sAssetName;
		// Must run before pack, since pack sizes the window from the components initComponents
		// adds; assetName is set first because the extension and filename panes read it.
		initComponents ();

		pack ();
		keepMinimumSize ();
		ComponentHelper.centerWindow (this);   // TODO Check parent handling
		setResizable (false);
		installDefaultClosingActions ();
	}

	/**
	 * Builds exactly one pane from the entry type. An unknown type adds no components at all, so
	 * the dialog packs empty and processOk leaves the entry unchanged while returning true.
	 */
	protected void initComponents () {

		contentPane = getContentPane ();
		contentPane.setLayout (new GridBagLayout ());
		
		// the entry type selects which editing pane is built
		switch (listEntry.getType ()) {
			// Type numbers map to panes here and to the matching branches of processOk; changing
			// the mapping in one place requires the same change in the other.
			case 0: {
				CreateTextPane ();
				break;
			}
			case 1: {
				createDatePane();
				break;
			}
			case 2: {
				createCounterPane();
				break;
			}
			case 3: {
				createFilenamePane();
				break;
			}
			case 4: {
				createSeparatorPane();
				break;
			}
			case 5: {
				CreateExtensionPane ();
				break;
			}
			case 6: {
				createFieldValuePane();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Type 0 pane: a label and a 30-column text field in row 0, and the buttons spanning two
	 * columns in row 1. An existing value must be a StaticTextValue, since it is cast without a
	 * check.
	 */
	private void CreateTextPane () {
		JLabel labelText = new JLabel (bundleHelper.getStringFromBundle ("label.text", true));
		contentPane.add (labelText, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));

		textFieldText = new JTextField (30);  // TODO Use one of the constants
		if (listEntry.getValue () != null) {
			textFieldText.setText (((RenamerSetEntry.StaticTextValue) listEntry.getValue ()).getStaticText ());
		}
		contentPane.add (textFieldText, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));

		createOKCancelButtons (0, 1, 2, 1);
	}

	/**
	 * Type 4 pane reuses StaticTextValue to hold the separator; the combo box is not editable, so
	 * only the six listed strings can be chosen.
	 */
	private void createSeparatorPane () {
		JLabel labelText = new JLabel (bundleHelper.getStringFromBundle ("label.seperator", true)); // TODO Wording!
		contentPane.add (labelText, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));

		String[] values = new String[]{"_", "-", " ", ".", "*", "#"};  // TODO Make this definition language sensitive
		textFieldSeparator = new JComboBox (values);  // TODO Use one of the constants...
		if (listEntry.getValue () != null) {
			String sel = ((RenamerSetEntry.StaticTextValue) listEntry.getValue ()).getStaticText ();
			// A stored separator outside the list, for example "+", gives index -1, and the first
			// entry "_" stays selected.
			int idx = Arrays.asList (values).indexOf (sel);
			if (idx != -1) {
				textFieldSeparator.setSelectedIndex (idx);
			}
		}
		contentPane.add (textFieldSeparator, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));

		createOKCancelButtons (0, 1, 2, 1);
	}
	
	/**
	 * Type 5 pane: two grouped radio buttons, the keep button labelled with the asset's current
	 * extension in quotes, and a four-column text field next to the new button.
	 */
	private void CreateExtensionPane () {
		// Radio button for keeping the existing extension
		radioButtonKeepExtension = new JRadioButton (bundleHelper.getStringFromBundle ("label.useCurrentExtension", true) + " '" + RenamerSetEntry.ExtensionValue.getExtension (assetName) + '\'');
		radioButtonKeepExtension.setActionCommand (CMD_KEEP_EXTENSION);
		// Both extension buttons route through handleRadioButtons, which enables the text field
		// only for the new-extension choice.
		radioButtonKeepExtension.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				handleRadioButtons (event);
			}
		});

		// Radio button for entering a new extension
		radioButtonNewExtension = new JRadioButton (bundleHelper.getStringFromBundle ("label.newExtension", true) + "  ."); // TODO Nicer tabulators
		radioButtonNewExtension.setActionCommand (CMD_NEW_EXTENSION);
		radioButtonNewExtension.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				handleRadioButtons (event);
			}
		});

		// Text field for entering a new extension
		textFieldExtension = new JTextField (4);  // TODO Use one of the constants...	
		// When the asset has no extension, the keep button is disabled and the new-extension path
		// is forced, so the user must type one.
		if (RenamerSetEntry.ExtensionValue.getExtension (assetName).length () != 0) {
			radioButtonKeepExtension.setSelected (true);
			radioButtonNewExtension.setSelected (false);
			textFieldExtension.setEnabled (false);
		} else {
			radioButtonKeepExtension.setEnabled (false);
			radioButtonKeepExtension.setSelected (false);
			radioButtonNewExtension.setSelected (true);
			textFieldExtension.setEnabled (true);
		}

		JPanel extensionPanel = new JPanel ();
		extensionPanel.setLayout (new BoxLayout (extensionPanel, BoxLayout.X_AXIS));
		extensionPanel.add (radioButtonNewExtension);
		extensionPanel.add (Box.createRigidArea (new Dimension (0, 5)));    // TODO Getting constants right
		extensionPanel.add (textFieldExtension);
		contentPane.add (radioButtonKeepExtension, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));
		contentPane.add (extensionPanel, new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5), 0, 0));

		// Add radio keep / new extension to button group
		ButtonGroup group = new ButtonGroup ();
		// The group keeps the two choices exclusive, so processOk sees exactly one of them
		// selected.
		group.add (radioButtonKeepExtension);
		group.add (radioButtonNewExtension);

		// A stored value then overrides that default choice, and its extension text is placed in
		// the field either way, even when the field stays disabled.
		if (listEntry.getValue () != null) {
			RenamerSetEntry.ExtensionValue fieldValue = (RenamerSetEntry.ExtensionValue) listEntry.getValue ();
			boolean useExtension = fieldValue.isUseExistingExtension ();
			String extension = fieldValue.getExtension ();
			if (useExtension) {
				radioButtonKeepExtension.setSelected (true);
			} else {
				radioButtonNewExtension.setSelected (true);
				textFieldExtension.setEnabled (true);
			}
			textFieldExtension.setText (extension);
		}

		// OK / Cancel buttons
		createOKCancelButtons (0, 3, 1, 1);
	}

	/**
	 * Type 6 pane: lists the eligible fields of every catalog in the current collection window,
	 * then offers the date formats and a replace pair, placed in rows 0 to 4 with the buttons in
	 * row 4.
	 */
	private void createFieldValuePane () {
		CollectionWindow collectionWindow = Application.getInstance ().getCurrentCollectionWindow ();    // TODO Write this more handy!!
		MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane ().getMultiItemCollection ();

		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs ();
		// The comparator orders fields by lowercase name, so the set both sorts case-insensitively
		// and drops any later field whose name matches one already present. For example, "Title"
		// from one catalog and "title" from another collapse into whichever was added first.
		Set<FieldDefinition> guid2field = new TreeSet<FieldDefinition> (new Comparator<FieldDefinition> () {
			public int compare (FieldDefinition o1, FieldDefinition o2) {
				return o1.getName (CUMULUS_LANGUAGE_ID).toLowerCase ().compareTo(o2.getName(CUMULUS_LANGUAGE_ID).toLowerCase());
			}
		});

		for (Integer catalogID : catalogIDs) {
			try {
				// If the layout lookup for a catalog throws, the stack trace is printed and that
				// catalog contributes no fields, while the remaining catalogs are still read.
				Layout layout = multiItemCollection.getItemCollection (catalogID).getCatalog ().getLayout ("AssetRecords");
				Set<GUID> fieldUIDs = layout.getFieldUIDs ();
				for (GUID fieldUID : fieldUIDs) {
					FieldDefinition fieldDefinition = layout.getFieldDefinition (fieldUID);
					// only fields of these types can be used as a name part
					switch (fieldDefinition.getFieldType ()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 9: guid2field.add (fieldDefinition);
					}
				}
			} catch (CumulusException e) {
				e.printStackTrace ();
			}
		}

		// The combo box shows the fields in the set's sorted order. The renderer set below
		// displays each definition by name rather than by its string form.
		List<FieldDefinition> listOfFields = new ArrayList<FieldDefinition> (guid2field);
		fieldChooser = new JComboBox (listOfFields.toArray ());
		fieldChooser.setRenderer (new MyCellRenderer ());
		if (listEntry.getValue () != null) {
			RenamerSetEntry.FieldValue fieldValue = (RenamerSetEntry.FieldValue) listEntry.getValue ();
			FieldDefinition definition = fieldValue.getFieldDefinition ();
			if (definition != null) {
				// Preselection uses List.indexOf, which compares with equals rather than the name
				// comparator; a stored definition equal to no listed one leaves the first item
				// selected.
				int idx = listOfFields.indexOf (definition);
				if (idx != -1) {
					fieldChooser.setSelectedIndex (idx);
				}
			}
		}
		// Wraps the chooser so it can span two grid columns and stretch horizontally.
		JPanel fieldValuePanel = new JPanel ();
		fieldValuePanel.setLayout (new BoxLayout (fieldValuePanel, BoxLayout.X_AXIS));
		fieldValuePanel.add (fieldChooser);

		// Creates the four format buttons; this must happen before the stored-format lookup below
		// selects one of them.
		JPanel panel = createPreDefinedDateFormatsPanel ();

		if (listEntry.getValue () != null) {
			RenamerSetEntry.FieldValue fieldValue = (RenamerSetEntry.FieldValue) listEntry.getValue ();
			String format = fieldValue.getFormat ();
			// Unknown or null format strings leave the default first button selected.
			if ("yyyy-MM-dd".equals (format)) {
				radioButtonDate1.setSelected (true);
			} else if ("yyyy.MM.dd".equals (format)) {
				radioButtonDate2.setSelected (true);
			} else if ("dd-MM-yyyy".equals (format)) {
				radioButtonDate3.setSelected (true);
			} else if ("dd.MM.yyyy".equals (format)) {
				radioButtonDate4.setSelected (true);
			}
		}


		// Registered after the preselection above, so setting the index did not fire it; the
		// enabled state is therefore also computed once near the end of this method.
		fieldChooser.addItemListener (new ItemListener () {
			public void itemStateChanged (ItemEvent e) {
				// Highlight the radio buttons for the date format depending on the field to be selected
				FieldDefinition fieldDefinition = (FieldDefinition) fieldChooser.getSelectedItem ();
				int fieldType = fieldDefinition.getFieldType ();
				int valueInterpretation = fieldDefinition.getValueInterpretation ();
				// The format buttons are usable only for field type 4, or type 2 with value
				// interpretation 5; processOk applies the same test before storing a format.
				boolean enabled = (fieldType == 4)
						|| (fieldType == 2 && valueInterpretation == 5);
				radioButtonDate1.setEnabled (enabled);
				radioButtonDate2.setEnabled (enabled);
				radioButtonDate3.setEnabled (enabled);
				radioButtonDate4.setEnabled (enabled);
			}
		});

		// Rows 0 and 1 span both columns with weight 1.0, so they take up any extra width.
		contentPane.add (fieldValuePanel, new GridBagConstraints (0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
		contentPane.add (panel, new GridBagConstraints (0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));

		contentPane.add (new JLabel (bundleHelper.getStringFromBundle("replace.source",true)), new GridBagConstraints (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));
		contentPane.add (new JLabel (bundleHelper.getStringFromBundle("replace.target",true)), new GridBagConstraints (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));

		textFieldFileReplaceSource = new JTextField ();
		contentPane.add (textFieldFileReplaceSource, new GridBagConstraints (1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
		textFieldFileReplaceTarget = new JTextField ();
		contentPane.add (textFieldFileReplaceTarget, new GridBagConstraints (1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));

		createOKCancelButtons (0, 4, 2, 1);

		// Skipped for an empty field list, because getSelectedItem would then return null; the
		// replace texts are preloaded only inside this branch as well.
		if (!guid2field.isEmpty ()) {
			FieldDefinition fieldDefinition = (FieldDefinition) fieldChooser.getSelectedItem ();
			int fieldType = fieldDefinition.getFieldType ();
			int valueInterpretation = fieldDefinition.getValueInterpretation ();
			boolean enabled = (fieldType == 4)
					|| (fieldType == 2 && valueInterpretation == 5);
			radioButtonDate1.setEnabled (enabled);
			radioButtonDate2.setEnabled (enabled);
			radioButtonDate3.setEnabled (enabled);
			radioButtonDate4.setEnabled (enabled);

			if (listEntry.getValue () != null) {
				RenamerSetEntry.FieldValue fieldValue = (RenamerSetEntry.FieldValue) listEntry.getValue ();
				textFieldFileReplaceSource.setText (fieldValue.getReplacementSource ());
				textFieldFileReplaceTarget.setText (fieldValue.getReplacementTarget ());
			}
		}
	}

	/**
	 * Type 1 pane: createDatePanel places the format panel at row 0 itself, this method places the
	 * source panel it returns at row 1, and the buttons go to row 2.
	 */
	private void createDatePane () {
		JPanel panel = createDatePanel ();
		contentPane.add (panel, new GridBagConstraints (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));   // TODO Nicer sizing

		createOKCancelButtons (0, 2, 1, 1);
	}

	/**
	 * Builds the format group, preselects a format from the stored value, then builds and returns
	 * the date source group with the custom date field and chooser button.
	 */
	private JPanel createDatePanel () {
		// create a panel for handling the date
		JPanel panel = createPreDefinedDateFormatsPanel ();
		contentPane.add (panel, new GridBagConstraints (0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));

		// select radiobuttons
		if (listEntry.getValue () != null) {
			RenamerSetEntry.DateValue fieldValue = (RenamerSetEntry.DateValue) listEntry.getValue ();
			String format = fieldValue.getFormat ();
			if ("yyyy-MM-dd".equals (format)) {
				radioButtonDate1.setSelected (true);
			} else if ("yyyy.MM.dd".equals (format)) {
				radioButtonDate2.setSelected (true);
			} else if ("dd-MM-yyyy".equals (format)) {
				radioButtonDate3.setSelected (true);
			} else if ("dd.MM.yyyy".equals (format)) {
				radioButtonDate4.setSelected (true);
			}
		}

		// The local variable now refers to a fresh panel; the format panel was already added to
		// the content pane above.
		panel = new JPanel ();
		panel.setLayout (new BorderLayout ());
		panel.setBorder (BorderFactory.createTitledBorder (bundleHelper.getStringFromBundle ("label.date", false)));

		// radio buttons for selecting date source
		// date is today -->
		radioButtonDateToday = new JRadioButton (bundleHelper.getStringFromBundle ("label.today", true));
		// Today is the default source; a stored radio code read below replaces it.
		radioButtonDateToday.setSelected (true);
		radioButtonDateToday.setActionCommand (CMD_OTHER_DATE);
		radioButtonDateToday.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				handleRadioButtons (event);
			}
		});

		// date is record creation date -->
		radioButtonDateRecCreateDate = new JRadioButton (bundleHelper.getStringFromBundle ("label.recordCreationDate", true));
		radioButtonDateRecCreateDate.setAlignmentX (Component.LEFT_ALIGNMENT);
		radioButtonDateRecCreateDate.setActionCommand (CMD_OTHER_DATE);
		radioButtonDateRecCreateDate.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				handleRadioButtons (event);
			}
		});

		// date is record modification date -->
		radioButtonDateRecModDate = new JRadioButton (bundleHelper.getStringFromBundle ("label.recordModificationDate", true));
		radioButtonDateRecModDate.setAlignmentX (Component.LEFT_ALIGNMENT);
		radioButtonDateRecModDate.setActionCommand (CMD_OTHER_DATE);
		radioButtonDateRecModDate.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				handleRadioButtons (event);
			}
		});

		// date is custom value -->
		radioButtonDateCustomDate = new JRadioButton (bundleHelper.getStringFromBundle ("label.customDate", true));
		radioButtonDateCustomDate.setAlignmentX (Component.LEFT_ALIGNMENT);
		radioButtonDateCustomDate.setActionCommand (CMD_CUSTOM_DATE);
		radioButtonDateCustomDate.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				handleRadioButtons (event);
			}
		});

		// Vertical box stacking the four source buttons and, at the bottom, the custom date row.
		JPanel radioButtonPanel2 = new JPanel ();
		radioButtonPanel2.setLayout (new BoxLayout (radioButtonPanel2, BoxLayout.Y_AXIS));
		radioButtonPanel2.add (radioButtonDateToday);
		radioButtonPanel2.add (radioButtonDateRecCreateDate);
		radioButtonPanel2.add (radioButtonDateRecModDate);
		radioButtonPanel2.add (radioButtonDateCustomDate);

		// add radiobuttons to a button group for select which source is to use for creating the corresponding date format
		ButtonGroup bGroup1 = new ButtonGroup ();
		bGroup1.add (radioButtonDateToday);
		bGroup1.add (radioButtonDateRecCreateDate);
		bGroup1.add (radioButtonDateRecModDate);
		bGroup1.add (radioButtonDateCustomDate);

		if (listEntry.getValue () != null) {
			RenamerSetEntry.DateValue fieldValue = (RenamerSetEntry.DateValue) listEntry.getValue ();
			// Codes match processOk: 1 is modification, 2 is creation and 3 is custom, while any
			// other number falls back to today.
			switch (fieldValue.getRadioDate ()) {
				case 1: {
					radioButtonDateRecModDate.setSelected (true);
					break;
				}
				case 2: {
					radioButtonDateRecCreateDate.setSelected (true);
					break;
				}
				case 3: {
					radioButtonDateCustomDate.setSelected (true);
					break;
				}
				default: {
					radioButtonDateToday.setSelected (true);
					break;
				}
			}
		}

		// own date radiobutton
		textFieldDate = new JTextField (10);   // TODO Use one of the constants...
		textFieldDate.setEnabled (false);    //not default so disabled at the beginning
		// if date is already set fill the text field
		if (listEntry.getValue () != null) {
			RenamerSetEntry.DateValue fieldValue = (RenamerSetEntry.DateValue) listEntry.getValue ();
			Date date = fieldValue.getCustomDate ();
			if (date != null) {
				selectedDate = date;
				String formatText = "";
				// The pattern follows the format button already restored from the stored value.
				// Because the first button is selected by default and the group keeps exactly one
				// selected, the pattern is never left empty here.
				if (radioButtonDate1.isSelected ()) formatText = "yyyy-MM-dd";
				if (radioButtonDate2.isSelected ()) formatText = "yyyy.MM.dd";
				if (radioButtonDate3.isSelected ()) formatText = "dd-MM-yyyy";
				if (radioButtonDate4.isSelected ()) formatText = "dd.MM.yyyy";
				SimpleDateFormat format = new SimpleDateFormat (formatText);
				textFieldDate.setText (format.format (date));
			}
		}

		buttonDate = new JButton ("...");
		buttonDate.setMinimumSize (new Dimension (20, 20));    // TODO Write all values via constants
		buttonDate.setPreferredSize (new Dimension (20, 20));
		buttonDate.setMaximumSize (new Dimension (20, 20));
		// Follows the source selection restored above, so a stored custom date reopens with the
		// chooser button usable.
		buttonDate.setEnabled (radioButtonDateCustomDate.isSelected ());
		buttonDate.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				// The chooser always opens at the current time rather than at selectedDate.
				DateChooser chooser = new DateChooser (RenamePropertiesDialog.this, bundleHelper.getStringFromBundle ("datechooser.dialog.title", true), bundleHelper.getStringFromBundle ("datechooser.ok", true), bundleHelper.getStringFromBundle ("datechooser.cancel", true), new Date ());
				chooser.showDialog ();

				// give the focus back to this dialog after the date chooser has closed
				RenamePropertiesDialog.this.getRootPane ().grabFocus ();

				// Cancelling keeps the previous selectedDate and text. The displayed text uses the
				// format selected at this moment, and it is not reformatted if the format button
				// changes later.
				if (chooser.isDoneWithOk ()) {
					selectedDate = chooser.getSelectedDate ();
					String formatText = "";
					if (radioButtonDate1.isSelected ()) formatText = "yyyy-MM-dd";
					if (radioButtonDate2.isSelected ()) formatText = "yyyy.MM.dd";
					if (radioButtonDate3.isSelected ()) formatText = "dd-MM-yyyy";
					if (radioButtonDate4.isSelected ()) formatText = "dd.MM.yyyy";
					SimpleDateFormat format = new SimpleDateFormat (formatText);
					textFieldDate.setText (format.format (selectedDate));
				}
			}
		});

		JPanel datePanel = new JPanel ();
		datePanel.setLayout (new BoxLayout (datePanel, BoxLayout.X_AXIS));
		datePanel.setAlignmentX (Component.LEFT_ALIGNMENT);
		// The 25-pixel rigid area indents the date field under the radio buttons.
		datePanel.add (Box.createRigidArea (new Dimension (25, 0)));   // TODO Use some constants...
		datePanel.add (textFieldDate);
		datePanel.add (Box.createRigidArea (new Dimension (5, 0)));
		datePanel.add (buttonDate);
		datePanel.add (Box.createRigidArea (new Dimension (5, 0)));
		datePanel.add (Box.createHorizontalGlue ());
		radioButtonPanel2.add (datePanel);

		panel.add (radioButtonPanel2, BorderLayout.WEST);

		return panel;
	}

	/**
	 * Creates the four format buttons, selects the first as the default, and groups them so
	 * exactly one stays selected. It returns a titled panel holding them in a 2-by-2 grid, and
	 * callers place that panel themselves.
	 */
	private JPanel createPreDefinedDateFormatsPanel () {
		// radio buttons for different date formats
		JPanel panel = new JPanel ();
		panel.setLayout (new BorderLayout ());
		panel.setBorder (BorderFactory.createTitledBorder (bundleHelper.getStringFromBundle ("label.format", false)));    // TODO .properties

		radioButtonDate1 = new JRadioButton ("YYYY-MM-DD");
		radioButtonDate1.setSelected (true);
		radioButtonDate2 = new JRadioButton ("YYYY.MM.DD");   // TODO Put this into .properties
		radioButtonDate3 = new JRadioButton ("DD-MM-YYYY");
		radioButtonDate4 = new JRadioButton ("DD.MM.YYYY");

		JPanel radioButtonPanel = new JPanel ();
		radioButtonPanel.setLayout (new GridLayout (2, 2));
		radioButtonPanel.add (radioButtonDate1);
		radioButtonPanel.add (radioButtonDate2);
		radioButtonPanel.add (radioButtonDate3);
		radioButtonPanel.add (radioButtonDate4);
		panel.add (radioButtonPanel, BorderLayout.NORTH);

		ButtonGroup bGroup = new ButtonGroup ();
		bGroup.add (radioButtonDate1);
		bGroup.add (radioButtonDate2);
		bGroup.add (radioButtonDate3);
		bGroup.add (radioButtonDate4);
		return panel;
	}

	/**
	 * Type 2 pane: start, interval, the leading-zero checkbox and the zero count, one per row
	 * using the row counter, then the buttons in the next row.
	 */
	private void createCounterPane () {
		int row = 0;
		JLabel labelText = new JLabel (bundleHelper.getStringFromBundle ("label.start", true));
		// Editable, so a stored start such as 50 that is not among these choices is still shown as
		// typed text.
		comboBoxCounterStart = new JComboBox (new String[]{"1", "10", "100", "1000", "10000", "100000"});
		// TODO Write this also in the properties
		comboBoxCounterStart.setEditable (true);
		comboBoxCounterStart.setEditor (new EditableComboBoxEditor ());
		JPanel counterStartPanel = new JPanel ();
		counterStartPanel.setLayout (new BoxLayout (counterStartPanel, BoxLayout.X_AXIS));
		counterStartPanel.add (labelText);
		counterStartPanel.add (Box.createRigidArea (new Dimension (5, 0)));
		counterStartPanel.add (comboBoxCounterStart);
		contentPane.add (counterStartPanel, new GridBagConstraints (0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));

		JLabel labelTextInterval = new JLabel (bundleHelper.getStringFromBundle ("label.interval", true));
		comboBoxCounterInterval = new JComboBox (new String[]{"1", "2"}); // TODO Which values?
		// TODO Write this also in the properties
		comboBoxCounterInterval.setEditable (true);
		comboBoxCounterInterval.setEditor (new EditableComboBoxEditor ());
		JPanel counterIntervalPanel = new JPanel ();
		counterIntervalPanel.setLayout (new BoxLayout (counterIntervalPanel, BoxLayout.X_AXIS));
		counterIntervalPanel.add (labelTextInterval);
		counterIntervalPanel.add (Box.createRigidArea (new Dimension (5, 0)));
		counterIntervalPanel.add (comboBoxCounterInterval);
		contentPane.add (counterIntervalPanel, new GridBagConstraints (0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));

		checkBoxCounterLeadingZero = new JCheckBox (bundleHelper.getStringFromBundle ("label.leadingZeros", true));
		checkBoxCounterLeadingZero.setSelected (false);
		checkBoxCounterLeadingZero.setActionCommand (CMD_COUNTER);
		// Enables the zero count field exactly while the box is ticked.
		checkBoxCounterLeadingZero.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				String cmd = null;
				if (event != null) {
					if (event instanceof ActionEvent) {
						cmd = ((ActionEvent) event).getActionCommand ();
					} else {
						cmd = event.toString ();
					}
				}
				if ((cmd != null) && cmd.equals (CMD_COUNTER)) {
					if (checkBoxCounterLeadingZero.isSelected ()) {
						textFieldCounterNumber.setEnabled (true);
					} else {
						textFieldCounterNumber.setEnabled (false);
					}
				}
			}
		});
		contentPane.add (checkBoxCounterLeadingZero, new GridBagConstraints (0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));

		labelText = new JLabel (bundleHelper.getStringFromBundle ("label.number", true));

		textFieldCounterNumber = new NumbersOnlyTextField (1, 3); // TODO One of these constants should be related to the selected counter start
		textFieldCounterNumber.setEnabled (false);
		JPanel counterZeroPanel = new JPanel ();   // TODO Made the text field handable
		counterZeroPanel.setLayout (new BoxLayout (counterZeroPanel, BoxLayout.X_AXIS));
		counterZeroPanel.add (labelText);
		counterZeroPanel.add (Box.createRigidArea (new Dimension (5, 0)));
		counterZeroPanel.add (textFieldCounterNumber);
		// The left inset of 30 indents the count field under the checkbox.
		contentPane.add (counterZeroPanel, new GridBagConstraints (0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 30, 0, 5), 0, 0));

		// set values
		if (listEntry.getValue () != null) {
			RenamerSetEntry.CounterValue fieldValue = (RenamerSetEntry.CounterValue) listEntry.getValue ();
			int nz = fieldValue.getNumberZeros ();
			int start = fieldValue.getStart ();
			int interval = fieldValue.getInterval ();
			boolean useLeadingZeros = fieldValue.isUseLeadingZeros ();

			// setSelectedItem on an editable combo box accepts values outside the list, so any
			// stored start or interval is shown.
			comboBoxCounterStart.setSelectedItem (String.valueOf (start));
			comboBoxCounterInterval.setSelectedItem (String.valueOf (interval));
			checkBoxCounterLeadingZero.setSelected (useLeadingZeros);
			textFieldCounterNumber.setText (String.valueOf (nz));
			// Recomputes the field's state from the restored checkbox, because setSelected does
			// not fire the checkbox's action listener.
			textFieldCounterNumber.setEnabled (checkBoxCounterLeadingZero.isSelected ());
		}

		createOKCancelButtons (0, row++, 1, 1);
	}

	/**
	 * Type 3 pane: shows the asset's name without its extension, then start, length and the
	 * replace pair in rows 1 to 4, and the buttons in row 5.
	 */
	private void createFilenamePane () {
		// label to display the original file name w/o extension
		JLabel label = new JLabel (bundleHelper.getStringFromBundle ("label.nameWOExtension", true));
		int lastDotOfName = assetName.lastIndexOf ('.');
		// Cuts at the last dot, so "photo.final.jpg" shows "photo.final", and a name with no dot
		// is shown whole.
		String name = assetName.substring (0, (lastDotOfName > -1) ? lastDotOfName : assetName.length ()); // TODO Improved with constants!
		JLabel labelName = new JLabel (name);
		labelName.setFont (labelName.getFont ().deriveFont (Font.ITALIC));

		JPanel counterStartPanel = new JPanel ();
		counterStartPanel.setLayout (new BoxLayout (counterStartPanel, BoxLayout.X_AXIS));
		counterStartPanel.add (label);
		counterStartPanel.add (Box.createRigidArea (new Dimension (5, 0)));
		counterStartPanel.add (labelName);
		contentPane.add (counterStartPanel, new GridBagConstraints (0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));

		// label to display the start position
		label = new JLabel (bundleHelper.getStringFromBundle ("label.startPosition", true));
		contentPane.add (label, new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));
		// label to display the length of the string
		label = new JLabel (bundleHelper.getStringFromBundle ("label.length", true));
		contentPane.add (label, new GridBagConstraints (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));

		// label to display the replace string
		label = new JLabel (bundleHelper.getStringFromBundle ("replace.source", true));
		contentPane.add (label, new GridBagConstraints (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));
		label = new JLabel (bundleHelper.getStringFromBundle ("replace.target", true));
		contentPane.add (label, new GridBagConstraints (0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 0), 0, 0));

		// text field to display the start poistion
		textFieldFileNameStart = new NumbersOnlyTextField (1, 3);  // TODO Write these values as a result of a measuring 
		contentPane.add (textFieldFileNameStart, new GridBagConstraints (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));
		// text field to display the length of the string
		textFieldFileNameLength = new NumbersOnlyTextField (name.length (), 3);
		contentPane.add (textFieldFileNameLength, new GridBagConstraints (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 0, 5), 0, 0));

		// text fields to display the replace strings
		textFieldFileReplaceSource = new JTextField ();
		contentPane.add (textFieldFileReplaceSource, new GridBagConstraints (1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
		textFieldFileReplaceTarget = new JTextField ();
		contentPane.add (textFieldFileReplaceTarget, new GridBagConstraints (1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));

		// preset values
		if (listEntry.getValue () != null) {
			RenamerSetEntry.FileNameValue fieldValue = (RenamerSetEntry.FileNameValue) listEntry.getValue ();
			int start = fieldValue.getStart ();
			int length = fieldValue.getLength ();
			textFieldFileNameStart.setText (String.valueOf (start));
			textFieldFileNameLength.setText (String.valueOf (length));
			textFieldFileReplaceSource.setText (fieldValue.getReplacementSource ());
			textFieldFileReplaceTarget.setText (fieldValue.getReplacementTarget ());
		}

		// buttons
		createOKCancelButtons (0, 5, 2, 1); // TODO Make constants for the positions
	}

	/**
	 * Adds an OK button built from the base dialog's enter action and a Cancel button built from
	 * its escape action. OK becomes the root pane's default button, so Enter triggers it. The four
	 * arguments are used as gridx, gridy, gridwidth and gridheight.
	 */
	private void createOKCancelButtons (int iTop, int iLeft, int iBottom, int iRight) {
		JButton buttonOK = new JButton (EXECUTE_ENTER_ACTION);
		buttonOK.setText (bundleHelper.getStringFromBundle ("cmd.ok", true));
		getRootPane ().setDefaultButton (buttonOK);

		JButton buttonCancel = new JButton (EXECUTE_ESCAPE_ACTION);
		buttonCancel.setText (bundleHelper.getStringFromBundle ("cmd.cancel", true));

		JPanel buttonPanel = ComponentHelper.createButtonGroup (new JButton[]{buttonOK, buttonCancel});
		contentPane.add (buttonPanel, new GridBagConstraints (iTop, iLeft, iBottom, iRight, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
	}

	/**
	 * Accepts an ActionEvent, taking its action command, or any other object by its string form; a
	 * null argument does nothing.
	 */
	private void handleRadioButtons (Object actionCommand) {
		String cmd = null;
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand ();
			} else {
				cmd = actionCommand.toString ();
			}
		}

		if (cmd != null) {
			// Extension and date commands are checked independently. Each pane registers only the
			// commands for components it created, so only fields of the pane in use are touched.
			if (cmd.equals (CMD_KEEP_EXTENSION)) {
				textFieldExtension.setEnabled (false);
			}
			if (cmd.equals (CMD_NEW_EXTENSION)) {
				textFieldExtension.setEnabled (true);
			}
			if (cmd.equals (CMD_CUSTOM_DATE)) {
				buttonDate.setEnabled (true);
			} else if (cmd.equals (CMD_OTHER_DATE)) {
				buttonDate.setEnabled (false);
			}
		}
	}

	/**
	 * Reads back the widgets of the pane selected by the type and replaces the entry's value with
	 * a new value object. It returns false, without setting a value, when a required text is
	 * empty.
	 */
	protected boolean processOk () {

		boolean result = true;

		switch (listEntry.getType ()) {
			case 0: {
				String s = textFieldText.getText ();
				if (s.length () != 0) {
					listEntry.setValue (new RenamerSetEntry.StaticTextValue (s));
				} else {
					result = false;
				}
				break;
			}
			case 1: {
				String s = textFieldDate.getText ();
				// Date text is required only for the custom source; the other sources pass with an
				// empty field.
				if (s.length () != 0 || !radioButtonDateCustomDate.isSelected ()) {
					RenamerSetEntry.DateValue value = new RenamerSetEntry.DateValue ();
					if (radioButtonDate1.isSelected ()) value.setFormat ("yyyy-MM-dd");
					if (radioButtonDate2.isSelected ()) value.setFormat ("yyyy.MM.dd");
					if (radioButtonDate3.isSelected ()) value.setFormat ("dd-MM-yyyy");
					if (radioButtonDate4.isSelected ()) value.setFormat ("dd.MM.yyyy");
					// The source buttons share a group, so exactly one code is set.
					if (radioButtonDateToday.isSelected ()) value.setRadioDate (0);
					if (radioButtonDateRecModDate.isSelected ()) value.setRadioDate (1);
					if (radioButtonDateRecCreateDate.isSelected ()) value.setRadioDate (2);
					if (radioButtonDateCustomDate.isSelected ()) {
						value.setRadioDate (3);
						value.setCustomDate (selectedDate);
					}
					listEntry.setValue (value);
				} else {
					result = false;
				}
				break;
			}
			case 2: {
				String s1 = (String) comboBoxCounterStart.getSelectedItem ();
				String sI = (String) comboBoxCounterInterval.getSelectedItem ();
				String s2 = textFieldCounterNumber.getText ();
				// Start and interval are always required. The zero count is required only while
				// leading zeros are ticked, and only then is it parsed and stored.
				if ((s1.length () == 0) || (sI.length () == 0)
						|| ((s2.length () == 0) && checkBoxCounterLeadingZero.isSelected ())) {
					result = false;
				} else {
					RenamerSetEntry.CounterValue value = new RenamerSetEntry.CounterValue ();
					value.setStart (Integer.parseInt (s1));
					value.setInterval (Integer.parseInt (sI));
					value.setUseLeadingZeros (checkBoxCounterLeadingZero.isSelected ());
					if (value.isUseLeadingZeros ()) {
						value.setNumberZeros (Integer.parseInt (s2));
					}
					listEntry.setValue (value);
				}
				break;
			}
			case 3: {
				String s1 = textFieldFileNameStart.getText ();
				String s2 = textFieldFileNameLength.getText ();
				// Both start and length must be present; the replace pair may be empty.
				if (s1.length () == 0 || s2.length () == 0) result = false;
				else {
					RenamerSetEntry.FileNameValue value = new RenamerSetEntry.FileNameValue ();
					value.setStart (Integer.parseInt (s1));
					value.setLength (Integer.parseInt (s2));
					value.setReplacementSource (textFieldFileReplaceSource.getText ());
					value.setReplacementTarget (textFieldFileReplaceTarget.getText ());
					listEntry.setValue (value);
				}
				break;
			}
			case 4: {
				String s = (String) textFieldSeparator.getSelectedItem ();
				// The separator combo only offers non-empty strings; a single space has length 1
				// and is accepted.
				if (s.length () != 0) {
					listEntry.setValue (new RenamerSetEntry.StaticTextValue (s));
				} else result = false;
				break;
			}
			case 5: {
				String s = textFieldExtension.getText ();
				// Empty extension text is refused only when the new-extension button is selected;
				// with keep selected, the text is ignored and not stored.
				if (s.length () != 0 || !radioButtonNewExtension.isSelected ()) {
					RenamerSetEntry.ExtensionValue value = new RenamerSetEntry.ExtensionValue ();
					if (radioButtonKeepExtension.isSelected ()) {
						value.setUseExistingExtension (true);
					} else {
						value.setUseExistingExtension (false);
						value.setExtension (s);
					}
					listEntry.setValue (value);
				} else {
					result = false;
				}
				break;
			}
			case 6: {
				FieldDefinition fieldDefinition = (FieldDefinition) fieldChooser.getSelectedItem ();
				int fieldType = fieldDefinition.getFieldType ();
				int valueInterpretation = fieldDefinition.getValueInterpretation ();
				// Uses the same test as the pane's listener: a date format is stored only for type
				// 4, or type 2 with value interpretation 5, and otherwise none is set.
				boolean enabled = (fieldType == 4)
						|| (fieldType == 2 && valueInterpretation == 5);

				// Unlike the other branches, this one always keeps result true. The field, any
				// format and the replace pair are all set on the same value object passed to the
				// entry.
				RenamerSetEntry.FieldValue value = new RenamerSetEntry.FieldValue ();
				value.setFieldDefinition (fieldDefinition);
				listEntry.setValue (value);

				if (enabled) {    // TODO This does not hit the name ...
					if (radioButtonDate1.isSelected ()) value.setDateFormat ("yyyy-MM-dd");
					if (radioButtonDate2.isSelected ()) value.setDateFormat ("yyyy.MM.dd");
					if (radioButtonDate3.isSelected ()) value.setDateFormat ("dd-MM-yyyy");
					if (radioButtonDate4.isSelected ()) value.setDateFormat ("dd.MM.yyyy");
				}

				value.setReplacementSource (textFieldFileReplaceSource.getText ());
				value.setReplacementTarget (textFieldFileReplaceTarget.getText ());
				break;
			}
			default:
				break;
		}
		return result;
	}

	/*****************************************************************************************************************
	 * Helper class to obtain an easy to handle number only field
	 */

	private class EditableComboBoxEditor extends BasicComboBoxEditor {
		/**
		 * Swaps the default editor field for a digits-only field. Assigning the protected editor
		 * field lets the base class's getEditorComponent, setItem and getItem work on it.
		 */
		public EditableComboBoxEditor () {
			editor = new NumbersOnlyTextField (1, 5) {    // TODO Replace this by JSpinner in order to handle all this a bit smoother
						  public void setText (String s) {     // Override JTextField.setText() to not transfer same text to retain position in compound component
							  // Example: reselecting "10" while "10" is already shown leaves the
							  // caret where it was instead of resetting it.
							  if (getText ().equals (s)) {
								  return;
							  } else {
								  super.setText (s);
							  }
						  }
					  };
			// Removes the text field's own border, so only the combo box draws one.
			editor.setBorder (null);
		}

		/**
		 * Forwards to the inner text field so that key listeners receive keys typed there.
		 */
		public void addKeyListener (KeyListener keyListener) { // Override BasicComboBoxEditor.addKeyListener: redirect to actual editor
			editor.addKeyListener (keyListener);
		}

		public void removeKeyListener (KeyListener keyListener) {
			editor.removeKeyListener (keyListener);
		}
	}

	/*****************************************************************************************************************
	 * Helper classe for a combo box
	 */

	class MyCellRenderer extends JLabel implements ListCellRenderer {
		public MyCellRenderer () {
			// A 1-pixel empty border pads each cell.
			setBorder (new EmptyBorder (1, 1, 1, 1));   // TODO Anything to be moved to constants?
		}

		/**
		 * Each item is a FieldDefinition from the field list and is shown by its name for the
		 * locale-derived language id; colours follow the list's selection state.
		 */
		public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			FieldDefinition descriptor = (FieldDefinition) value;
			setText (descriptor.getName (CUMULUS_LANGUAGE_ID));
			if (isSelected) {
				setBackground (list.getSelectionBackground ());
				setForeground (list.getSelectionForeground ());
			} else {
				setBackground (list.getBackground ());
				setForeground (list.getForeground ());
			}
			setEnabled (list.isEnabled ());
			// JLabel is transparent by default, so without this call the selection background
			// would not be painted.
			setOpaque (true);
			return this;
		}
	}
}
