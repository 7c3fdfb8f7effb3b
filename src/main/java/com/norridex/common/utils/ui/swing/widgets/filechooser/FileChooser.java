package com.norridex.common.utils.ui.swing.widgets.filechooser;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * A FileChooser is used to allow users to select a file for opening or saving
 * purposes. 
 *
 */

public class FileChooser extends AbstractFileChooser
{
	/**
	 * The fallback string provider - for the case that there has been
	 * no bundle helper passed on when instantiating this class, or it has no
	 * string for a key.
	 */
	static BundleHelper bundleHelperFallback = BundleHelper.getInstance(FileChooser.class.getClassLoader(), "javautils");

	//--------------------------------------------------------------------------

	/**
	 * This is the bundle prefix of the labels we need to modify for the
	 * JFileChooser component.
	 */
	private static final String BUNDLE_PREFIX = "com.norridex.ui.filedialog.";

	/**
	 * Combined with each label, this forms Swing's UIManager key, such as
	 * "FileChooser.cancelButtonText".
	 */
	private static final String INTERNAL_PREFIX = "FileChooser.";

	private static final String[] GENERIC_BUNDLE_LABELS =
	{
		"acceptAllFileFilterText",
		"allFilesLabelText",
		"approveOption",
		"byDateText",
		"byNameText",
		"cancelButtonText",
		"cancelButtonToolTipText",
		"chooseButtonText",
		"createButtonText",
		"deleteFileButtonText",
		"detailsViewButtonAccessibleName",
		"detailsViewButtonToolTipText",
		"directoryDescriptionText",
		"fileAttrHeaderText",
		"fileDateHeaderText",
		"fileNameHeaderText",
		"fileNameLabelText",
		"fileSizeHeaderText",
		"filesLabelText",
		"filesOfTypeLabelText",
		"fileTypeHeaderText",
		"foldersLabelText",
		"homeFolderAccessibleName",
		"homeFolderToolTipText",
		"listViewButtonAccessibleName",
		"listViewButtonToolTipText",
		"lookInLabelText",
		"newFolderAccessibleName",
		"newFolderButtonText",
		"newFolderErrorText",
		"newFolderExistsErrorText",
		"newFolderPromptText",
		"newFolderTitleText",
		"newFolderToolTipText",
		"pathLabelText",
		"renameFileButtonText",
		"saveInLabelText",
		"untitledFolderName",
		"untitledFileName",
		"upFolderAccessibleName",
		"upFolderToolTipText",
	};

	private static String[] INTERNAL_BUNDLE_LABELS = null;
	private static String[] BUNDLE_LABELS = null;

	static {
		// Since these are used for the UI Manager, they have to follow the
		// Java syntax.
		INTERNAL_BUNDLE_LABELS = new String[GENERIC_BUNDLE_LABELS.length];
		// The three arrays are parallel. Index i of each refers to the same label, for example
		// "cancelButtonText", "FileChooser.cancelButtonText" and
		// "com.norridex.ui.filedialog.cancelButtonText".
		for (int i = 0; i < GENERIC_BUNDLE_LABELS.length; ++i) {
			String label = GENERIC_BUNDLE_LABELS[i];
			INTERNAL_BUNDLE_LABELS[i] = INTERNAL_PREFIX + label;
		}
		// Keys used to look the labels up in the bundles.
		BUNDLE_LABELS = new String[GENERIC_BUNDLE_LABELS.length];
		for (int i = 0; i < BUNDLE_LABELS.length; ++i) {
			String label = GENERIC_BUNDLE_LABELS[i];
			BUNDLE_LABELS[i] = BUNDLE_PREFIX + label;
		}
	}

	//--------------------------------------------------------------------------

	/**
	 * Localizable dialog title.
	 */

	public final static String BUNDLE_DIALOG_TITLE = BUNDLE_PREFIX + "dialogTitle";

	/**
	 * Localizable default approve button caption.
	 */

	public final static String BUNDLE_APPROVE_OPTION_TEXT = BUNDLE_PREFIX + "approveOption";

	//--------------------------------------------------------------------------

	private boolean directoriesOnly;	// True we use it for folder selection.

	private BundleHelper bundleHelper;		// the bundle helper from where we get our strings

	private FileFilter fileFilter;	// if we have an extension filter coming with the constructor

	//--------------------------------------------------------------------------
	// Constants
	//--------------------------------------------------------------------------

	/**
	 * Dialog mode.
	 */
	public enum Mode {
		OPEN, SAVE
	}
	
	//--------------------------------------------------------------------------
	// Member Data
	//--------------------------------------------------------------------------
	
	/**
	 * The mode in which the dialog is shown.
	 */
	private Mode mode = Mode.OPEN;

	/**
	 * The JFileChooser dialog.
	 */
	private JFileChooser fileChooserDialog = null;

	//------------------------------------------------------------------------------
	// Construction
	//------------------------------------------------------------------------------

	/**
	 * Constructor for descendants of the class {@link JFrame}.
	 *
	 * @param frame the frame. This parameter must not be null.
	 * @param file the file. This parameter could be null to make the control
	 *             display empty.
	 * @param foldersOnly indicate if file selector only, or folder that is
	 *                    returned
	 * @param bundleHelper a helper used to retrieve localizable strings
	 * @param prefsKey the preferences key used to store JFileChooser paths
	 */

	public FileChooser(JFrame frame,
					   File file,
					   boolean foldersOnly,
					   BundleHelper bundleHelper,
					   String prefsKey)
	{
		this(frame, file, foldersOnly, bundleHelper, null, prefsKey);
	}

	//--------------------------------------------------------------------------

	/**
	 * Constructor for descendants of the class {@link Component}.
	 *
	 * @param component the component. This parameter must not be null
	 * @param file the file. This parameter could be null to make the control
	 *             display empty.
	 * @param foldersOnly indicate if file selector only, or folder that is
	 *                    returned
	 * @param bundleHelper a helper used to retrieve localizable strings
	 * @param prefsKey the preferences key used to store JFileChooser paths
	 */

	public FileChooser(Component component,
					   File file, boolean foldersOnly,
					   BundleHelper bundleHelper,
					   String prefsKey)
	{
		this(component, file, foldersOnly, bundleHelper, null, prefsKey);
	}

	//--------------------------------------------------------------------------

	/**
	 * Constructor for descendants of the class {@link JFrame}.
	 *
	 * @param frame the parent frame. This parameter must not be null.
	 * @param file the file. This parameter could be null to make the control
	 *             display empty.
	 * @param foldersOnly indicate if file selector only, or folder that is
	 *                    returned
	 * @param bundleHelper a helper used to retrieve localizable strings
	 * @param fileFilter the filter which pre-selects files
	 * @param prefsKey the preferences key used to store JFileChooser paths
	 */

	public FileChooser(JFrame frame,
					   File file,
					   boolean foldersOnly,
					   BundleHelper bundleHelper,
					   FileFilter fileFilter,
					   String prefsKey)
	{
		this((Component) frame, file, foldersOnly, bundleHelper, fileFilter, prefsKey);
	}

	//--------------------------------------------------------------------------

	/**
	 * Constructor for descendants of the class {@link Component}.
	 *
	 * @param component the parent component. This parameter must not be null
	 * @param file the file. This parameter could be null to make the control
	 *             display empty.
	 * @param foldersOnly indicate if file selector only, or folder that is
	 *                    returned
	 * @param bundleHelper a helper used to retrieve localizable strings
	 * @param fileFilter the filter which pre-selects files
	 * @param prefsKey the preferences key used to store JFileChooser paths
	 */

	public FileChooser(Component component,
					   File file,
					   boolean foldersOnly,
					   BundleHelper bundleHelper,
					   FileFilter fileFilter,
					   String prefsKey)
	{
		// A null file becomes "", which the base class treats as no selection. Otherwise the
		// absolute path is stored.
		super(component, (file == null ? "" : file.getAbsolutePath()), prefsKey);

		this.directoriesOnly = foldersOnly;
		this.bundleHelper = bundleHelper;
		this.fileFilter = fileFilter;
	}

	//------------------------------------------------------------------------------
	// Member Access
	//------------------------------------------------------------------------------

	public void setMode(final Mode mode) {
		// Takes effect at the next browse.
		this.mode = mode;
	}

	//--------------------------------------------------------------------------

	/**
	 * @return the file currently selected. May be null.
	 */
	public File getFile()
	{
		String value = (String) getValue();

		// An empty value maps back to null, mirroring setFile(null).
		return Str.isEmpty(value) ? null : new File(value);
	}

	//--------------------------------------------------------------------------

	/**
	 * Set the current file. This method may fire ChangeEvent notifications.
	 *
	 * @param file the current file. This may be null.
	 */
	public void setFile(File file)
	{
		setValue(file == null ? "" : file.getAbsolutePath());
	}

	//--------------------------------------------------------------------------

	@Override
	protected Action getBrowseAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {

				// Update the look and feel with the localized texts.

				Locale locale = Locale.getDefault();

				// UIManager.put changes defaults for the whole application. The loop runs before
				// the JFileChooser is first created, so the dialog is built with these texts.
				for (int i = 0; i < INTERNAL_BUNDLE_LABELS.length; ++i) {
					String iLabel = INTERNAL_BUNDLE_LABELS[i];
					String bLabel = BUNDLE_LABELS[i];

					String stringFromBundle;
					
					// A bundle string wins over the look and feel's own text.
					stringFromBundle = getResource(bLabel, true);

					// Otherwise look the internal Java string up in the
					// UI Manager, using the locale-aware getString() via
					// reflection if it is available.
					
					if (stringFromBundle == null) {
						// Any failure of the reflective call, including a missing method, falls
						// back to the plain UIManager lookup.
						try {
							Method getStringMethod = UIManager.class.getMethod(
								"getString", Object.class, java.util.Locale.class);
							stringFromBundle = (String)getStringMethod.invoke(null, iLabel, locale);
						}
						catch (Exception e) {
							// fall back to the plain getString() method from the UI Manager.
							stringFromBundle = UIManager.getString(iLabel);
						}							
					}
					
					// When no text is found, the existing UIManager value is left untouched.
					if (stringFromBundle != null) {
						UIManager.put(iLabel, stringFromBundle);
					}
				}
				
				// default icon, custom title

				if (fileChooserDialog == null) {
					// One JFileChooser is reused per instance, so its current directory carries
					// over between browses.
					fileChooserDialog = new JFileChooser();
				}

				// set JFileChooser head directory to the current file setting
				fileChooserDialog.setSelectedFile(getFile());

				// if set, add the filter to the dialog
				if (fileFilter != null) {
					fileChooserDialog.setFileFilter(fileFilter);
				}

				fileChooserDialog.setDialogTitle(getResource(BUNDLE_DIALOG_TITLE, false));

				if (directoriesOnly) {
					// Limit choice to folders
					fileChooserDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				}

				// Set the default text for the approve button

				fileChooserDialog.setApproveButtonText(getResource(BUNDLE_APPROVE_OPTION_TEXT, false));
				
				// Show in the correct mode.
				int retval;
				if (mode == Mode.SAVE) {
					retval = fileChooserDialog.showSaveDialog(parent);
				} else {
					retval = fileChooserDialog.showOpenDialog(parent);
				}
				// Cancel or error leaves the value unchanged. On approve, setFile fires events and
				// saves history only if the path differs.
				if (retval == JFileChooser.APPROVE_OPTION)
					setFile(fileChooserDialog.getSelectedFile());
			}
		}; // AbstractAction
	}

	//--------------------------------------------------------------------------

	protected String getResource(String key, boolean ignoreError) {
		// The instance's own helper is tried first and always ignores errors. ignoreError only
		// affects the shared fallback lookup.
		String result = null;
		if (bundleHelper != null) {
			result = bundleHelper.getStringFromBundle(key, true);
		}
		if (result == null) {
			result = bundleHelperFallback.getStringFromBundle(key, ignoreError);
		}
		return result;
	}
}
