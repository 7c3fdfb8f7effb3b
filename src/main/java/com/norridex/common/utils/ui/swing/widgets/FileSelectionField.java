/*
 * Provides a text field that holds a File and opens a Swing file chooser to replace it. When the
 * browse action runs, it first loads localized labels for every known file-chooser key into the
 * UIManager defaults. It then builds a JFileChooser from the current value, the optional filter,
 * the directories-only flag and the dialog type, and stores the approved selection through
 * setFile. Strings come from the helper given to the constructor and, when that has none, from the
 * shared "javautils" fallback helper.
 */
package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.AbstractFileChooser;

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

public class FileSelectionField extends AbstractFileChooser {

  /**
   * Static initializers run in textual order, and this one caches the class in
   * fileSelectionFieldClass. That field is declared later without an initializer, so the value set
   * here is not reset.
   */
  static BundleHelper bundleHelperFallback = BundleHelper.getInstance(
      ((FileSelectionField.fileSelectionFieldClass == null)
          ? (fileSelectionFieldClass = loadClass("com.norridex.common.utils.ui.swing.widgets.FileSelectionField"))
          : FileSelectionField.fileSelectionFieldClass).getClassLoader(), "javautils");

  private static final String BUNDLE_PREFIX = "com.norridex.ui.filedialog.";

  private static final String INTERNAL_PREFIX = "FileChooser.";

  /**
   * Each name yields two keys. For example, "approveOption" gives
   * "com.norridex.ui.filedialog.approveOption" and "FileChooser.approveOption".
   */
  private static final String[] GENERIC_BUNDLE_LABELS = { "acceptAllFileFilterText", "allFilesLabelText",
      "approveOption", "byDateText", "byNameText", "cancelButtonText", "cancelButtonToolTipText", "chooseButtonText",
      "createButtonText", "deleteFileButtonText", "detailsViewButtonAccessibleName", "detailsViewButtonToolTipText",
      "directoryDescriptionText", "fileAttrHeaderText", "fileDateHeaderText", "fileNameHeaderText", "fileNameLabelText",
      "fileSizeHeaderText", "filesLabelText", "filesOfTypeLabelText", "fileTypeHeaderText", "foldersLabelText",
      "homeFolderAccessibleName", "homeFolderToolTipText", "listViewButtonAccessibleName", "listViewButtonToolTipText",
      "lookInLabelText", "newFolderAccessibleName", "newFolderButtonText", "newFolderErrorText",
      "newFolderExistsErrorText", "newFolderPromptText", "newFolderTitleText", "newFolderToolTipText",
      "pathLabelText", "renameFileButtonText", "saveInLabelText", "untitledFolderName", "untitledFileName",
      "upFolderAccessibleName", "upFolderToolTipText" };

  /**
   * Parallel to GENERIC_BUNDLE_LABELS and BUNDLE_LABELS: one index names the same label in all
   * three arrays, and the browse action relies on that pairing.
   */
  static String[] INTERNAL_BUNDLE_LABELS = null;
  static String[] BUNDLE_LABELS = null;

  static {
    int i;
    INTERNAL_BUNDLE_LABELS = new String[GENERIC_BUNDLE_LABELS.length];

    // Index 5, "cancelButtonText", becomes "FileChooser.cancelButtonText" here and
    // "com.norridex.ui.filedialog.cancelButtonText" in the next loop.
    for (i = 0; i < GENERIC_BUNDLE_LABELS.length; i++) {
      String label = GENERIC_BUNDLE_LABELS[i];
      INTERNAL_BUNDLE_LABELS[i] = new StringBuffer().append(INTERNAL_PREFIX).append(label).toString();
    }
    BUNDLE_LABELS = new String[GENERIC_BUNDLE_LABELS.length];
    for (i = 0; i < BUNDLE_LABELS.length; i++) {
      String label = GENERIC_BUNDLE_LABELS[i];
      BUNDLE_LABELS[i] = new StringBuffer().append(BUNDLE_PREFIX).append(label).toString();
    }
  }

  public static final String BUNDLE_DIALOG_TITLE = BUNDLE_PREFIX + "dialogTitle";
  public static final String BUNDLE_APPROVE_OPTION_TEXT = BUNDLE_PREFIX + "approveOption";
  public static final int DIALOG_TYPE_OPEN = 1;
  public static final int DIALOG_TYPE_SAVE = 2;

  boolean directoriesOnly;
  private BundleHelper bundleHelper;
  /**
   * Only DIALOG_TYPE_SAVE selects a save dialog; every other value, including unknown ones, opens
   * an open dialog.
   */
  int dialogType = DIALOG_TYPE_OPEN;
  FileFilter fileFilter;

  public FileSelectionField(JFrame parent, File file, boolean directoriesOnly, BundleHelper helper) {
    // The cast selects the Component overload; without it this call would resolve to this same
    // JFrame constructor. A columns value of -1 is passed when the caller gives none.
    this((Component) parent, file, directoriesOnly, -1, helper);
  }

  public FileSelectionField(Component parent, File file, boolean directoriesOnly, BundleHelper helper) {
    this(parent, file, directoriesOnly, -1, helper);
  }

  public FileSelectionField(JFrame parent, File file, boolean directoriesOnly, int columns, BundleHelper bundleHelper) {
    this((Component) parent, file, directoriesOnly, columns, bundleHelper, (FileFilter) null);
  }

  public FileSelectionField(Component parent, File file, boolean directoriesOnly, int columns,
      BundleHelper bundleHelper) {
    this(parent, file, directoriesOnly, columns, bundleHelper, null);
  }

  public FileSelectionField(JFrame parent, File file, boolean directoriesOnly, int columns,
      BundleHelper bundleHelper, FileFilter fileFilter) {
    this((Component) parent, file, directoriesOnly, columns, bundleHelper, fileFilter);
  }

  /**
   * Every other constructor ends here. A null file leaves the text empty, and a null helper or
   * filter is allowed.
   */
  public FileSelectionField(Component parent, File file, boolean directoriesOnly, int columns,
      BundleHelper bundleHelper, FileFilter fileFilter) {
    super(parent, file, file == null ? "" : file.getAbsolutePath(), columns);
    this.directoriesOnly = directoriesOnly;
    this.bundleHelper = bundleHelper;
    this.fileFilter = fileFilter;
  }

  public void setDialogType(int dialogType) {
    this.dialogType = dialogType;
  }

  public File getFile() {
    return (File) getValue();
  }

  public void setFile(File file) {
    setValue(file, file == null ? "" : file.getAbsolutePath());
  }

  protected Action getBrowseAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        Locale locale = Locale.getDefault();
        for (int i = 0; i < INTERNAL_BUNDLE_LABELS.length; i++) {
          String iLabel = INTERNAL_BUNDLE_LABELS[i];
          String bLabel = BUNDLE_LABELS[i];
          // Missing keys are ignored here, so an absent label falls through to the UIManager
          // default instead of being reported.
          String stringFromBundle = getResource(bLabel, true);
          if (stringFromBundle == null) {
            try {
              // Looks up UIManager.getString(Object, Locale) by reflection and invokes it
              // statically; if any step throws, the catch uses the locale-less getString.
              Method method = ((uiManagerClass == null) ? (uiManagerClass = loadClass("javax.swing.UIManager"))
                  : uiManagerClass).getMethod("getString",
                      (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass,
                      (localeClass == null) ? (localeClass = loadClass("java.util.Locale")) : localeClass);
              stringFromBundle = (String) (method.invoke(null, iLabel, locale));
            } catch (Exception e) {
              stringFromBundle = javax.swing.UIManager.getString(iLabel);
            }
          }
          if (stringFromBundle != null) {
            // Writes into the global UIManager defaults, so the label also applies to file
            // choosers opened later elsewhere in the application.
            javax.swing.UIManager.put(iLabel, stringFromBundle);
          }
        }
        // The chooser starts at the current value; when that is null, JFileChooser opens in its
        // default directory.
        JFileChooser fc = new JFileChooser((File) FileSelectionField.this.getValue());

        if (fileFilter != null) {
          fc.setFileFilter(fileFilter);
        }
        // Passes false, so the fallback helper is not told to ignore a missing title or
        // approve-button key.
        fc.setDialogTitle(getResource(BUNDLE_DIALOG_TITLE, false));
        if (directoriesOnly) {
          fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        fc.setApproveButtonText(getResource(BUNDLE_APPROVE_OPTION_TEXT, false));
        int retval;
        switch (dialogType) {
        case DIALOG_TYPE_SAVE:
          retval = fc.showSaveDialog(parent);
          break;
        default:
          retval = fc.showOpenDialog(parent);
          break;
        }
        // Cancel or error leaves the current file unchanged.
        if (retval == JFileChooser.APPROVE_OPTION) {
          setFile(fc.getSelectedFile());
        }
      }
    };
  }

  /*
   * Get a string from the BundleHelper. The lookup is performed in the specified
   * BundleHelper, if any. If the label is not found, lookup is done in the
   * fallback bundleHelperFallback.
   */
  protected String getResource(String key, boolean ignoreError) {
    // The supplied helper is always asked with errors ignored; only the fallback lookup honours
    // ignoreError.
    String result = null;
    if (bundleHelper != null) {
      result = bundleHelper.getStringFromBundle(key, true);
    }
    if (result == null) {
      result = bundleHelperFallback.getStringFromBundle(key, ignoreError);
    }
    return result;
  }

  /**
   * Turns a missing class into NoClassDefFoundError, so a failure during static initialization
   * surfaces as an Error.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class fileSelectionFieldClass;
  static Class stringClass;
  static Class localeClass;
  static Class uiManagerClass;

}
