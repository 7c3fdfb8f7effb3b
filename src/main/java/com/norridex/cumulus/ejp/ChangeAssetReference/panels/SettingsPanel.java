/*
 * Builds a wizard page where the user chooses how the asset references of the selected records are
 * rewritten: which server, volume or local drive to use, and what to do with the folder part. The
 * constructor reads the first selected record's file reference into a Store. It then builds three
 * sections whose listeners write every edit into that same Store and call updatePreview, which
 * renders the resulting reference through Utils.generateAssetReference. ReferenceInfo splits a
 * reference into server, volume, drive, path and file name, and MacOSFileAssetRefPart reads name,
 * folder and volume from a packed binary part on Mac. When the wizard moves on, store puts the
 * Store into the shared data map.
 */
package com.norridex.cumulus.ejp.ChangeAssetReference.panels;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.ChangeAssetReference.utils.Utils;
import com.norridex.cumulus.fieldvalue.AssetReferencePart;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Only the Store is handed on by store(Map), so a new control has an effect beyond this page only
 * if it writes into Store.
 */
public class SettingsPanel extends DefaultWizardPanel {

	/**
	 * Folder modes, one per radio button in createFolderSettings; the button that becomes selected
	 * writes its value into Store.folderMode. FOLDER_MODE_DO_NOTHING is the initial mode both in
	 * the UI and in Store's default of 0.
	 */
	public static final int FOLDER_MODE_DO_NOTHING = 0;
	public static final int FOLDER_MODE_NONE_FOLDER = 1;
	public static final int FOLDER_MODE_ADD_PARENT = 2;
	public static final int FOLDER_MODE_CHANGE_PARENT = 3;
	public static final int FOLDER_MODE_NEW_FOLDER = 4;

	// Modes
	public static final int SERVER_MODE_NETWORK_LOCATION = 0;
	/**
	 * Local location is also what gets preselected whenever no server reference was read, and
	 * always on Mac; see createServerAndNetworkPanel.
	 */
	public static final int SERVER_MODE_LOCAL_LOCATION = 1;

	private WizardManager wizardManager;
	private MultiItemPane multiItemPane;
	/**
	 * Single Store shared by every listener on this page; edits change it in place, and store(Map)
	 * passes this same object on.
	 */
	private Store store = new Store();
	/**
	 * Shows the reference built from the Store; its text is set only by updatePreview, on the
	 * event dispatch thread.
	 */
	private JLabel previewLabel = new JLabel();
	private MultiItemCollection multiItemCollection;

	/**
	 * Seeds the Store from the first selected record before building the UI, because
	 * createServerAndNetworkPanel reads the Store's ReferenceInfo to pick the initial location
	 * button. With no selection, or when the reference can't be read, the Store keeps a null
	 * ReferenceInfo and Local is preselected.
	 */
	public SettingsPanel(WizardManager wizardManager, MultiItemPane multiItemPane) {
		this.wizardManager = wizardManager;
		this.multiItemPane = multiItemPane;
		this.multiItemCollection = multiItemPane.getMultiItemCollection();
		int recCount = multiItemPane.getSelectedItemCount();
		if (recCount > 0) {
			// Only the first ID returned by the selection is used; other selected records do not
			// influence the initial settings.
			Item item = multiItemCollection.getItemByID(multiItemPane.getSelection(0, 1).get(0));
			AssetReferencePart refPart = null;
			try {
				// Picks the Windows or the Mac file part of the record's asset reference to match
				// the running OS; any exception while reading is swallowed and leaves refPart
				// null.
				refPart = item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getPart(OSTools.isWin() ? GUID.UID_AS_WIN_FILE : GUID.UID_AS_MAC_FILE);
			} catch (Exception e) {
			}
			if (refPart != null) {
				// On Mac the ReferenceInfo built here from the display string is replaced just
				// below by one built from the binary part, so there only the later call counts.
				store.setDisplayString(refPart.getDisplayString());
				MacOSFileAssetRefPart macRefPart = null;
				if (OSTools.isMac()) {
					macRefPart = new MacOSFileAssetRefPart(refPart);
					store.setMacOSFileAssetRefPart(macRefPart);
				}
			}
		}
		initComponents();
	}

	/**
	 * Stacks the three sections in one column with zero vertical weight and pins the column to the
	 * top, so extra window height stays empty below them.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		final JPanel container = new JPanel(new GridBagLayout());
		{
			int row = 0;
			// Server & Volume
			{
				final JPanel serverSettings = createServerAndNetworkPanel();
				// row++ puts each section on the next grid row: server 0, folder 1, preview 2.
				container.add(serverSettings, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
			}

			// Folder
			{
				final JPanel folderSettings = createFolderSettings();
				container.add(folderSettings, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			}

			// Preview
			{
				final JPanel preview = createPreview();
				container.add(preview, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			}
		}
		add(container, BorderLayout.NORTH);
	}

	/**
	 * previewLabel is a field, so preview text set while the earlier sections were being built is
	 * already in it when it is added here.
	 */
	private JPanel createPreview() {
		final JPanel preview = new JPanel(new GridBagLayout());
		preview.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("label.preview")));
		preview.add(previewLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		return preview;
	}

	/**
	 * Builds the five mutually exclusive folder modes with their inputs. Radio buttons write their
	 * mode into the Store, text fields write their text on every document change, and a shared
	 * listener toggles which inputs are editable; every path ends in updatePreview.
	 */
	private JPanel createFolderSettings() {
		final JPanel folderSettings = new JPanel(new GridBagLayout());
		// Rows end up as 0 do nothing, 1 none, 2 add parent with its field, 3 change parent with
		// source, label and target, 4 all in one folder with its chooser.
		int folderRow = 0;

		// Do Nothing
		final JRadioButton doNothing = new JRadioButton(bundleHelper.getStringFromBundle("label.donothing", true));
		// Do nothing is the starting mode, matching the Store's default folderMode of 0.
		doNothing.setSelected(true);
		folderSettings.add(doNothing, new GridBagConstraints(0, folderRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		doNothing.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// An ItemListener fires for deselection as well as selection; checking SELECTED
				// keeps the button that loses the selection from overwriting the mode.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					store.setFolderMode(FOLDER_MODE_DO_NOTHING);
					updatePreview();
				}
			}

		});

		// None Folder
		final JRadioButton noneFolder = new JRadioButton(bundleHelper.getStringFromBundle("label.none", true));
		noneFolder.setSelected(false);
		noneFolder.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					store.setFolderMode(FOLDER_MODE_NONE_FOLDER);
					updatePreview();
				}
			}

		});
		folderSettings.add(noneFolder, new GridBagConstraints(0, folderRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Add Parent
		final JRadioButton addParent = new JRadioButton(bundleHelper.getStringFromBundle("label.addparent", true));
		addParent.setSelected(false);
		addParent.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				store.setFolderMode(FOLDER_MODE_ADD_PARENT);
				updatePreview();
			}
		});
		// The row index is not advanced here, so the text field below shares this row. The same
		// applies to Change Parent and to All in one folder.
		folderSettings.add(addParent, new GridBagConstraints(0, folderRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// The text is copied into the Store whether or not Add parent is selected; the field is
		// only made read-only, so a value typed earlier stays in the Store after switching modes.
		final JTextField addParentField = new JTextField(20);
		// All three document callbacks do the same thing, so inserts, removals and attribute
		// changes each keep the Store in step with the field on every keystroke.
		addParentField.getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
				store.setAddParent(addParentField.getText());
				updatePreview();
			}

			public void insertUpdate(DocumentEvent e) {
				store.setAddParent(addParentField.getText());
				updatePreview();
			}

			public void removeUpdate(DocumentEvent e) {
				store.setAddParent(addParentField.getText());
				updatePreview();
			}

		});
		// Spans columns 1 to 3 so it lines up with the source, label and target of the Change
		// parent row below.
		folderSettings.add(addParentField, new GridBagConstraints(1, folderRow++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		// Change Parent
		final JRadioButton changeParent = new JRadioButton(bundleHelper.getStringFromBundle("label.changeparent"));
		changeParent.setSelected(false);
		changeParent.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					store.setFolderMode(FOLDER_MODE_CHANGE_PARENT);
					updatePreview();
				}
			}
		});
		folderSettings.add(changeParent, new GridBagConstraints(0, folderRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Change parent puts its source in column 1, the to label in column 2 and the target in
		// column 3, all on one row.
		final JTextField changeParentFieldSource = new JTextField(20);
		changeParentFieldSource.getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
				store.setChangeParentSource(changeParentFieldSource.getText());
				updatePreview();
			}

			public void insertUpdate(DocumentEvent e) {
				store.setChangeParentSource(changeParentFieldSource.getText());
				updatePreview();
			}

			public void removeUpdate(DocumentEvent e) {
				store.setChangeParentSource(changeParentFieldSource.getText());
				updatePreview();
			}

		});
		folderSettings.add(changeParentFieldSource, new GridBagConstraints(1, folderRow, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		folderSettings.add(new JLabel(bundleHelper.getStringFromBundle("label.changeparent.to")), new GridBagConstraints(2, folderRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));

		final JTextField changeParentFieldTarget = new JTextField(20);
		changeParentFieldTarget.getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
				store.setChangeParentTarget(changeParentFieldTarget.getText());
				updatePreview();
			}

			public void insertUpdate(DocumentEvent e) {
				store.setChangeParentTarget(changeParentFieldTarget.getText());
				updatePreview();
			}

			public void removeUpdate(DocumentEvent e) {
				store.setChangeParentTarget(changeParentFieldTarget.getText());
				updatePreview();
			}

		});
		folderSettings.add(changeParentFieldTarget, new GridBagConstraints(3, folderRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		{
			// All in one folder
			final JRadioButton newFolder = new JRadioButton(bundleHelper.getStringFromBundle("label.allinone", true));
			newFolder.setSelected(false);
			newFolder.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						store.setFolderMode(FOLDER_MODE_NEW_FOLDER);
						updatePreview();
					}
				}

			});
			folderSettings.add(newFolder, new GridBagConstraints(0, folderRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
			// Starts browsing at the root directory; the file it reports on each change becomes
			// the Store's newParent, shown by its absolute path.
			final FileChooser newFolderField = new FileChooser(this, new File("/"), true, null, SettingsPanel.class.getName());
			newFolderField.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					store.setNewParent(newFolderField.getFile());
					updatePreview();
				}
			});
			folderSettings.add(newFolderField, new GridBagConstraints(1, folderRow++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 10), 0, 0));

			// The group makes the five buttons exclusive, so selecting one deselects the
			// previously selected one.
			final ButtonGroup group = new ButtonGroup();
			group.add(doNothing);
			group.add(noneFolder);
			group.add(addParent);
			group.add(changeParent);
			group.add(newFolder);

			final JRadioButton addParent_ = addParent;
			final JRadioButton changeParent_ = changeParent;
			final JRadioButton newFolder_ = newFolder;
			// Enables only the inputs belonging to the selected folder mode
			final ItemListener changeListener = new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						addParentField.setEditable(addParent_.isSelected());
						changeParentFieldSource.setEditable(changeParent_.isSelected());
						changeParentFieldTarget.setEditable(changeParent_.isSelected());
						newFolderField.setEnabled(newFolder_.isSelected());
						updatePreview();
					}
				}

			};

			// Each mode listener calls updatePreview itself as well, so the preview reflects the
			// new mode whichever of the two listeners on a button runs first.
			doNothing.addItemListener(changeListener);
			noneFolder.addItemListener(changeListener);
			addParent.addItemListener(changeListener);
			changeParent.addItemListener(changeListener);
			newFolder.addItemListener(changeListener);
			doNothing.setSelected(true);
			// Selecting doNothing again here fires no event because it is already selected. This
			// direct call therefore applies the initial editable and enabled state. The handler
			// only checks the state change, so the source given here does not matter.
			changeListener.itemStateChanged(new ItemEvent(addParent, ItemEvent.SELECTED, null, ItemEvent.SELECTED));
		}

		folderSettings.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("label.folder")));
		return folderSettings;
	}

	/**
	 * Builds the preview text on the calling thread from the current Store and hands only the
	 * label update to the event dispatch thread. Listeners call it on every edit, so it runs once
	 * per keystroke or button change.
	 */
	private void updatePreview() {
		final String text = Utils.generateAssetReference(store, null);
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {

			public void run() {
				previewLabel.setText(text);
			}
		});
	}

	/**
	 * Builds the location section: a network location with optional new server and volume names,
	 * or a local location with a new drive letter on Windows or a new volume name elsewhere. On
	 * Mac the network rows and both location radio buttons are created but not added, so only the
	 * local checkbox and its field show while the hidden buttons still drive enabling.
	 */
	private JPanel createServerAndNetworkPanel() {
		final boolean isMac = OSTools.isMac();
		final JPanel serverSettings = new JPanel(new GridBagLayout());
		{
			int serverRow = 0;
			// Network
			final JRadioButton netWorkLocation = new JRadioButton(bundleHelper.getStringFromBundle("label.network"));
			// A ChangeListener runs on every model change of the button, including press and
			// rollover, so the isSelected check keeps those from setting the mode.
			netWorkLocation.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					if (netWorkLocation.isSelected())
						store.setServerMode(SERVER_MODE_NETWORK_LOCATION);
				}
			});
			if (!isMac)
				serverSettings.add(netWorkLocation, new GridBagConstraints(0, serverRow++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			// Server
			final JCheckBox newServerName = new JCheckBox(bundleHelper.getStringFromBundle("label.newserver"));
			final JTextField newServerNameField = new JTextField(20);
			// Stores only the checkbox state; the name text is stored by the document listener and
			// is kept even while the checkbox is off.
			newServerName.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					store.setUseNewServer(newServerName.isSelected());
				}
			});
			newServerNameField.getDocument().addDocumentListener(new DocumentListener() {

				public void changedUpdate(DocumentEvent e) {
					store.setNewServer(newServerNameField.getText());
					updatePreview();
				}

				public void insertUpdate(DocumentEvent e) {
					store.setNewServer(newServerNameField.getText());
					updatePreview();
				}

				public void removeUpdate(DocumentEvent e) {
					store.setNewServer(newServerNameField.getText());
					updatePreview();
				}

			});
			if (!isMac) {
				serverSettings.add(newServerName, new GridBagConstraints(0, serverRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
				serverSettings.add(newServerNameField, new GridBagConstraints(1, serverRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
			}
			// Volume
			final JCheckBox newVolumeName = new JCheckBox(bundleHelper.getStringFromBundle("label.newvolume", true));
			final JTextField newVolumeNameField = new JTextField(20);
			newVolumeName.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					store.setUseNewVolume(newVolumeName.isSelected());
				}
			});
			newVolumeNameField.getDocument().addDocumentListener(new DocumentListener() {

				public void changedUpdate(DocumentEvent e) {
					store.setNewVolume(newVolumeNameField.getText());
					updatePreview();
				}

				public void insertUpdate(DocumentEvent e) {
					store.setNewVolume(newVolumeNameField.getText());
					updatePreview();
				}

				public void removeUpdate(DocumentEvent e) {
					store.setNewVolume(newVolumeNameField.getText());
					updatePreview();
				}

			});
			if (!isMac) {
				serverSettings.add(newVolumeName, new GridBagConstraints(0, serverRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
				serverSettings.add(newVolumeNameField, new GridBagConstraints(1, serverRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
			}
			// Local
			final JRadioButton localLocation = new JRadioButton(bundleHelper.getStringFromBundle("label.local", true));
			// Network and local are grouped even on Mac, where neither is shown, so selecting one
			// still deselects the other.
			final ButtonGroup group = new ButtonGroup();
			group.add(netWorkLocation);
			group.add(localLocation);
			localLocation.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					if (localLocation.isSelected())
						store.setServerMode(SERVER_MODE_LOCAL_LOCATION);
				}
			});
			if (!isMac)
				serverSettings.add(localLocation, new GridBagConstraints(0, serverRow++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			// Its text depends on the OS and is set below; on Windows it enables the drive letter
			// combo, otherwise the volume name field.
			final JCheckBox checkboxLocal = new JCheckBox();
			checkboxLocal.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					store.setUseLocalPath(checkboxLocal.isSelected());
				}
			});
			// On Mac nothing is added above it, so it sits in row 0 with no left indent and a
			// bottom gap instead.
			serverSettings.add(checkboxLocal, new GridBagConstraints(0, serverRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, isMac ? 0 : 20, isMac ? 5 : 0, 0), 0,
					0));
			JComboBox comboBox_Local_NewDrive = null;
			JTextField textField_Local_NewVolumeName = null;
			if (OSTools.isWin()) {
				checkboxLocal.setText(bundleHelper.getStringFromBundle("label.newdrive", true));
				// Letters C to Z; the selected letter goes into the Store as localPath.
				final String[] stringDriveLetters = { "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
				comboBox_Local_NewDrive = new JComboBox(stringDriveLetters);
				final JComboBox driveComboCapture = comboBox_Local_NewDrive;
				comboBox_Local_NewDrive.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent event) {
						Object selectedItem = driveComboCapture.getSelectedItem();
						// On Windows the local path is the drive letter alone, for example D.
						store.setLocalPath((String) selectedItem);
						updatePreview();
					}
				});
				// Starts with C selected.
				comboBox_Local_NewDrive.setSelectedIndex(0);
				serverSettings.add(comboBox_Local_NewDrive, new GridBagConstraints(1, serverRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
			} else {
				checkboxLocal.setText(bundleHelper.getStringFromBundle("label.newvolume", true));
				textField_Local_NewVolumeName = new JTextField(20);
				// Read-only until the shared listener makes it editable, which needs Local
				// selected and the checkbox ticked.
				textField_Local_NewVolumeName.setEditable(false);
				final JTextField volumeNameFieldCapture = textField_Local_NewVolumeName;
				textField_Local_NewVolumeName.getDocument().addDocumentListener(new DocumentListener() {

					public void changedUpdate(DocumentEvent e) {
						store.setLocalPath(volumeNameFieldCapture.getText());
						updatePreview();
					}

					public void insertUpdate(DocumentEvent e) {
						store.setLocalPath(volumeNameFieldCapture.getText());
						updatePreview();
					}

					public void removeUpdate(DocumentEvent e) {
						store.setLocalPath(volumeNameFieldCapture.getText());
						updatePreview();
					}

				});
				serverSettings.add(textField_Local_NewVolumeName, new GridBagConstraints(1, serverRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10),
						0, 0));
			}
			serverSettings.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(OSTools.isWin() ? "label.volume" : "label.volumemac")));

			// Exactly one of these is null: the combo off Windows, the text field on Windows,
			// hence the null checks in the listener.
			final JComboBox driveComboRef = comboBox_Local_NewDrive;
			final JTextField volumeNameFieldRef = textField_Local_NewVolumeName;
			// Recomputes every enabled and editable flag from the current selections, so it does
			// not matter which control fired or that the event may be null. Server and volume
			// checkboxes need Network, and their fields also need their own checkbox; the local
			// checkbox needs Local, and its combo or field also needs the checkbox.
			final ChangeListener changeListener = new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					newServerName.setEnabled(netWorkLocation.isSelected());
					newServerNameField.setEditable(netWorkLocation.isSelected() && newServerName.isSelected());

					newVolumeName.setEnabled(netWorkLocation.isSelected());
					newVolumeNameField.setEditable(netWorkLocation.isSelected() && newVolumeName.isSelected());

					checkboxLocal.setEnabled(localLocation.isSelected());
					if (driveComboRef != null)
						driveComboRef.setEnabled(localLocation.isSelected() && checkboxLocal.isSelected());
					if (volumeNameFieldRef != null)
						volumeNameFieldRef.setEditable(localLocation.isSelected() && checkboxLocal.isSelected());
					updatePreview();
				}
			};

			netWorkLocation.addChangeListener(changeListener);
			newServerName.addChangeListener(changeListener);
			newVolumeName.addChangeListener(changeListener);
			localLocation.addChangeListener(changeListener);
			checkboxLocal.addChangeListener(changeListener);

			// Preselects Network only when the first record's reference began as a server path and
			// the OS is not Mac; in every other case, including no selection or an unreadable
			// reference, Local is preselected.
			ReferenceInfo referenceInfo = store.getReferenceInfo();
			if (referenceInfo != null && referenceInfo.isServer() && !isMac) {
				netWorkLocation.setSelected(true);
			} else {
				localLocation.setSelected(true);
			}
			// Applies the initial enabled and editable state once; passing null works because the
			// listener never reads the event.
			changeListener.stateChanged(null);
		}
		return serverSettings;
	}

	public String getTitleHeader() {
		return "<html><h3>" + bundleHelper.getStringFromBundle("panel.settings.title.header") + "</h3></html>";
	}

	public String getTitleDescription() {
		return "<html>" + bundleHelper.getStringFromBundle("panel.settings.title.description") + "</html>";
	}

	/**
	 * Nothing is read from the wizard data; this page's state comes only from the constructor and
	 * its widgets.
	 */
	public void initData(WizardManager wizardManager, Map data) {
	}

	/**
	 * Puts the Store object itself under the key STORE, so any later edit on this page still
	 * changes what the map holds.
	 */
	public void store(Map data) {
		data.put("STORE", store);
	}

	public boolean allowPrevious() {
		return false;
	}

	/**
	 * Holder of every setting on this page. Fields start at 0, false or null; the getters for
	 * names, paths and the new parent turn null into ??? so an unfilled value shows as ??? in the
	 * preview, while the change parent getters return null as is.
	 */
	public static class Store {

		/**
		 * Holds one of the SERVER_MODE constants; 0 means network location until a location button
		 * is selected.
		 */
		int serverMode = 0;
		/**
		 * Holds one of the FOLDER_MODE constants; 0 means do nothing.
		 */
		int folderMode = 0;

		boolean useNewServer = false;
		String newServer = null;
		boolean useNewVolume = false;
		String newVolume = null;
		boolean useLocalPath = false;
		String localPath = null;

		String addParent = null;

		String changeParentSource = null;
		String changeParentTarget = null;

		/**
		 * Kept as a File; getNewParent turns it into its absolute path.
		 */
		File newParent = null;

		/**
		 * Set by setDisplayString or setMacOSFileAssetRefPart, the later call replacing the
		 * earlier one; stays null when the constructor found no reference part.
		 */
		private ReferenceInfo referenceInfo = null;

		public Store() {
		}

		public String getAddParent() {
			// Before anything is typed addParent is null and this returns ???; once the field has
			// been cleared it holds the empty string, which is returned unchanged.
			return addParent != null ? addParent : "???";
		}

		public void setAddParent(String addParent) {
			this.addParent = addParent;
		}

		public String getChangeParentSource() {
			return changeParentSource;
		}

		public void setChangeParentSource(String changeParentSource) {
			this.changeParentSource = changeParentSource;
		}

		public String getChangeParentTarget() {
			return changeParentTarget;
		}

		public void setChangeParentTarget(String changeParentTarget) {
			this.changeParentTarget = changeParentTarget;
		}

		public int getFolderMode() {
			return folderMode;
		}

		public void setFolderMode(int folderMode) {
			this.folderMode = folderMode;
		}

		public String getLocalPath() {
			return localPath != null ? localPath : "???";
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public String getNewParent() {
			return newParent != null ? newParent.getAbsolutePath() : "???";
		}

		public void setNewParent(File newParent) {
			this.newParent = newParent;
		}

		public String getNewServer() {
			return newServer != null ? newServer : "???";
		}

		public void setNewServer(String newServer) {
			this.newServer = newServer;
		}

		public String getNewVolume() {
			return newVolume != null ? newVolume : "???";
		}

		public void setNewVolume(String newVolume) {
			this.newVolume = newVolume;
		}

		public int getServerMode() {
			return serverMode;
		}

		public void setServerMode(int serverMode) {
			this.serverMode = serverMode;
		}

		public boolean isUseNewServer() {
			return useNewServer;
		}

		public void setUseNewServer(boolean useNewServer) {
			this.useNewServer = useNewServer;
		}

		public boolean isUseNewVolume() {
			return useNewVolume;
		}

		public void setUseNewVolume(boolean useNewVolume) {
			this.useNewVolume = useNewVolume;
		}

		public boolean isUseLocalPath() {
			return useLocalPath;
		}

		public void setUseLocalPath(boolean useLocalPath) {
			this.useLocalPath = useLocalPath;
		}

		public void setDisplayString(String displayString) {
			referenceInfo = new ReferenceInfo(displayString);
		}

		public void setMacOSFileAssetRefPart(MacOSFileAssetRefPart macRefPart) {
			referenceInfo = new ReferenceInfo(macRefPart);
		}

		public ReferenceInfo getReferenceInfo() {
			return referenceInfo;
		}
	}

	/**
	 * Splits a file reference into server, volume, drive letter, folder path and file name. Parts
	 * start as empty strings, so a part the parser never reaches reads as empty rather than null;
	 * the Mac constructor may still store null from a failed read.
	 */
	public static class ReferenceInfo {

		private String serverName = "";
		private String volumeName = "";
		private String driveLetter = "";
		private String pathName = "";
		private String fileName = "";

		/**
		 * True only when the display string began with two backslashes.
		 */
		private boolean isServer = false;

		/**
		 * A leading double backslash marks a server path; otherwise a parenthesised drive letter
		 * is searched for; otherwise the first two characters are dropped. Null, empty or
		 * references of three characters or fewer leave every part empty.
		 */
		public ReferenceInfo(String reference) {
			if (!Str.isEmpty(reference) && reference.length() > 3) {
				if (reference.startsWith("\\\\")) {
					isServer = true;
					reference = reference.substring(2);
				} else {
					// Matches a letter and colon in parentheses, optionally followed by a
					// backslash before the closing parenthesis; group 1 is the parenthesised text,
					// so its characters 1 to 2 are the letter.
					Pattern pattern = Pattern.compile(".*(\\([a-zA-Z]:(\\\\)??\\))");
					Matcher matcher = pattern.matcher(reference);
					if (matcher.find()) {
						driveLetter = matcher.group(1).substring(1, 2);
						// The whole match begins with the greedy leading .*, so everything up to
						// and including the last parenthesised drive is removed; for example 'x
						// (D:)rest' keeps only 'rest', with driveLetter D.
						reference = matcher.replaceAll("");
					} else
						reference = reference.substring(2);
				}
				// Tokens are split on any character of Utils.pathDivider; repeated dividers yield
				// no empty tokens.
				StringTokenizer st = new StringTokenizer(reference, Utils.pathDivider);
				int icount = st.countTokens();
				if (st.hasMoreElements()) {
					// A server path is expected to yield at least server, volume and file tokens;
					// with fewer, nextToken throws NoSuchElementException out of this constructor.
					if (isServer) {
						serverName = st.nextToken();
						volumeName = st.nextToken();
					}
					// Counted again after server and volume are taken, so all but the last
					// remaining token form the path. Example: tokens srv, vol, dir, sub, a.jpg
					// give serverName srv, volumeName vol, pathName dir and sub joined by the
					// divider, fileName a.jpg; a one-token non-server reference gives an empty
					// path.
					icount = st.countTokens();
					for (int j = 0; j < icount - 1; j++) {
						if (pathName.length() != 0)
							pathName += Utils.pathDivider;
						pathName += st.nextToken();
					}
					fileName = st.nextToken();
				}
			}
		}

		/**
		 * Copies name, folder path and volume name from the packed part; server name and drive
		 * letter stay empty and isServer stays false, so a Mac reference never preselects Network.
		 */
		public ReferenceInfo(MacOSFileAssetRefPart refPart) {
			fileName = refPart.getName();
			// path
			pathName = refPart.getFolderPath();
			volumeName = refPart.getVolumeName();
		}

		public String getDriveLetter() {
			return driveLetter;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String filename) {
			this.fileName = filename;
		}

		public boolean isServer() {
			return isServer;
		}

		public String getPathName() {
			return pathName;
		}

		public String getServerName() {
			return serverName;
		}

		public String getVolumeName() {
			return volumeName;
		}

	}

	/**
	 * Wraps the binary data of an asset reference part in a JPack and reads three string entries
	 * from it by four-character keys; each getter swallows any exception and returns null instead.
	 */
	public static class MacOSFileAssetRefPart {

		private static final int KEY_FILE_NAME = JPack.buildKey("FNAM");
		private static final int KEY_FOLDER_PATH = JPack.buildKey("FOLD");
		private static final int KEY_VOL_NAME = JPack.buildKey("VNAM");

		AssetReferencePart assetReferencePart;
		JPack pack;

		public MacOSFileAssetRefPart(AssetReferencePart assetReferencePart) {
			this.assetReferencePart = assetReferencePart;
			// Parsed once here; the getters only look up keys in this pack.
			pack = new JPack(assetReferencePart.getBinaryData());
		}

		public String getName() {
			try {
				return pack.getString(KEY_FILE_NAME);
			} catch (Exception e) {
			}
			return null;
		}

		public String getFolderPath() {
			try {
				return pack.getString(KEY_FOLDER_PATH);
			} catch (Exception e) {
			}
			return null;
		}

		public String getVolumeName() {
			try {
				return pack.getString(KEY_VOL_NAME);
			} catch (Exception e) {
			}
			return null;
		}

	}

	/**
	 * Replaces the next button's label with the bundle text under defaults.start.
	 */
	@Override
	public String getNextButtonLabel() {
		return bundleHelper.getStringFromBundle("defaults.start");
	}

}
