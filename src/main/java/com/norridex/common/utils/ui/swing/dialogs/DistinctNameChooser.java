/*
 * Modal dialog that asks for a name which must be non-empty and absent from a supplied list. The
 * OK button is enabled only while both conditions hold. Both constructors store the labels and the
 * list before building the components, because initComponents reads them, and then install the
 * Enter, Escape and window-close bindings from AbstractDialog. Each edit to the text field re-runs
 * check. After the dialog closes, getName returns the typed text, and isDoneWithOk tells whether
 * it was confirmed.
 */
package com.norridex.common.utils.ui.swing.dialogs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class DistinctNameChooser extends AbstractDialog
{
  private static final Logger log = Logging.getLogger(DistinctNameChooser.class);

  private JButton okButton;
  private JButton cancelButton;
  private String messageLabel;
  private String okButtonLabel;
  private String cancelButtonLabel;
  /**
   * Compared against the typed text with List.contains, which uses equals.
   */
  private List bannedList;
  private JTextField textfield;

  public DistinctNameChooser(final Dialog parent,
                             final String title,
                             final String messageLabel,
                             final String okButtonLabel,
                             final String cancelButtonLabel, final List bannedList)
  {
    super(parent, true);
    this.messageLabel = messageLabel;
    this.okButtonLabel = okButtonLabel;
    this.cancelButtonLabel = cancelButtonLabel;
    this.bannedList = bannedList;
    setTitle(title);
    initComponents();
    installDefaultClosingActions();
  }

  public DistinctNameChooser(final Frame parent,
                             final String title,
                             final String messageLabel,
                             final String okButtonLabel,
                             final String cancelButtonLabel, final List bannedList)
  {
    super(parent, true);
    this.messageLabel = messageLabel;
    this.okButtonLabel = okButtonLabel;
    this.cancelButtonLabel = cancelButtonLabel;
    this.bannedList = bannedList;
    setTitle(title);
    initComponents();
    installDefaultClosingActions();
  }


  protected void initComponents()
  {
    final Container coreRoot = getContentPane();
    coreRoot.setLayout(new BorderLayout());

    final JPanel root = new JPanel(new GridBagLayout());

    root.setLayout(new GridBagLayout());

    int rowCounter = 0;
    // The icon spans two rows in column 0. The message is in row 0 and the text field in row 1,
    // stretching horizontally. The button panel takes row 2 across both columns.
    root.add(new JLabel(ComponentHelper.getQuestionIcon()),
            new GridBagConstraints(0, rowCounter, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));

    root.add(new JLabel(messageLabel),
            new GridBagConstraints(1, rowCounter++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 10), 0, 0));
    textfield = new JTextField(20);
    root.add(textfield,
            new GridBagConstraints(1, rowCounter++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 10), 0, 0));

    createDialogButtons();
    final JPanel buttons = ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton});

    root.add(buttons, new GridBagConstraints(0, rowCounter++, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

    textfield.getDocument().addDocumentListener(new DocumentListener()
    {
      public void changedUpdate(final DocumentEvent e)
      {
        check(e);
      }

      public void insertUpdate(final DocumentEvent e)
      {
        check(e);
      }

      public void removeUpdate(final DocumentEvent e)
      {
        check(e);
      }
    });

    coreRoot.add(root, BorderLayout.NORTH);
  }



  private void check(final DocumentEvent e)
  {
    // The rule is exact and case-sensitive for String entries; for example, with a list of
    // ["Draft"], typing "draft" enables OK, while "Draft" disables it.
    final boolean valid = e.getDocument().getLength() > 0 && !bannedList.contains(textfield.getText());
    okButton.setEnabled(valid);
  }

  private void createDialogButtons()
  {
    createOkButton();
    createCancelButton();
  }

  protected void createOkButton()
  {
    // The button shares AbstractDialog's Enter action, so a click closes with OK through the same
    // keyListenerEnabled check. It starts disabled because the field is empty and no document
    // event has fired yet.
    okButton = new JButton(EXECUTE_ENTER_ACTION);
    okButton.setText(okButtonLabel);
    okButton.setEnabled(false);

    // As the default button, it gets focus first when Enter triggers the closing action.
    getRootPane().setDefaultButton(okButton);
  }

  protected void createCancelButton()
  {
    cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
    cancelButton.setText(cancelButtonLabel);
  }

  public String getName()
  {
    // Reads the kept field reference, so the text is still available after dialogDone has replaced
    // the dialog's panes; this also overrides Component.getName.
    return textfield.getText();
  }
}
