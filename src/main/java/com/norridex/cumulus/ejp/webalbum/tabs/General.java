/*
 * Builds the General tab of a web album wizard: a two-column grid of sections for the title,
 * output folder, output and link options, image sizes, page layout, image ordering and skin. Every
 * widget except the title and output folder writes each edit straight into the ProjectSettings
 * that WebAlbumGeneral returns, while those two reach the settings only through save(). Each
 * createXSubPanel method builds its widgets and calls a matching readX method to load the stored
 * values. The same readX methods run again from stateChanged whenever WebAlbumGeneral fires a
 * change, so the widgets follow the current settings. Skins are the subdirectories of a "skins"
 * folder under the album root; styles come from the .css files in a skin's styles folder. A skin's
 * hints.jap file can preset several other widgets.
 */
package com.norridex.cumulus.ejp.webalbum.tabs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ejp.webalbum.panels.WebAlbumGeneral;
import com.norridex.cumulus.ejp.webalbum.store.ProjectSettings;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class General extends JPanel implements ChangeListener {

	/**
	 * Logger for this class
	 */
	private static final Logger log = Logging.getLogger(General.class);

	/**
	 * Resolved once, when the class loads, from the default locale; the renderer uses it to choose
	 * which language of a field's name to show.
	 */
	private static final int CUMULUS_LANGUAGE_ID = LanguageManager.getCumulusLanguageId(Locale.getDefault());

	/**
	 * Right-column insets are 10 pixels wider on the left than the left-column ones, which
	 * separates the columns; content panels sit 10 pixels further in than their separator.
	 */
	private static final Insets INSETS_SEPARATOR_LEFT = new Insets(10, 5, 0, 5);
	private static final Insets INSETS_SEPARATOR_RIGHT = new Insets(10, 15, 0, 5);
	private static final Insets INSETS_CONTENT_PANEL_LEFT = new Insets(5, 15, 0, 10);
	private static final Insets INSETS_CONTENT_PANEL_RIGHT = new Insets(5, 25, 0, 10);
	private static final Insets INSETS_EMPTY = new Insets(0, 0, 0, 0);
	private BundleHelper bundleHelper;

	private WebAlbumGeneral webAlbumGeneral;

	private FileChooser fileSelectionField;

	/**
	 * Captured once in the constructor; the skin list and style folders are always resolved
	 * against this value, even if WebAlbumGeneral later reports another root.
	 */
	private File webAlbumRootDirectory;

	private JRadioButton linkOriginals;

	private JRadioButton linkViaScaled;

	private JRadioButton linkOnlyScaled;

	private JCheckBox makeSlides;

	private JCheckBox useFTP;

	private JComboBox jComboBoxThumbs;

	private JComboBox thumbQualCombo;

	private JComboBox jComboBoxSlides;

	private JComboBox slidesQualCombo;

	private NumbersOnlyTextField cols;

	private NumbersOnlyTextField rows;

	private JComboBox jComboBoxSkin;

	private JComboBox jComboBoxStyle;

	private JComboBox sortingFieldChooser;

	private JCheckBox reverse;

	private WizardManager wizardManager;

	private JTextField titleField;

	private JCheckBox loadSkinSettings;

	/**
	 * Creates a new General instance
	 */
	public General(final WizardManager wizardManager, final WebAlbumGeneral webAlbumGeneral) {
		super();

		this.wizardManager = wizardManager;
		this.webAlbumGeneral = webAlbumGeneral;

		// Must be set before initComponents, because createSkinSubPanel scans the skins folder
		// beneath it.
		webAlbumRootDirectory = webAlbumGeneral.getWebAlbumRootDirectory();

		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());

		initResources();
		initComponents();

		// Registered last, after every widget exists, because stateChanged reads into all of them.
		webAlbumGeneral.addChangeListener(this);
	}

	/**
	 * Title and output folder have no listeners of their own, so their edits reach ProjectSettings
	 * only when this method runs.
	 */
	public void save() {
		// Written unconditionally, so an empty field stores an empty title.
		webAlbumGeneral.getProjectSettings().setTitle(titleField.getText());
		
		final File file = fileSelectionField.getFile();
		// With no file chosen, nothing is written, so a previously stored output path and folder
		// stay in place.
		if (file != null) {
			webAlbumGeneral.getProjectSettings().setOutputFile(file.getAbsolutePath());
			webAlbumGeneral.setOutputFolder(file);
		}
	}

	private void initResources() {
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
	}

	/**
	 * Grid rows use 'row' for full-width rows (gridwidth 2, then row++) and for paired rows, where
	 * the left cell uses 'row' and the right cell uses 'row++'. The resulting rows are: 0 title
	 * separator, 1 title, 2 output separator, 3 output folder, 4 and 5 options and link, 6 and 7
	 * sizes and layout, 8 and 9 ordering and skin.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());

		final JPanel body = new JPanel(new GridBagLayout());
		int row = 0;

		// Project title
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.projecttitle.label"))),
				new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));
		
		// Project title selection
		final JPanel projectFolderPanel = new JPanel();
		projectFolderPanel.setLayout(new BoxLayout(projectFolderPanel, BoxLayout.X_AXIS));
		projectFolderPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.project.title.label")));
		projectFolderPanel.add(Box.createHorizontalStrut(15));
		// Filled once here; readTitleSettings refreshes it when the settings change.
		titleField = new JTextField(webAlbumGeneral.getProjectSettings().getTitle());
		projectFolderPanel.add(titleField);

		body.add(projectFolderPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));

		
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.outputlocation.label"))),
				new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));

		// Output Folder selection
		final JPanel outputFolderPanel = new JPanel();
		outputFolderPanel.setLayout(new BoxLayout(outputFolderPanel, BoxLayout.X_AXIS));
		outputFolderPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.outputfolder.label")));
		outputFolderPanel.add(Box.createHorizontalStrut(15));

		final String outputStr = webAlbumGeneral.getProjectSettings().getOutputFile();
		// A null or empty stored path gives the chooser no initial file instead of a File built
		// from an empty string.
		fileSelectionField = new FileChooser(wizardManager.getWizardDialog(),
				Str.isEmpty(outputStr) ? null : new File(outputStr), true, bundleHelper, General.class.getName());

		outputFolderPanel.add(fileSelectionField);

		body.add(outputFolderPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));

		// Output options
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.outputoptions.label"))),
				new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						INSETS_SEPARATOR_LEFT, 0, 0));

		// Link options
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.linkoptions.label"))),
				new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						INSETS_SEPARATOR_RIGHT, 0, 0));

		// Make Slides, Upload via FTP
		final JPanel copyOptions = createCopyOptionsSubPanel();
		// Column 0 without incrementing 'row', so the link options in column 1 share this grid
		// row.
		body.add(copyOptions, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, INSETS_CONTENT_PANEL_LEFT, 0, 0));
		
		// Link to scaled only, linked to originals, linked to originals over scaled
		final JPanel linkOptions = createLinkOptionsSubPanel();
		// The right-hand cell advances 'row', which closes the paired row.
		body.add(linkOptions, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				INSETS_CONTENT_PANEL_RIGHT, 0, 0));
		
		// Image sizes
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.imagesizes.label"))),
				new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						INSETS_SEPARATOR_LEFT, 0, 0));

		// Page layout
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.pagelayout.label"))),
				new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						INSETS_SEPARATOR_RIGHT, 0, 0));

		// Image Sizes Panel
		final JPanel imageSizesPanel = createImageSizesSubPanel();
		body.add(imageSizesPanel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, INSETS_CONTENT_PANEL_LEFT, 0, 0));

		// Page layout Sizes Panel
		final JPanel pageLayoutPanel = createPageLayoutSubPanel();
		body.add(pageLayoutPanel, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, INSETS_CONTENT_PANEL_RIGHT, 0, 0));

		// Image Ordering
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.imageordering.label"))),
				new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						INSETS_SEPARATOR_LEFT, 0, 0));

		// Skin Settings
		body.add(ComponentHelper.createSeparator(new JLabel(
				bundleHelper.getStringFromBundle("general.skin.label"))),
				new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						INSETS_SEPARATOR_RIGHT, 0, 0));

		// Image Ordering Panel
		final JPanel imageOrderingPanel = createImageOrderingSubPanel();
		body.add(imageOrderingPanel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, INSETS_CONTENT_PANEL_LEFT, 0, 0));

		// Skin Panel
		final JPanel skinPanel = createSkinSubPanel();
		// The skin panel is built after the copy options, image sizes and page layout panels
		// because building it can apply hints.jap, and that writes into makeSlides, rows, cols and
		// the size combos.
		body.add(skinPanel, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, INSETS_CONTENT_PANEL_RIGHT, 0, 0));

		// NORTH keeps the grid at its preferred height instead of stretching it over the tab.
		add(body, BorderLayout.NORTH);
	}
	
	/**
	 * Same null-or-empty rule as the constructor path: an empty stored path clears the chooser.
	 */
	private void readOutputFolderSettings() {
		final String outputStr = webAlbumGeneral.getProjectSettings().getOutputFile();
		fileSelectionField.setFile(Str.isEmpty(outputStr) ? null : new File(outputStr));
	}

	private void readTitleSettings() {
		titleField.setText(webAlbumGeneral.getProjectSettings().getTitle());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(final ChangeEvent e) {
		// Each call adds another copy of the FTP listener from createCopyOptionsSubPanel to
		// whatever object getProjectSettings returns at that moment.
		webAlbumGeneral.getProjectSettings().addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				// Untested FTP forces the checkbox and the stored flag off. The disabling itself
				// happens in the checkbox's item listener, which setSelected(false) triggers.
				if (!projectSettings.isFTPTested()) {
					if (useFTP.isSelected()) {
						useFTP.setSelected(false);
						projectSettings.setUseFTP(false);
					}
				} else {
					useFTP.setEnabled(true);
				}
			}
		});
		
		// Every reader except readTitleSettings and readOutputFolderSettings runs while its widget
		// listeners are attached, so changed values are also written back to ProjectSettings. For
		// example, readOptionsPanelSettings selecting useFTP while FTP is untested makes the item
		// listener uncheck it again and store false.
		readTitleSettings();
		readImageSizeSettings();
		readLinkModeFromSettings();
		readOptionsPanelSettings();
		readOutputFolderSettings();
		readPageLayoutSettings();
		readSkinSettings();
		readSortingSettings();

		// The reads can change combo contents (the style list) and enabled states, so layout and
		// paint are refreshed once at the end.
		revalidate();
		repaint();
	}

	/**
	 * Three radio buttons in a ButtonGroup, so selecting one deselects the others; the chosen one
	 * is mapped to a link-mode constant.
	 */
	private JPanel createLinkOptionsSubPanel() {
		final JPanel linkOptions = new JPanel(new GridLayout(3, 1));
		
		linkOriginals = new JRadioButton(bundleHelper.getStringFromBundle("general.linktooriginals"));
		linkViaScaled = new JRadioButton(bundleHelper.getStringFromBundle("general.linktoorigsoverscaled"));
		linkOnlyScaled = new JRadioButton(bundleHelper.getStringFromBundle("general.linktoscaledonly"));
		
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(linkOriginals);
		buttonGroup.add(linkViaScaled);
		buttonGroup.add(linkViaScaled);
		buttonGroup.add(linkOnlyScaled);
		
		linkOptions.add(linkOriginals);
		linkOptions.add(linkViaScaled);
		linkOptions.add(linkOnlyScaled);
		
		// Called before the listener is attached, so loading the stored mode does not write it
		// straight back.
		readLinkModeFromSettings();
		
		// link modes: 0 = originals, 1 = originals via scaled, 2 = scaled only
		final ChangeListener changeListener = new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// Scaled-only is the fallback, so the value is defined even if neither of the
				// other two buttons is selected.
				int selected = ProjectSettings.LINKMODE_TO_SCALED_IMAGES_ONLY;
				if (linkOriginals.isSelected()) {
					selected = ProjectSettings.LINKMODE_TO_ORIGINALS;
				} else if (linkViaScaled.isSelected()) {
					selected = ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES;
				}
				
				webAlbumGeneral.getProjectSettings().setLinkMode(selected);
				
			}
		};
		
		// A ChangeListener fires on every button-model change (rollover, armed, pressed) as well
		// as selection, so the mode is recomputed often; the result depends only on which button
		// is selected.
		linkOriginals.addChangeListener(changeListener);
		linkViaScaled.addChangeListener(changeListener);
		linkOnlyScaled.addChangeListener(changeListener);
			
		return linkOptions;
	}
	
	/**
	 * Maps a stored mode to a button. For example, LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES selects
	 * linkViaScaled.
	 */
	private void readLinkModeFromSettings() {
		switch(webAlbumGeneral.getProjectSettings().getLinkMode()) {
			case ProjectSettings.LINKMODE_TO_ORIGINALS:
				linkOriginals.setSelected(true);
				break;
			case ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES:
				linkViaScaled.setSelected(true);
				break;
			// Any value other than the two constants above, including
			// LINKMODE_TO_SCALED_IMAGES_ONLY, selects scaled-only.
			default:
				linkOnlyScaled.setSelected(true);
		}
	}

	/**
	 * Holds the make-slides and FTP checkboxes. The FTP checkbox may be ticked only while
	 * ProjectSettings reports the FTP connection as tested.
	 */
	private JPanel createCopyOptionsSubPanel() {
		final JPanel copyOptions = new JPanel(new GridLayout(3, 1));

		// Checkboxes

		makeSlides = new JCheckBox(bundleHelper.getStringFromBundle("general.makeslides"));
		useFTP = new JCheckBox(bundleHelper.getStringFromBundle("general.uploadviaftp"));

		copyOptions.add(makeSlides);
		copyOptions.add(useFTP);

		// initialize
		readOptionsPanelSettings();

		// Attached after readOptionsPanelSettings, so the initial load does not trigger a write.
		makeSlides.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				projectSettings.setMakeSlides(makeSlides.isSelected());
			}
		});
		useFTP.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				// Example: the user ticks the box while FTP is untested. setSelected(false)
				// re-enters this listener with the box cleared, which stores false and disables
				// the box. The outer call then stores false again.
				if (useFTP.isSelected() && !projectSettings.isFTPTested()) {
					useFTP.setSelected(false);
				}
				projectSettings.setUseFTP(useFTP.isSelected());
				// The enabled state always follows the tested flag after any change, so an
				// untested FTP leaves the box disabled.
				useFTP.setEnabled(projectSettings.isFTPTested());
			}
		});
		
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		// Initial enabled state; otherwise the box stays enabled until the first item or settings
		// event.
		useFTP.setEnabled(projectSettings.isFTPTested());
		
		// Follows later changes to the tested flag. Losing it clears a ticked box and the stored
		// flag; gaining it re-enables the box.
		projectSettings.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				if (!projectSettings.isFTPTested()) {
					if (useFTP.isSelected()) {
						useFTP.setSelected(false);
						projectSettings.setUseFTP(false);
					}
				} else {
					useFTP.setEnabled(true);
				}
			}
		});
		
		return copyOptions;
	}

	/**
	 * At construction this runs before any listener exists. When called from stateChanged, the
	 * item listeners react to each change it makes.
	 */
	private void readOptionsPanelSettings() {
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		makeSlides.setSelected(projectSettings.makeSlides());
		useFTP.setSelected(projectSettings.useFTP());
	}

	private JPanel createImageSizesSubPanel() {
		int row = 0;
		final JPanel imageSizesPanel = new JPanel(new GridBagLayout());

		imageSizesPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.thumbnails")), new GridBagConstraints(0,
				row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Editable, so the user can type a size outside the presets; an editable JComboBox also
		// accepts any item passed to setSelectedItem.
		jComboBoxThumbs = new JComboBox(new Object[] { "40x40", "80x80", "120x120" });
		jComboBoxThumbs.setEditable(true);
		
		jComboBoxThumbs.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				// Only SELECTED is handled, so the DESELECTED half of a selection change does not
				// write a stale value.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
					projectSettings.setThumbnailSize((String) jComboBoxThumbs.getSelectedItem());
				}
			}
		});
		imageSizesPanel.add(jComboBoxThumbs, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));

		thumbQualCombo = new JComboBox(new Object[] { bundleHelper.getStringFromBundle("general.thumbnailquality.0"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.1"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.2"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.3"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.4"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.5"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.6"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.7"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.8"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.9"),
				bundleHelper.getStringFromBundle("general.thumbnailquality.10") });
		
		// Stores the index, 0 to 10, matching the quality keys above. It fires for both the
		// deselected and the selected event, and each event reads the combo's current index.
		thumbQualCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent itemEvent) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				projectSettings.setThumbnailQuality(thumbQualCombo.getSelectedIndex());
			}
		});
		imageSizesPanel.add(thumbQualCombo, new GridBagConstraints(2, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

		imageSizesPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.images")), new GridBagConstraints(0,
				row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		// Same editable behaviour as the thumbnail combo, with slide presets.
		jComboBoxSlides = new JComboBox(new Object[] { "400x400", "800x800" });
		jComboBoxSlides.setEditable(true);
		
		jComboBoxSlides.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
					projectSettings.setSlidesSize((String) jComboBoxSlides.getSelectedItem());
				}
			}
		});
		
		imageSizesPanel.add(jComboBoxSlides, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 0), 0, 0));

		slidesQualCombo = new JComboBox(new Object[] { bundleHelper.getStringFromBundle("general.slidesquality.0"),
				bundleHelper.getStringFromBundle("general.slidesquality.1"),
				bundleHelper.getStringFromBundle("general.slidesquality.2"),
				bundleHelper.getStringFromBundle("general.slidesquality.3"),
				bundleHelper.getStringFromBundle("general.slidesquality.4"),
				bundleHelper.getStringFromBundle("general.slidesquality.5"),
				bundleHelper.getStringFromBundle("general.slidesquality.6"),
				bundleHelper.getStringFromBundle("general.slidesquality.7"),
				bundleHelper.getStringFromBundle("general.slidesquality.8"),
				bundleHelper.getStringFromBundle("general.slidesquality.9"),
				bundleHelper.getStringFromBundle("general.slidesquality.10") });
		
		slidesQualCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent itemEvent) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				projectSettings.setSlidesQuality(slidesQualCombo.getSelectedIndex());
			}
		});
		
		imageSizesPanel.add(slidesQualCombo, new GridBagConstraints(2, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

		// The listeners are already attached, so selecting the stored values here also writes them
		// back to ProjectSettings.
		readImageSizeSettings();
		return imageSizesPanel;
	}

	/**
	 * Because the size combos are editable, a stored size not among the presets is still shown.
	 * For example, "200x200" becomes the selected item rather than being ignored.
	 */
	private void readImageSizeSettings() {
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		
		final String thumbnailSize = projectSettings.getThumbnailSize();
		jComboBoxThumbs.setSelectedItem(thumbnailSize);

		// The stored quality is used directly as an index; JComboBox rejects an index outside 0 to
		// 10 with IllegalArgumentException.
		thumbQualCombo.setSelectedIndex(projectSettings.getThumbnailQuality());

		final String slidesSize = projectSettings.getSlidesSize();
		jComboBoxSlides.setSelectedItem(slidesSize);

		slidesQualCombo.setSelectedIndex(projectSettings.getSlidesQuality());
	}

	private JPanel createPageLayoutSubPanel() {
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		
		final JPanel pageLayoutPanel = new JPanel(new GridBagLayout());

		pageLayoutPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.columns")), new GridBagConstraints(0,
				0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Both fields start from the stored column and row counts; their document listeners below
		// keep the settings in step.
		cols = new NumbersOnlyTextField(projectSettings.getLayoutCols(), 4);
		pageLayoutPanel.add(cols, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));

		pageLayoutPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.rows")), new GridBagConstraints(0, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		rows = new NumbersOnlyTextField(projectSettings.getLayoutRows(), 4);
		pageLayoutPanel.add(rows, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 0), 0, 0));

		// Every keystroke, deletion or paste updates the stored column count at once; there is no
		// separate commit step.
		cols.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(final DocumentEvent e) {
				save();
			}

			public void insertUpdate(final DocumentEvent e) {
				save();
			}

			public void removeUpdate(final DocumentEvent e) {
				save();
			}

			private void save() {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				// A field with no value stores 0. For example, deleting the only digit of "4"
				// fires removeUpdate and sets the columns to 0.
				if (cols.hasValue()) {
					projectSettings.setLayoutCols(cols.getValue());
				} else {
					projectSettings.setLayoutCols(0);
				}
			}
		});
		rows.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(final DocumentEvent e) {
				save();
			}

			public void insertUpdate(final DocumentEvent e) {
				save();
			}

			public void removeUpdate(final DocumentEvent e) {
				save();
			}

			private void save() {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				if (rows.hasValue()) {
					projectSettings.setLayoutRows(rows.getValue());
				} else {
					projectSettings.setLayoutRows(0);
				}
			}
		});

		return pageLayoutPanel;
	}

	private void readPageLayoutSettings() {
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		cols.setValue(projectSettings.getLayoutCols());
		rows.setValue(projectSettings.getLayoutRows());
	}

	private JPanel createSkinSubPanel() {
		// A missing or non-directory skins folder leaves an empty array, so the skin combo ends up
		// empty.
		final File rootDir = webAlbumRootDirectory;
		File[] skins = new File[0];
		final File skinDir = new File(rootDir, "skins");
		// Only subdirectories count as skins; plain files in the folder are skipped. The sort
		// follows File.compareTo, whose case handling depends on the platform.
		if (skinDir.exists() && skinDir.isDirectory()) {
			skins = skinDir.listFiles(new FileFilter() {
				public boolean accept(final File file) {
					return file != null && file.isDirectory();
				}
			});

			// sort skin files alphabetically
			Arrays.sort(skins);
		}

		int row = 0;
		final JPanel skinPanel = new JPanel(new GridBagLayout());

		skinPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.skin")), new GridBagConstraints(0, row, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Items are the directory names; the listener below turns a name back into a folder under
		// skinDir.
		jComboBoxSkin = new JComboBox();
		for (File skin : skins) {
			jComboBoxSkin.addItem(skin.getName());
		}
		skinPanel.add(jComboBoxSkin, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));

		skinPanel.add(new JLabel(bundleHelper.getStringFromBundle("general.style")), new GridBagConstraints(0, row, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		jComboBoxStyle = new JComboBox();
		skinPanel.add(jComboBoxStyle, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 0), 0, 0));

		// Adding the first item auto-selects it. Clearing the selection makes readSkinSettings'
		// later choice, even index 0, a real change that fires the skin listener. No listeners are
		// attached yet, so the reset itself writes nothing.
		jComboBoxSkin.setSelectedIndex(-1);
		jComboBoxStyle.setSelectedIndex(-1);

		// Choosing a skin points WebAlbumGeneral at its folder, stores the name, and reloads the
		// style list. It tries to keep the previous style and otherwise falls back to the first
		// one.
		jComboBoxSkin.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
					final String skinName = (String) jComboBoxSkin.getSelectedItem();
					// Uses the skinDir captured when the panel was built, not a newly resolved
					// root.
					final File selectedSkinDir = new File(skinDir, skinName);
					webAlbumGeneral.setSkinFolder(selectedSkinDir);
					
					projectSettings.setSkinName(skinName);
					
					// remember the style before setSkinStyles resets it
					final String skinStyle = projectSettings.getSkinStyle();

					// setSkinStyles stores null as the skin style, so the stored style had to be
					// read just before this call.
					setSkinStyles(jComboBoxStyle, skinName, skinDir);

					// Example: with styles ["blue", "dark"] and a stored "dark", index 1 is
					// chosen. A style missing from the new skin falls back to index 0.
					int styleIdx = ((DefaultComboBoxModel) jComboBoxStyle.getModel()).getIndexOf(skinStyle);
					if (styleIdx == -1) {
						styleIdx = 0;
					}

					jComboBoxStyle.setSelectedIndex(styleIdx);
					
					// Applied after the style list is rebuilt, so a "style" hint can find its
					// entry in the new skin's list.
					if (loadSkinSettings.isSelected()) {
						installSkinRecommendations(selectedSkinDir);
					}
				}
			}
		});

		// Restores a non-null stored style after setSkinStyles clears it. Only SELECTED is
		// handled, so the DESELECTED event fired by removeAllItems leaves the null in place.
		jComboBoxStyle.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
					projectSettings.setSkinStyle((String)jComboBoxStyle.getSelectedItem());
				}
			}
		});

		// Created before readSkinSettings runs below, because the skin listener that run can
		// trigger reads this checkbox.
		loadSkinSettings = new JCheckBox(bundleHelper.getStringFromBundle("general.loadsettings"), webAlbumGeneral
				.getProjectSettings().getLoadSkinSettings());
		skinPanel.add(loadSkinSettings, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

		// Written on every button-model change, not only on toggles; the value stored is always
		// the current selection.
		loadSkinSettings.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				projectSettings.setLoadSkinSettings(loadSkinSettings.isSelected());
			}
		});

		// init
		readSkinSettings();
		return skinPanel;
	}

	/**
	 * Restores skin and style from the stored names, falling back to the first entry of each list
	 * when a name is not found.
	 */
	private void readSkinSettings() {
		final File rootDir = webAlbumRootDirectory;
		final File skinDir = new File(rootDir, "skins");

		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		// A stored skin that is no longer on disk maps to index 0, the first skin in sorted order.
		int skinIdx = ((DefaultComboBoxModel) jComboBoxSkin.getModel()).getIndexOf(projectSettings.getSkinName());
		if (skinIdx == -1) {
			skinIdx = 0;
		}
		
		// Guarded because selecting index 0 on an empty combo throws. If the index differs from
		// the current selection, the skin listener fires and may apply hints.jap.
		if (jComboBoxSkin.getModel().getSize() > 0) {
			jComboBoxSkin.setSelectedIndex(skinIdx);
		}
		
		// Read after any skin-listener run above, because the setSkinStyles call below stores null
		// as the style.
		final String storedStyle = projectSettings.getSkinStyle();

		setSkinStyles(jComboBoxStyle, (String) jComboBoxSkin.getSelectedItem(), skinDir);

		int styleIdx = ((DefaultComboBoxModel) jComboBoxStyle.getModel()).getIndexOf(storedStyle);
		if (styleIdx == -1) {
			styleIdx = 0;
		}

		// An empty style list leaves the style combo without a selection instead of selecting
		// index 0.
		if (styleIdx < jComboBoxStyle.getModel().getSize()) {
			jComboBoxStyle.setSelectedIndex(styleIdx);
		}
	}

	/**
	 * Applies a skin's optional hints.jap, a java.util.Properties file, by setting widgets. Their
	 * listeners then carry the values into ProjectSettings. Keys are matched case-insensitively.
	 */
	private void installSkinRecommendations(final File skinDir) {
		final File recommendationFile = new File(skinDir, "hints.jap");
		if (recommendationFile.exists() && recommendationFile.isFile()) {
			final Properties properties = new Properties();
			try {
				final FileInputStream in = new FileInputStream(recommendationFile);
				try {
					properties.load(in);
				} finally {
					in.close();
				}

				// Properties enumerates keys in no defined order; each key sets a different
				// widget, so the order does not change the result.
				final Enumeration names = properties.propertyNames();
				while (names.hasMoreElements()) {
					final String name = (String) names.nextElement();
					if (name.equalsIgnoreCase("rows")) {
						// Integer.parseInt throws NumberFormatException for a non-numeric value.
						// Only IOException is caught below, so such an exception leaves this
						// method.
						final int rows = Integer.parseInt(properties.getProperty(name));
						this.rows.setValue(rows);
					} else if (name.equalsIgnoreCase("cols")) {
						final int cols = Integer.parseInt(properties.getProperty(name));
						this.cols.setValue(cols);
					} else if (name.equalsIgnoreCase("urlencode")) {
						// ignored
					} else if (name.equalsIgnoreCase("imagesize")) {
						// "imagesize" sets the slide size and "thumbsize" the thumbnail size;
						// being editable, the combos accept any string.
						jComboBoxSlides.setSelectedItem(properties.getProperty(name));
					} else if (name.equalsIgnoreCase("thumbsize")) {
						jComboBoxThumbs.setSelectedItem(properties.getProperty(name));
					} else if (name.equalsIgnoreCase("slides")) {
						// Only "true", in any letter case, ticks make-slides; any other value,
						// including a missing one, clears it.
						makeSlides.setSelected("true".equalsIgnoreCase(properties.getProperty(name)) ? true : false);
					} else if (name.equalsIgnoreCase("style")) {
						String styleName = properties.getProperty(name);

						if (!Str.isEmpty(styleName)) {
							// strip .css
							if (styleName.endsWith(".css")) {
								// Removes only the trailing extension: "dark.css" becomes "dark",
								// the name the style combo lists.
								final int idx = styleName.lastIndexOf(".css");
								styleName = styleName.substring(0, idx);
							}

							// An unknown style falls back to the first entry, matching the skin
							// listener's rule.
							int styleIdx = ((DefaultComboBoxModel) this.jComboBoxStyle.getModel()).getIndexOf(styleName);
							if (styleIdx == -1) {
								styleIdx = 0;
							}

							this.jComboBoxStyle.setSelectedIndex(styleIdx);
						}
					}
				}
			} catch (final IOException e) {
				// A read failure is logged and the remaining hints are skipped; values already
				// applied stay applied.
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Rebuilds the style list for one skin and stores null as the style; callers reselect a style
	 * afterwards.
	 */
	private void setSkinStyles(final JComboBox jComboBoxStyle, final String skin, final File skinsDir) {
		jComboBoxStyle.removeAllItems();

		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		// Cleared so a style from the previous skin is not kept once the list changes.
		projectSettings.setSkinStyle(null);
		
		// Styles are searched in the "styles" subfolder of the named skin's directory.
		final File skinDir = new File(skinsDir, skin + "/styles");

		if (skinDir.exists() && skinDir.isDirectory()) {
			final File[] styles = skinDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(final File pathname) {
					// The extension test ignores case, so "Dark.CSS" is accepted.
					return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".css");
				}
			});

			for (File style : styles) {
				final String styleName = style.getName();
				// Drops the last four characters, the extension: "Dark.CSS" becomes "Dark".
				// Entries keep the order listFiles returns; they are not sorted.
				jComboBoxStyle.addItem(styleName.substring(0, styleName.length() - 4));
			}
		}

		// The style combo is disabled when the skin has no styles.
		jComboBoxStyle.setEnabled(jComboBoxStyle.getItemCount() > 0);
	}

	/**
	 * Make and return the Image Ordering Subpanel
	 */
	private JPanel createImageOrderingSubPanel() {
		final JPanel imageOrderingPanel = new JPanel(new GridBagLayout());

		// Items are FieldDefinition objects; the renderer below shows their names and the listener
		// stores their UID.
		final Object objects[] = webAlbumGeneral.getSortedListOfSortableFields().toArray();
		sortingFieldChooser = new JComboBox(objects);
		sortingFieldChooser.setRenderer(new MyCellRenderer());

		imageOrderingPanel.add(sortingFieldChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_EMPTY, 0, 0));

		reverse = new JCheckBox(bundleHelper.getStringFromBundle("general.reversesortingorder"));

		imageOrderingPanel.add(reverse, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		// Written on every button-model change; the value stored is the checkbox's current state.
		reverse.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
				projectSettings.setSortingReversed(reverse.isSelected());
			}
		});

		sortingFieldChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Stores the field's UID rather than its position, so the choice does not
					// depend on list order.
					final FieldDefinition fieldDefinition = (FieldDefinition) sortingFieldChooser.getSelectedItem();
					final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
					projectSettings.setSortingField(fieldDefinition.getFieldUID());
				}
			}
		});

		// Runs with the listener attached, so selecting a stored field other than the first also
		// writes it back.
		readSortingSettings();

		return imageOrderingPanel;
	}

	/**
	 * Read from the web project to populate the GUI
	 */
	private void readSortingSettings() {
		// The index is found in a fresh copy of the field list but applied to the combo built once
		// at creation, so both must hold the same fields in the same order.
		final ProjectSettings projectSettings = webAlbumGeneral.getProjectSettings();
		final Object objects[] = webAlbumGeneral.getSortedListOfSortableFields().toArray();

		reverse.setSelected(projectSettings.isSortingReversed());

		final GUID guid = projectSettings.getSortingField();

		// A null stored UID, or a UID not in the list, selects the first field.
		int pos = 0;
		if (guid != null) {
			for (int i = 0; i < objects.length; i++) {
				final FieldDefinition fieldDefinition = (FieldDefinition) objects[i];
				if (fieldDefinition.getFieldUID().equals(guid)) {
					pos = i;
					break;
				}
			}
		}
		// Example: a stored UID matching the third field gives pos 2; no match keeps pos 0.
		sortingFieldChooser.setSelectedIndex(pos);
	}

	/**
	 * Renderer class to render field names for the sortingFieldChooser
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer {
		/**
		 * Creates a new MyCellRenderer instance
		 */
		public MyCellRenderer() {
			super();
			// A one-pixel empty border gives each entry a small gap around its text.
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int,
		 *      boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			// Each item is a FieldDefinition; its name is shown in the language resolved from the
			// default locale.
			final FieldDefinition descriptor = (FieldDefinition) value;
			setText(descriptor.getName(CUMULUS_LANGUAGE_ID));

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setEnabled(list.isEnabled());
			// JLabel is not opaque by default; without this the selection background set above
			// would not be painted.
			setOpaque(true);
			return this;
		}
	}

}
