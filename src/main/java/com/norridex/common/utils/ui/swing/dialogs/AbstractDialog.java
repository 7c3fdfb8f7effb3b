/*
 * Base modal or modeless JDialog that gives subclasses one close path with hooks, keyboard
 * closing, close listeners and minimum-size enforcement. A static block creates a hidden dialog
 * without an owner and takes its shared owner frame as rootFrame; Frame-based dialogs with a null
 * parent are owned by that frame. Dialogs created without a parent switch the Application's modal
 * state as they are shown and hidden. dialogDone maps a command to processOk, processCancel or
 * processOther and notifies the listeners only when that hook returns true. It then hides the
 * dialog, strips its panes and key bindings, disposes it, stores its position and calls
 * cleanupDialog. installDefaultClosingActions binds Enter, Escape, Ctrl+F4 and the window-close
 * button to dialogDone.
 */
package com.norridex.common.utils.ui.swing.dialogs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.SwingMemoryLeakCleaner;
import com.norridex.cumulus.ui.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * used to provide basic functionality for: <br>
 * <li> providing keyboard closing </li> <br>
 * <li> notifying close listeners </li>
 * <p/>
 * note: you should overwrite this abstract class, and overwrite:
 * <br>
 * <li> processOk() / processCancel() / processOther(...) </li>
 *
 */
public abstract class AbstractDialog extends JDialog
{
  /**
   * Supplies the localized OK and Cancel names and the icon image.
   */
  private static final BundleHelper bundleHelper = BundleHelper.getInstance(AbstractDialog.class.getClassLoader(), "javautils");

  private static final Logger log = Logging.getLogger(AbstractDialog.class);

  /**
   * this creates a shared dialog, if a dialog was opened without parent!
   */
  public static final JDialog sharedInvisibleDialog;
  public static final Frame rootFrame;

  private static final Method setIconImageMethod;
  /**
   * Loaded once when the class is initialised and applied to each instance through
   * setIconImageMethod.
   */
  private static final Image setIconImageIcon = bundleHelper.getImageIconFromBundle("icon.cumulus").getImage();

  static {
    // A JDialog with a null Frame owner is given Swing's shared hidden owner frame, which
    // getAncestorOfClass then returns as rootFrame.
    sharedInvisibleDialog = new JDialog((Frame) null);
    rootFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, sharedInvisibleDialog);
    if (rootFrame != null) {
      rootFrame.setTitle("{e13cdcd7-1af4-4c63-963f-c754dd425518}");
      rootFrame.setIconImage(bundleHelper.getImageIconFromBundle("icon.cumulus").getImage());
      // show and hide the shared dialog once, off screen
      sharedInvisibleDialog.setLocation(-500, -500);
      sharedInvisibleDialog.setVisible(true);
      sharedInvisibleDialog.setVisible(false);
    }

    Method method = null;
    try {
      // getMethod also finds public methods inherited from Window; if the lookup fails,
      // setDialogIcon does nothing.
      method = AbstractDialog.class.getMethod("setIconImage", Image.class);
    } catch (final Exception ignored) {
    }
    // looked up reflectively; stays null if setIconImage is not available
    setIconImageMethod = method;
  }


  public AbstractDialog(final Frame parent, final boolean modal)
  {
    // A null Frame parent is replaced only for the owner; initDialog still receives null, so the
    // application-modality listeners are installed.
    super(parent != null ? parent : rootFrame, modal);
    setDialogIcon();
    initDialog(parent);
  }

  public AbstractDialog(final Dialog parent, final boolean modal)
  {
    super(parent, modal);
    setDialogIcon();
    initDialog(parent);
  }

  private void setDialogIcon()
  {
    if (setIconImageMethod != null && setIconImageIcon != null) {
      try {
        // Invocation failures are ignored and the dialog keeps its default icon.
        setIconImageMethod.invoke(this, setIconImageIcon);
      } catch (final Throwable ignored) {
      }
    }
  }


  private void initDialog(final Component parent)
  {
    // Kept so that showDialog can place the dialog relative to its parent.
    parentFrame = parent;
    if (parent == null) {
      // dialogs without parent toggle the application modality when shown / hidden
      addComponentListener(new ComponentAdapter()
      {
        public void componentHidden(final ComponentEvent e)
        {
          handleApplicationModality(false);
        }

        public void componentShown(final ComponentEvent e)
        {
          handleApplicationModality(true);
        }
      });

      addWindowListener(new WindowAdapter()
      {
        public void windowClosed(final WindowEvent e)
        {
          handleApplicationModality(false);
        }

        public void windowOpened(final WindowEvent e)
        {
          handleApplicationModality(true);
        }
      });
    }
  }

  /**
   * this mapping is used by the storeComponentPosition and restoreComponentPosition functions.
   * overwrite this method to say which position of the dialog should be saved!
   * default: current class name
   */
  protected Class getPrefsKey()
  {
    // The runtime class is the default key, so each subclass stores its own position.
    return this.getClass();
  }


  /**
   * Synchronized, and it acts only for modal dialogs when an Application instance exists.
   * hasSetApplicationModal records what this dialog last set, so a componentShown followed by
   * windowOpened calls setModal(true) once.
   */
  private synchronized void handleApplicationModality(final boolean modal)
  {
    final Application application = Application.getInstance();
    // set the application modal only for modal dialogs, and only if the state changes
    if (application != null && isModal() && hasSetApplicationModal != modal) {
      application.setModal(modal);
      hasSetApplicationModal = modal;
    }
  }


  /**
   * keeps the dialog from being resized below its current size.
   */
  public void keepMinimumSize()
  {
    // Records the current size as the floor, so call it after the dialog has been sized;
    // showDialogAndKeepMinimumSize calls it right after pack.
    minSize = getSize();
    autoResizer = new MyComponentAdapter();
    addComponentListener(autoResizer);
  }


  public void checkSize()
  {
    if (autoResizer != null) {
      // Sends a synthetic resize event so the floor is applied at once; it does nothing until
      // keepMinimumSize has installed autoResizer.
      autoResizer.componentResized(new ComponentEvent(AbstractDialog.this, 0));
    }
  }

  protected void dialogDone(final Object actionCommand)
  {
    try {
      String cmd = null;
      // The command comes from an ActionEvent's action command or from toString on any other
      // object; a null command skips every hook and listener, and the dialog still closes.
      if (actionCommand != null) {
        if (actionCommand instanceof ActionEvent) cmd = ((ActionEvent) actionCommand).getActionCommand();
        else cmd = actionCommand.toString();
      }

      if (cmd != null) {
        if (cmd.equals(CMD_CANCEL)) {
          // A false return leaves the dialog open and notifies no listener; the same rule holds
          // for the OK and other branches.
          if (!processCancel()) {
            return;
          }
          for (final CloseDialogListener closeListener : closeListeners) {
            closeListener.processCancel();
          }
        } else if (cmd.equals(CMD_OK)) {
          if (!processOk()) {
            return;
          }
          for (final CloseDialogListener closeListener : closeListeners) {
            closeListener.processOk();
          }
          // Set only after processOk and every listener have run without throwing.
          doneWithOk = true;
        } else {
          if (!processOther(cmd)) {
            return;
          }
          for (final CloseDialogListener closeListener : closeListeners) {
            closeListener.processOther(cmd);
          }
        }
      }

    } catch (final Exception ex) {
      // An exception from a hook or a listener is logged, and the dialog still closes below.
      log.error(ex.getMessage(), ex);
    }
    // Clearing the bindings and replacing the layered pane, content pane, menu bar and root pane
    // means the disposed dialog holds none of its former components or actions.
    getRootPane().setDefaultButton(null);   // even if not set, this is ok

    setVisible(false);
    final JLayeredPane layeredPane = getLayeredPane();
    final InputMap im = layeredPane.getInputMap(JLayeredPane.WHEN_IN_FOCUSED_WINDOW);
    final ActionMap am = layeredPane.getActionMap();
    im.clear();
    am.clear();
    setLayeredPane(new JLayeredPane());
    getRootPane().setContentPane(new JPanel());
    getRootPane().setJMenuBar(null);
    setRootPane(new JRootPane());

    dispose();
    // The position is stored under getPrefsKey after dispose, and showDialog restores it under the
    // same key.
    ComponentHelper.storeComponentPosition(this, getPrefsKey());

    cleanupDialog();
  }


  @Override
  public void setVisible(final boolean visible)
  {
    if (!visible) {
      // The application's modal state is released before hiding, and the leak cleaner runs only
      // after super.setVisible(false) has returned.
      handleApplicationModality(false);
    }

    super.setVisible(visible);

    if (!visible) {
      SwingMemoryLeakCleaner.clearAll(AbstractDialog.this);
    }
  }

  protected void cleanupDialog()
  {
  }


  /**
   * returns false in overwritten function if, e.g. an error message was shown
   */
  protected boolean processOk()
  {
    return true;
  }


  /**
   * returns false in overwritten function if, e.g. an error message was shown
   */
  protected boolean processCancel()
  {
    return true;
  }

  /**
   * returns false in overwritten function if, e.g. an error message was shown
   */
  protected boolean processOther(final String cmd)
  {
    return true;
  }


  /**
   * restores the stored dialog position and shows the dialog.
   */
  public void showDialog()
  {
    // For a modal dialog, setVisible(true) blocks until the dialog is hidden.
    ComponentHelper.restoreComponentPosition(this, getPrefsKey(), parentFrame);
    setVisible(true);
  }

  public void showDialogAndKeepMinimumSize()
  {
    showDialogAndKeepMinimumSize(null);
  }

  public void showDialogAndKeepMinimumSize(final Dimension minimumSize)
  {
    // The dialog is packed first and then only enlarged: a value of -1 leaves that dimension as
    // packed. For example, a pack size of 300x200 with a minimum of (400, -1) becomes 400x200,
    // which keepMinimumSize then records as the floor.
    pack();

    if (minimumSize != null) {
      final Dimension packSize = getSize();
      if (minimumSize.width != -1 && packSize.width < minimumSize.width) {
        packSize.width = minimumSize.width;
      }
      if (minimumSize.height != -1 && packSize.height < minimumSize.height) {
        packSize.height = minimumSize.height;
      }

      setSize(packSize);
    }

    keepMinimumSize();
    showDialog();
  }


  //--Helper-----------------------------------------------------------------

  /**
   * returns true, if user did the action by ok
   */
  public boolean isDoneWithOk()
  {
    return doneWithOk;
  }

  /**
   * returns true, if user did the action by cancel
   */
  public boolean isDoneWithCancel()
  {
    // The negation of doneWithOk, so closing by a processOther command, or not closing at all,
    // also counts as cancel.
    return !doneWithOk;
  }


  //--Default Button stuff-----------------------------------------------------------------

  protected void installDefaultClosingActions()
  {
    // The bindings sit on the layered pane with WHEN_IN_FOCUSED_WINDOW, so they fire whichever
    // child has focus; dialogDone clears these maps again.
    final JLayeredPane layeredPane = getLayeredPane();
    final InputMap im = layeredPane.getInputMap(JLayeredPane.WHEN_IN_FOCUSED_WINDOW);
    final ActionMap am = layeredPane.getActionMap();

    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_MARKER);
    am.put(ENTER_MARKER, EXECUTE_ENTER_ACTION);

    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_MARKER);
    // Ctrl+F4 shares Escape's marker and therefore runs the cancel action.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK), ESCAPE_MARKER);
    am.put(ESCAPE_MARKER, EXECUTE_ESCAPE_ACTION);


    addWindowListener(new WindowListener()
    {
      public void windowOpened(final WindowEvent e)
      {
      }

      public void windowClosing(final WindowEvent e)
      {
        // The window's close button goes through the cancel path, so processCancel and the
        // listeners run.
        dialogDone(CMD_CANCEL);
      }

      public void windowClosed(final WindowEvent e)
      {
      }

      public void windowIconified(final WindowEvent e)
      {
      }

      public void windowDeiconified(final WindowEvent e)
      {
      }

      public void windowActivated(final WindowEvent e)
      {
      }

      public void windowDeactivated(final WindowEvent e)
      {
      }
    });
  }


  @Deprecated
  protected void installKeyListener(final Component component)
  {
    // The same keyListener is added to the component and, recursively, to every descendant present
    // at the time of the call.
    component.addKeyListener(keyListener);
    if (component instanceof Container) {
      final Component[] arr = ((Container) component).getComponents();
      for (final Component anArr : arr) {
        installKeyListener(anArr);
      }
    }
  }


  private class MyKeyAdapter extends KeyAdapter
  {
    public void keyPressed(final KeyEvent event)
    {
      // The same flag also gates the Enter and Escape actions.
      if (keyListenerEnabled) {
        switch (event.getKeyCode()) {
          case KeyEvent.VK_ENTER: dialogDone(CMD_OK); break;
          case KeyEvent.VK_ESCAPE: dialogDone(CMD_CANCEL); break;
          default: break;
        }
      }
    }
  }


  private class ExecuteEnterAction extends AbstractAction
  {
    private ExecuteEnterAction()
    {
      super(bundleHelper.getStringFromBundle("com.norridex.ui.generic.ok"));
    }

    public void actionPerformed(final ActionEvent e)
    {
      if (isKeyListenerEnabled()) {
        // With a default button, focus is first requested on it, and dialogDone is then posted
        // through invokeLater from a new thread, so it runs as a later event on the dispatch
        // thread and not inside this key action; without a default button, the dialog closes at
        // once.
        final JButton defaultButton = getRootPane().getDefaultButton();
        if (defaultButton != null) {
          defaultButton.requestFocusInWindow();
          new Thread(new Runnable()
          {
            public void run()
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  dialogDone(CMD_OK);
                }
              });
            }
          }).start();
        } else {
          dialogDone(CMD_OK);
        }
      }
    }
  }


  private class ExecuteEscapeAction extends AbstractAction
  {
    private ExecuteEscapeAction()
    {
      super(bundleHelper.getStringFromBundle("com.norridex.ui.generic.cancel"));
    }

    public void actionPerformed(final ActionEvent e)
    {
      if (isKeyListenerEnabled()) {
        dialogDone(CMD_CANCEL);
      }
    }
  }


  private class MyComponentAdapter extends ComponentAdapter
  {
    public void componentResized(final ComponentEvent e)
    {
      if (minSize != null) {
        Dimension toSet = null;
        final Dimension currentSize = e.getComponent().getSize();
        // buildLargestDimension returns null when the first size already covers the second. For
        // example, a current size of 250x300 with a floor of 300x200 gives 300x300; against a
        // preferred size of 280x350 that becomes 300x350. A null result means nothing needs to
        // grow, so no setSize call is made, and the resize event that setSize fires settles on its
        // next pass.
        final Dimension resultMinSize = buildLargestDimension(currentSize, minSize);
        if (resultMinSize != null) {
          final Dimension dimension = buildLargestDimension(resultMinSize, e.getComponent().getPreferredSize());
          toSet = (dimension == null ? resultMinSize : dimension);
        } else {
          toSet = buildLargestDimension(currentSize, e.getComponent().getPreferredSize());
        }

        if (toSet != null) {
          if (log.isDebugEnabled()) {
            log.debug("setting dialog " + AbstractDialog.this.getClass().getName() + " to new size " + toSet);
          }
          setSize(toSet);
        }
      }
    }

    private Dimension buildLargestDimension(Dimension size1, Dimension size2)
    {
      Dimension result = null;

      // Takes the larger width and height. For example, 200x300 against 250x100 gives 250x300, and
      // equal or larger sizes give null.
      if (size1.width < size2.width) {
        result = new Dimension(size2.width, size1.height);
      }
      if (size1.height < size2.height) {
        if (result == null) result = new Dimension(size1.width, size2.height);
        else result.height = size2.height;
      }

      return result;
    }
  }

  public interface CloseDialogListener
  {
    void processOk();

    void processCancel();

    void processOther(String cmd);
  }

  /**
   * Empty implementations, so a listener can override only the callbacks it needs.
   */
  public static class CloseDialogAdapter implements CloseDialogListener
  {
    public void processOk()
    {
    }

    public void processCancel()
    {
    }

    public void processOther(final String cmd)
    {
    }
  }


  public void addCloseListener(final CloseDialogListener closeListener)
  {
    if (closeListener != null) {
      // Null is ignored and duplicates are kept, so a listener added twice is notified twice;
      // remove drops one occurrence.
      closeListeners.add(closeListener);
    }
  }

  public void removeCloseListener(final CloseDialogListener closeListener)
  {
    if (closeListener != null) {
      closeListeners.remove(closeListener);
    }
  }

  //--Fields----------------------------------------------------------------------------------------

  protected final ExecuteEnterAction EXECUTE_ENTER_ACTION = new ExecuteEnterAction();
  /**
   * Created per instance, after the JDialog constructor returns and before setDialogIcon and
   * initDialog run; subclasses attach them to buttons.
   */
  protected final ExecuteEscapeAction EXECUTE_ESCAPE_ACTION = new ExecuteEscapeAction();

  protected List<CloseDialogListener> closeListeners = new ArrayList<CloseDialogListener>();

  protected KeyAdapter keyListener = new MyKeyAdapter();

  /**
   * Never reset to false, so it stays true after a successful OK.
   */
  protected boolean doneWithOk = false;

  /**
   * Compared with equals in dialogDone; CMD_APPLY, CMD_CLOSE and any other string go through
   * processOther.
   */
  public static final String CMD_CANCEL = "cmd.cancel";
  public static final String CMD_OK = "cmd.ok";
  public static final String CMD_APPLY = "cmd.apply";
  public static final String CMD_CLOSE = "cmd.close";

  /**
   * Plain objects used only as identity keys between the input map and the action map.
   */
  protected static final Object ESCAPE_MARKER = new Object();
  protected static final Object ENTER_MARKER = new Object();
  private Component parentFrame = null;
  protected Dimension minSize = null;
  protected MyComponentAdapter autoResizer;
  private boolean keyListenerEnabled = true;
  /**
   * What this dialog last passed to Application.setModal, so that repeated shown or hidden events
   * do not toggle it again.
   */
  private boolean hasSetApplicationModal = false;


  public void setKeyListenerEnabled(final boolean enabled)
  {
    keyListenerEnabled = enabled;
  }

  public boolean isKeyListenerEnabled()
  {
    return keyListenerEnabled;
  }
}
