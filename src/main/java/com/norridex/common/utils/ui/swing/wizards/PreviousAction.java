/*
 * Swing action that moves its WizardManager back one wizard panel each time it is fired.
 */
package com.norridex.common.utils.ui.swing.wizards;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreviousAction extends AbstractAction {
    private final WizardManager manager;

    /**
     * Creates a new PreviousAction object.
     *
     * @param name
     */
    PreviousAction(WizardManager manager, String name) {
        // WizardManager passes an empty name here and later replaces it with each panel's label.
        super(name);
        this.manager = manager;
    }

    /**
     * @see AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        manager.previousPanel();
    }
}
