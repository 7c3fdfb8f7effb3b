/*
 * Shows a caller-supplied panel in a dialog, above a right-aligned row of OK and Cancel buttons.
 * The constructors store the panel and labels, then build the layout; the shorter one takes both
 * labels from the "javautils" bundle.
 */
package com.norridex.common.utils.ui.swing.dialogs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A simple dialog which contains Ok and Cancel buttons and any given component.
 *
 */
public class PanelDisplayDialog extends AbstractDialog {

  private static final BundleHelper bundleHelper = BundleHelper.getInstance(PanelDisplayDialog.class.getClassLoader(), "javautils");

  private JPanel panel;
  private JButton okButton;
  private JButton cancelButton;

  private String okButtonLabel;
  private String cancelButtonLabel;

  public PanelDisplayDialog(Dialog parent, boolean modal, JPanel panel) {
    this(parent, modal, panel, bundleHelper.getStringFromBundle("com.norridex.ui.paneldisplaydialog.ok"),
        bundleHelper.getStringFromBundle("com.norridex.ui.paneldisplaydialog.cancel"));
  }

  public PanelDisplayDialog(Dialog parent, boolean modal, JPanel panel, String okButtonLabel, String cancelButtonLabel) {
    super(parent, modal);
    this.panel = panel;
    this.okButtonLabel = okButtonLabel;
    this.cancelButtonLabel = cancelButtonLabel;
    // Must run after the fields are set, because the layout adds the panel and the button
    // factories read the label fields.
    initComponents();
  }

  private void initComponents() {
    Container container = getContentPane();
    container.setLayout(new GridBagLayout());
    // Weights of 1.0 with BOTH fill give the panel all extra space on resize.
    container.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    // The buttons must exist before they are grouped, or the array would hold nulls.
    createDialogButtons();
    JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton });
    // Zero weights and NONE fill keep the buttons at preferred size, pinned east.
    container.add(buttons, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
  }

  protected void createDialogButtons() {
    createOkButton();
    createCancelButton();
  }

  protected void createOkButton() {
    okButton = new JButton(EXECUTE_ENTER_ACTION);
    okButton.setText(okButtonLabel);
    // Registering OK as the default button lets Enter activate it from anywhere in the dialog.
    getRootPane().setDefaultButton(okButton);
  }

  protected void createCancelButton() {
    cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
    cancelButton.setText(cancelButtonLabel);
  }

}
