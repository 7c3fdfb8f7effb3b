/*
 * Builds a wizard dialog around a WizardManager. It shows a white heading with a title and a
 * description, a body holding the manager's current panel, and a right-aligned row of the
 * manager's previous, next and cancel buttons, with horizontal rules between them. The
 * constructors register the dialog with the manager, lay out the parts, bind keys and add modality
 * guards, in that order. Each property change fired by the manager rewrites the heading from the
 * event's new panel and swaps the body to the manager's current panel. Enter, Escape, Ctrl+F4 and
 * the window's close button all run the manager's button actions rather than closing the dialog
 * themselves.
 */
package com.norridex.common.utils.ui.swing.wizards;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class WizardDialog extends JDialog {
  /**
   * Fresh Object instances serve as action-map keys, so they cannot equal any other key in the
   * layered pane's maps. Being static, they are shared by all dialogs, while each dialog maps them
   * to its own action.
   */
  protected static final Object ESCAPE_MARKER = new Object();
  protected static final Object ENTER_MARKER = new Object();
  /**
   * Each dialog gets its own action instances bound to itself, created before any key binding is
   * installed.
   */
  protected final ExecuteEnterAction EXECUTE_ENTER_ACTION;
  protected final ExecuteEscapeAction EXECUTE_ESCAPE_ACTION;

  /**
   * Read by the nested key actions, which do nothing while it is null.
   */
  WizardManager wizardManager;

  private JLabel headingLabelDescription;
  private JPanel bodyPanel;
  private JLabel headingLabelTitle;
  /**
   * Reused for every panel placed in the body, at cell 0,0 anchored north.
   */
  GridBagConstraints bodyComponentConstraints;
  private JPanel buttonPanel;
  /**
   * While this is true and the dialog is modal, activating the window hides it and throws; closing
   * the window clears both the flag and the modality.
   */
  boolean hasSetApplicationModal;

  /**
   * Steps run in a fixed order. The manager is assigned and registered before initComponents,
   * which reads its buttons and adds a listener to it, and key bindings and modality guards come
   * last. A null manager fails with a NullPointerException at register.
   */
  public WizardDialog (Dialog owner, boolean modal, String title, WizardManager wizardManager) {
    super(owner, title, modal);
    this.EXECUTE_ENTER_ACTION = new ExecuteEnterAction(this);
    this.EXECUTE_ESCAPE_ACTION = new ExecuteEscapeAction(this);
    this.wizardManager = null;

    this.headingLabelDescription = null;
    this.bodyPanel = null;
    this.headingLabelTitle = null;
    // With both weights 1.0 the current panel fills the body.
    this.bodyComponentConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    this.hasSetApplicationModal = false;
    this.wizardManager = wizardManager;
    this.wizardManager.register(this);
    this.initComponents();
    this.installDefaultClosingActions();
    this.installModality();
  }

  /**
   * Same steps as the Dialog-owned constructor, for a Frame owner.
   */
  public WizardDialog (Frame owner, boolean modal, String title, WizardManager wizardManager) {
    super(owner, title, modal);
    this.EXECUTE_ENTER_ACTION = new ExecuteEnterAction(this);
    this.EXECUTE_ESCAPE_ACTION = new ExecuteEscapeAction(this);
    this.wizardManager = null;

    this.headingLabelDescription = null;
    this.bodyPanel = null;
    this.headingLabelTitle = null;
    this.bodyComponentConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    this.hasSetApplicationModal = false;
    this.wizardManager = wizardManager;
    this.wizardManager.register(this);
    this.initComponents();
    this.installDefaultClosingActions();
    this.installModality();
  }

  private void installModality () {
    // Showing a document-modal dialog hides it again and throws; modeless and application-modal
    // dialogs get past this point.
    this.addComponentListener(new ComponentAdapter() {
      public void componentShown (ComponentEvent e) {
        if (WizardDialog.this.getModalityType() == ModalityType.DOCUMENT_MODAL) {
          WizardDialog.this.setVisible(false);
          throw new IllegalStateException("Document-Modality is not supported.");
        }
      }
    });
    this.addWindowListener(new WindowAdapter() {
      public void windowActivated (WindowEvent e) {
        // Runs when the window becomes active; a modal dialog with the flag set is hidden, and the
        // exception propagates out of the listener.
        if ((WizardDialog.this.isModal()) && (WizardDialog.this.hasSetApplicationModal == true)) {
          WizardDialog.this.setVisible(false);
          throw new IllegalStateException("Only one modal WizardDialog at a time possible.");
        }
      }

      public void windowClosing (WindowEvent e) {
        if ((WizardDialog.this.isModal()) && (WizardDialog.this.hasSetApplicationModal == true)) {
          // Dropping modality and the flag on close lets a later showing pass the check in
          // windowActivated.
          WizardDialog.this.setModal(false);
          WizardDialog.this.hasSetApplicationModal = false;
        }
      }
    });
  }

  protected void installDefaultClosingActions () {
    JLayeredPane layeredPane = this.getLayeredPane();
    // The keys work wherever focus is inside the dialog.
    InputMap im = layeredPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap am = layeredPane.getActionMap();

    // Enter maps to the next-button action, and both Escape and Ctrl+F4 map to the cancel action
    // through the shared marker.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_MARKER);
    am.put(ENTER_MARKER, this.EXECUTE_ENTER_ACTION);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_MARKER);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK), ESCAPE_MARKER);
    am.put(ESCAPE_MARKER, this.EXECUTE_ESCAPE_ACTION);
  }

  private void initComponents () {
    // The listener casts each event's new value to WizardPanel without a check. The heading comes
    // from that value while the body comes from getCurrentPanel, so the two match only when both
    // name the same panel.
    this.wizardManager.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange (PropertyChangeEvent evt) {
        // Button sizes are reset and the common minimum is reapplied on every change, then the
        // button row is laid out anew.
        ComponentHelper.resetButtonSizes(WizardDialog.this.buttonPanel);
        ComponentHelper.setMinimumCommonButtonSizes(WizardDialog.this.buttonPanel);
        WizardDialog.this.buttonPanel.revalidate();
        WizardDialog.this.headingLabelTitle.setText(((WizardPanel) evt.getNewValue()).getTitleHeader());
        WizardDialog.this.headingLabelTitle.repaint();
        WizardDialog.this.headingLabelDescription.setText(((WizardPanel) evt.getNewValue()).getTitleDescription());
        WizardDialog.this.headingLabelDescription.repaint();
        // Removing first keeps the body at one child; validate on the whole dialog then lays out
        // the new panel.
        WizardDialog.this.bodyPanel.removeAll();
        WizardDialog.this.bodyPanel.add(WizardDialog.this.wizardManager.getCurrentPanel(), WizardDialog.this.bodyComponentConstraints);
        WizardDialog.this.validate();
        WizardDialog.this.repaint();
      }
    });
    Container contentPane = this.getContentPane();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    contentPane.setLayout(gbl);

    // Rows 0 to 4 stack the heading, a separator, the body, a separator and the buttons. Only the
    // body has a vertical weight of 1.0, so it alone takes extra height when the dialog grows.
    LayoutHelper.setGridBagConstraintsAndAdd(contentPane, createTitleLabel(), gbl, gbc, new Insets(0, 0, 0, 0), 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0D, 0.0D);

    LayoutHelper.setGridBagConstraintsAndAdd(contentPane, createSeparator(), gbl, gbc, new Insets(1, 1, 1, 1), 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 0.0D);

    this.bodyPanel = new JPanel(new GridBagLayout());
    LayoutHelper.setGridBagConstraintsAndAdd(contentPane, this.bodyPanel, gbl, gbc, new Insets(0, 0, 0, 0), 0, 2, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 1.0D, 1.0D);

    LayoutHelper.setGridBagConstraintsAndAdd(contentPane, createSeparator(), gbl, gbc, new Insets(1, 1, 1, 1), 0, 3, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 0.0D);

    // The button row fills horizontally only, with a 5-pixel inset on each side.
    LayoutHelper.setGridBagConstraintsAndAdd(contentPane, createButtonPanel(), gbl, gbc, new Insets(5, 5, 5, 5), 0, 4, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0D, 0.0D);

    // Called here, this close handler is registered before the one added later in installModality.
    this.onFrameClosing();

    // The body and headings stay empty until the manager fires its first property change after the
    // listener above is added.
    this.wizardManager.getCurrentPanel();
  }

  private JSeparator createSeparator () {
    JSeparator component = new JSeparator();
    // Pinning the minimum to the preferred size keeps GridBagLayout from shrinking the rule to
    // nothing when the dialog is smaller than its preferred size.
    component.setMinimumSize(component.getPreferredSize());
    return component;
  }

  private JPanel createButtonPanel () {
    this.buttonPanel = new JPanel();
    // The leading glue pushes the buttons right and the 15-pixel strut sets Cancel apart.
    this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, BoxLayout.X_AXIS));

    this.buttonPanel.add(Box.createHorizontalGlue());
    this.buttonPanel.add(this.wizardManager.getPreviousButton());
    this.buttonPanel.add(this.wizardManager.getNextButton());
    this.buttonPanel.add(Box.createHorizontalStrut(15));
    this.buttonPanel.add(this.wizardManager.getCancelButton());
    // Margins and common sizes apply to the buttons present now; the listener above redoes the
    // sizing on each change.
    ComponentHelper.setButtonMargin(this.buttonPanel, new Insets(1, 5, 1, 5));
    ComponentHelper.setMinimumCommonButtonSizes(this.buttonPanel);
    return this.buttonPanel;
  }

  /**
   * The opaque white background sets the heading apart. The description sits in the center,
   * indented 30 pixels against the title's 10, with a 10-pixel gap below.
   */
  protected JPanel createTitleLabel () {
    JPanel headerPanel = new JPanel(new BorderLayout());

    headerPanel.setOpaque(true);
    headerPanel.setBackground(Color.white);

    this.headingLabelTitle = new JLabel();
    // Headings follow the component orientation.
    this.headingLabelTitle.setHorizontalAlignment(JLabel.LEADING);
    this.headingLabelTitle.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    headerPanel.add(this.headingLabelTitle, "North");

    this.headingLabelDescription = new JLabel();
    this.headingLabelDescription.setHorizontalAlignment(JLabel.LEADING);
    this.headingLabelDescription.setBorder(BorderFactory.createEmptyBorder(0, 30, 10, 10));
    headerPanel.add(this.headingLabelDescription, "Center");

    return headerPanel;
  }

  protected void onFrameClosing () {
    // Closing goes only through the cancel listener below.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing (WindowEvent e) {
        // The event passed on has this adapter as its source, id 0 and no command string.
        Action cancelAction = WizardDialog.this.wizardManager.getCancelButton().getAction();
        if (cancelAction.isEnabled())
          cancelAction.actionPerformed(new ActionEvent(this, 0, null));
      }
    });
  }
  /**
   * Keeps the dialog rather than its manager, so the manager field is read at each key press.
   */
  private static class ExecuteEnterAction extends AbstractAction {
    private final WizardDialog wizardDialog;

    private ExecuteEnterAction (WizardDialog wizardDialog) {
      this.wizardDialog = wizardDialog;
    }

    public void actionPerformed (ActionEvent e) {
      // Enter does nothing unless a manager exists and the Next button's action, the current
      // panel's own or the default, is present and enabled.
      if (this.wizardDialog.wizardManager != null) {
        Action nextAction = this.wizardDialog.wizardManager.getNextButton().getAction();
        if ((nextAction != null) && (nextAction.isEnabled()))
          nextAction.actionPerformed(e);
      }
    }
  }
  private static class ExecuteEscapeAction extends AbstractAction {
    private final WizardDialog wizardDialog;

    private ExecuteEscapeAction (WizardDialog wizardDialog) {
      this.wizardDialog = wizardDialog;
    }

    /**
     * Mirrors the Enter action for the cancel button, which both Escape and Ctrl+F4 reach.
     */
    public void actionPerformed (ActionEvent e) {
      if (this.wizardDialog.wizardManager != null) {
        Action cancelAction = this.wizardDialog.wizardManager.getCancelButton().getAction();
        if ((cancelAction != null) && (cancelAction.isEnabled()))
          cancelAction.actionPerformed(e);
      }
    }
  }
}
