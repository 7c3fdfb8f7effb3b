package com.norridex.cumulus.ui;

import com.norridex.cumulus.Pack;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *         Represents a toolbar button.<br>
 *         The toolbar button may contain:
 *         <ul>
 *         <li>A Text</li>
 *         <li>A Tooltip</li>
 *         <li>A Pixmap</li>
 *         <li>A Command</li>
 *         </ul>
 */
@SuppressWarnings("JniMissingFunction")
public class ToolbarButton {

  /**
   * The picture mode for the pixmap displayed in the normal state.
   */
  public static final int PICTURE_MODE_NORMAL = 0;

  /**
   * The picture mode for the pixmap displayed when the
   * ToolbarButton is disabled.
   */
  public static final int PICTURE_MODE_DISABLED = 1;

  /**
   * The picture mode for the pixmap displayed when the
   * ToolbarButton is selected.
   */
  public static final int PICTURE_MODE_SELECTED = 2;

  /**
   * The picture mode for the pixmap displayed when the
   * ToolbarButton is pressed.
   */
  public static final int PICTURE_MODE_PRESSED = 3;



  private long m_native = 0;
  /**
   * Static, so the handler is shared by every ToolbarButton with the same command id, whichever
   * instance registered it.
   */
  static private Map<Integer, ActionHandler> registeredHandlers =
    Collections.synchronizedMap(new HashMap<Integer, ActionHandler>());

  /**
   * Wraps an existing native ToolbarButton instance.
   *
   * @param ptr the pointer to the C++ instance
   */
  private ToolbarButton(long ptr) {
    m_native = ptr;
  }


  /**
   * Creates a ToolbarButton with a specific Pixmap.
   *
   * @param pixmap the pixmap to be used
   */
  public ToolbarButton(Pixmap pixmap) {

    // A null pixmap throws NullPointerException before any native call.
    initNative1(pixmap.getPack());

  }

  private native void initNative1(Pack pPixmapPack);


  /**
   * Get the parent of this ToolbarButton
   *
   * @return the parent of this ToolbarButton
   */
  public Object getParent() {
    return getParent1();
  }

  private native Object getParent1();


  /**
   * Get the command for this button.
   *
   * @return the command for this button
   */
  public int getCommand() {
    return getCommand1();
  }

  private native int getCommand1();

  /**
   * Check if a ToolbarButton is a separator
   *
   * @return true if the ToolbarButton is a separator
   */
  public boolean isSeparator() {
    return isSeparator1();
  }

  private native boolean isSeparator1();

  /**
   * Check if a ToolbarButton is a text button.
   *
   * @return Returns whether this ToolbarButton has text.
   */
  public boolean isText() {
    return isText1();
  }

  private native boolean isText1();

  /**
   * Get the pixmap used in the toolbar for the normal picture mode.
   *
   * @return the pixmap object
   */
  public Pixmap getPixmap() {
    // Wraps a newly returned Pack in a new Pixmap on each call; the same object is never handed
    // back twice.
    return new Pixmap(getPixmapPack1(PICTURE_MODE_NORMAL));
  }

  /**
   * Get the pixmap used in the toolbar for a specific picture mode.
   *
   * @param picMode one of the picture modes from ToolbarButton, see
   *                PICTURE_MODE_NORMAL, PICTURE_MODE_DISABLED, PICTURE_MODE_PRESSED, PICTURE_MODE_SELECTED
   * @return the pixmap object
   */
  public Pixmap getPixmap(int picMode) {
    return new Pixmap(getPixmapPack1(picMode));
  }

  private native Pack getPixmapPack1(int picMode);

  /**
   * Set a new pixmap to be displayed on this button.
   *
   * @param pixmap a Pixmap
   */
  public void setPixmap(Pixmap pixmap) {
    setPixmapPack1(PICTURE_MODE_NORMAL, pixmap.getPack());
  }

  /**
   * Set a new pixmap to be displayed on this button.
   *
   * @param iPicMode one of the picture modes from ToolbarButton, see
   *                 PICTURE_MODE_NORMAL, PICTURE_MODE_DISABLED, PICTURE_MODE_PRESSED, PICTURE_MODE_SELECTED
   * @param pixmap   a Pixmap
   */
  public void setPixmap(int iPicMode, Pixmap pixmap) {
    setPixmapPack1(iPicMode, pixmap.getPack());
  }

  private native void setPixmapPack1(int iPicMode, Pack pPixmapPack);

  /**
   * Change the actionCommand for this button.
   *
   * @param actionCommand the new actionCommand for the button.
   */
  public void setActionCommand(String actionCommand) {
    setActionCommand1(actionCommand);
  }

  private native void setActionCommand1(String sActionCommand);

  /**
   * Get the actionCommand for this button.
   *
   * @return the actionCommand for this button
   */
  public String getActionCommand() {
    return getActionCommand1();
  }

  private native String getActionCommand1();

  /**
   * Change the enabled attribute for the ToolbarButton.
   *
   * @param bEnabled true, to enable; false, to disable the button.
   */
  public void setEnabled(boolean bEnabled) {
    setEnabled1(bEnabled);
  }

  private native void setEnabled1(boolean bEnabled);

  /**
   * Check if a ToolbarButton is enabled
   *
   * @return a boolean to indicate if the button is enabled or disabled.
   */
  public boolean isEnabled() {
    return isEnabled1();
  }

  private native boolean isEnabled1();

  /**
   * If available, get the tip on ToolbarButton
   *
   * @return a String with the tip, if any exists.
   */
  public String getTooltip() {
    return getTooltip1();
  }

  private native String getTooltip1();

  /**
   * Set the tip for this ToolbarButton
   *
   * @param sTooltip the tip to be displayed by this ToolbarButton
   */
  public void setTooltip(String sTooltip) {
    setTooltip1(sTooltip);
  }

  private native void setTooltip1(String sTooltip);

  /**
   * Get the text on this ToolbarButton.
   *
   * @return a string with the text.
   */
  public String getText() {
    return getText1();
  }

  private native String getText1();


  /**
   * Assigns an ActionHandler to this button.
   *
   * @param handler the new handler, null to revert to default behavior.
   * @return the previous handler if one was set, or the default ActionHandler.
   * @see #getDefaultActionHandler
   */
  public synchronized ActionHandler setActionHandler(ActionHandler handler) {
    // Read before the overwrite below, so the caller gets back the handler this call replaces.
    ActionHandler previousHandler = registeredHandlers.get(getCommand());

    // The button goes to Application only while it has a handler; passing null undoes that
    // registration, so the two calls stay in step with the map.
    Application.setToolbarButtonCommandHandler(getCommand(), handler != null ? this : null);

    if (handler != null) {
      registeredHandlers.put(getCommand(), handler);
    } else {
      registeredHandlers.remove(Integer.valueOf(getCommand()));
    }

    // Never returns null: with no earlier handler, a fresh DefaultActionHandler stands in for the
    // native default behaviour.
    return previousHandler != null ? previousHandler : new DefaultActionHandler();
  }


  /**
   * Returns the current ActionHandler.
   */
  public synchronized ActionHandler getActionHandler() {
    ActionHandler previousHandler = registeredHandlers.get(getCommand());
    // Each call without a registered handler builds a new DefaultActionHandler, so two results
    // never compare identical.
    return previousHandler != null ? previousHandler : new DefaultActionHandler();
  }

  /**
   * Dispatches an action for the given command to its registered handler.
   *
   * @param command   the command
   * @param modifiers key modifiers
   */
  protected void fireHandleAction(int command, int modifiers) {
    // A command with no registered handler is silently dropped. The default native action does not
    // run here.
    ActionHandler actionHandler = registeredHandlers.get(Integer.valueOf(command));
    if (actionHandler != null) {
      // The event source is this button and the action command is read from the native side at
      // dispatch time, not when the handler was set.
      actionHandler.handleAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
        getActionCommand(), modifiers));
    }
  }


  /**
   * Returns the default ActionHandler for commands.
   *
   * @return the default ActionHandler
   */
  public ActionHandler getDefaultActionHandler() {
    return new DefaultActionHandler();
  }

  private native void fireDefaultActionHandler1();



  /**
   * Releases the native instance.
   */
  protected void finalize() {
    // The native instance is released before super.finalize. Any Throwable from super.finalize is
    // swallowed so finalization ends quietly.
    finalizeNative1();

    try {
      super.finalize();
    } catch (Throwable t) {} // Do nothing
  }

  private native void finalizeNative1();

  private class DefaultActionHandler implements ActionHandler {

    public void handleAction(ActionEvent we) {
      // Runs the native default action for this button, which setActionHandler(null) restores.
      fireDefaultActionHandler1();
    }
  }
}
