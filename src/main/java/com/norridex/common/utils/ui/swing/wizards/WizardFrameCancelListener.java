/*
 * Routes a window-close request on a wizard frame to the Cancel button's action of that frame's
 * wizard manager, so closing the window acts like pressing Cancel.
 */
package com.norridex.common.utils.ui.swing.wizards;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;

class WizardFrameCancelListener extends WindowAdapter {
  private final WizardFrame wizardFrame;

  WizardFrameCancelListener (WizardFrame wizardFrame) {
    this.wizardFrame = wizardFrame;
  }

  public void windowClosing (WindowEvent e) {
    // The action is read from the button on each close, so whatever action the button holds at
    // that moment is the one run.
    Action cancelAction = this.wizardFrame.wizardManager.getCancelButton().getAction();
    // A disabled cancel action means closing the frame does nothing here.
    if (cancelAction.isEnabled())
      cancelAction.actionPerformed(new ActionEvent(this, 0, null));
  }
}
