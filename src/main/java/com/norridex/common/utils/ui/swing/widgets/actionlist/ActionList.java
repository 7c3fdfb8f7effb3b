/*
 * Shows a JList model in a scroll pane above a right-aligned row of buttons, one per
 * ActionDescriptor. Each button shares its Action, so enabling an Action updates its button. The
 * selection listener and setEnabled both recompute that state from the selected indices and the
 * panel's enabled flag. A double click with a selection present forwards to an optional Action.
 * Strings come from the given helper first and from the shared "javautils" fallback otherwise.
 */
package com.norridex.common.utils.ui.swing.widgets.actionlist;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class ActionList extends JPanel {

  /**
   * actionListClass, declared at the end without an initializer, is filled here first and reused
   * by the bundle fallback below.
   */
  private static final Logger log = Logging.getLogger(
      (ActionList.actionListClass == null) ? (actionListClass = loadClass("com.norridex.common.utils.ui.swing.widgets.actionlist.ActionList")) : ActionList.actionListClass);

  Action dblClickAction;
  private int selectionMode;
  private BundleHelper bundleHelper;
  static BundleHelper bundleHelperFallback = BundleHelper.getInstance(
      ((ActionList.actionListClass == null) ? (actionListClass = loadClass("com.norridex.common.utils.ui.swing.widgets.actionlist.ActionList")) : ActionList.actionListClass).getClassLoader(), "javautils");
  private ListModel listModel;
  /**
   * Must contain ActionDescriptor instances; the loops cast every element.
   */
  private List actions;
  JList list;
  private KeyListener listKeyListener = null;
  private JScrollPane scrollPane;

  public ActionList(ListModel listModel, List actions, int selectionMode, BundleHelper bundleHelper) {
    this(listModel, actions, null, selectionMode, bundleHelper);
  }

  public ActionList(ListModel listModel, List actions, Action dblClickAction, int selectionMode,
      BundleHelper bundleHelper) {
    this.dblClickAction = dblClickAction;
    this.selectionMode = selectionMode;
    this.bundleHelper = bundleHelper;
    this.listModel = listModel;
    this.actions = actions;

    initComponents();
  }

  /**
   * bundleHelper is dereferenced unguarded, so this requires a non-null helper from the
   * constructor.
   */
  protected String getResource(String key) {
    String result = bundleHelper.getStringFromBundle(key, true);
    if (result == null) {
      result = bundleHelperFallback.getStringFromBundle(key);
    }
    return result;
  }

  protected void initComponents() {
    setLayout(new BorderLayout());
    list = new JList();
    list.setSelectionMode(selectionMode);
    list.doLayout();
    list.setModel(listModel);

    scrollPane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    if (dblClickAction != null) {
      list.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          boolean dbl = false;
          // Only a click count of exactly 2 counts; a third rapid click reports 3 and does
          // nothing.
          switch (e.getClickCount()) {

          case 2:
            dbl = true;
            break;
          }

          // Uses the list's current selection rather than the clicked point, so the action sees
          // whatever row the first click selected.
          int clickedIndex = ActionList.this.list.getSelectedIndex();
          if (dbl && clickedIndex >= 0) {
            ActionEvent actionEvent = new ActionEvent(e.getComponent(), e.getX(), "");
            dblClickAction.actionPerformed(actionEvent);
          }
        }
      });
    }

    /* Build the action panel */
    JPanel fieldListActionPanel = new JPanel();
    fieldListActionPanel.setLayout(new BoxLayout(fieldListActionPanel, BoxLayout.X_AXIS));
    fieldListActionPanel.add(Box.createHorizontalGlue());
    // Each button is preceded by a 5-pixel strut, and the glue before them pushes the row to the
    // right.
    Iterator i = actions.iterator();
    while (i.hasNext()) {
      ActionDescriptor actionDescriptor = (ActionDescriptor) i.next();
      fieldListActionPanel.add(Box.createHorizontalStrut(5));
      Action action = actionDescriptor.getAction();
      // No row is selected at build time, so each action starts with the state its descriptor
      // gives for an empty selection.
      action.setEnabled(actionDescriptor.isActive(new int[] {}));
      JButton actionButton = new JButton(action);
      fieldListActionPanel.add(actionButton);
    }

    ComponentHelper.setButtonMargin(fieldListActionPanel, new Insets(1, 5, 1, 5));
    // Equal button widths are skipped on macOS, where only the margins are applied.
    if (!OSTools.isMac()) {
      ComponentHelper.setMinimumCommonButtonSizes(fieldListActionPanel);
    }

    fieldListActionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

    JPanel tableAndActionsContainer = new JPanel(new BorderLayout());
    tableAndActionsContainer.add(scrollPane, BorderLayout.CENTER);
    tableAndActionsContainer.add(fieldListActionPanel, BorderLayout.SOUTH);
    add(tableAndActionsContainer, BorderLayout.CENTER);

    // enable/disable buttons on selection
    list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        int[] selectedRows = ActionList.this.list.getSelectedIndices();
        Iterator it = ActionList.this.actions.iterator();
        while (it.hasNext()) {
          ActionDescriptor actionDescriptor = (ActionDescriptor) it.next();
          // Requiring isEnabled() keeps every button off while the panel is disabled, even when
          // the selection changes.
          actionDescriptor.getAction().setEnabled(
              ActionList.this.isEnabled() && actionDescriptor.isActive(selectedRows));
        }
      }
    });
  }

  public JList getList() {
    return list;
  }

  public Object getSelectedEntry() {
    return list.getSelectedValue();
  }

  public Object[] getSelectedEntries() {
    return list.getSelectedValues();
  }

  public Object getEntry(int pos) {
    return listModel.getElementAt(pos);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    list.setEnabled(enabled);

    // disable the buttons as well
    int[] selectedRows = list.getSelectedIndices();
    Iterator it = actions.iterator();
    while (it.hasNext()) {
      ActionDescriptor actionDescriptor = (ActionDescriptor) it.next();
      boolean onWithSel = actionDescriptor.isActive(selectedRows);
      actionDescriptor.getAction().setEnabled(enabled && onWithSel);
    }
    if (enabled == false) {
      // Both the list and the viewport are recoloured so that the area below the last row matches
      // the rows.
      Color disabledBGColor = javax.swing.UIManager.getColor("ComboBox.disabledBackground");
      list.setBackground(disabledBGColor);
      scrollPane.getViewport().setBackground(disabledBGColor);
    } else {
      Color enabledBGColor = javax.swing.UIManager.getColor("List.background");
      list.setBackground(enabledBGColor);
      scrollPane.getViewport().setBackground(enabledBGColor);
    }
  }

  /**
   * Replaces rather than adds: the previous listener is removed first. Passing null removes the
   * old one, and AWT ignores a null listener.
   */
  public void setKeyListener(KeyListener keyListener) {
    if (this.listKeyListener != null) {
      list.removeKeyListener(this.listKeyListener);
    }
    this.listKeyListener = (keyListener);
    list.addKeyListener(keyListener);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class actionListClass;
}
