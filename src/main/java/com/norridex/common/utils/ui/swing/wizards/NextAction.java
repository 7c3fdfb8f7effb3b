/*
 * Swing action that advances its WizardManager to the next wizard panel each time it is fired.
 */
package com.norridex.common.utils.ui.swing.wizards;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextAction extends AbstractAction {
    private final WizardManager manager;

    /**
     * Creates a new NextAction object.
     */
    NextAction(WizardManager manager) {
        this.manager = manager;
    }

    /**
     * @see AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // On the last panel this only stores that panel's data.
        manager.nextPanel();
    }
}
