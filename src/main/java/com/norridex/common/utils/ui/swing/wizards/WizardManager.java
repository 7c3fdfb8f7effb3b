package com.norridex.common.utils.ui.swing.wizards;

import com.norridex.common.utils.log.Logging;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * WizardManager will manage all wizard pages and wizard-related buttons.
 */
public class WizardManager {
    // logging
    private static final Logger log = Logging.getLogger(WizardManager.class);

    /**
     * Fired property id that indicates the current wizard page changed.
     */
    public static final String PROPERTY_ID_CURRENT_PANEL = "PROPERTY_ID_CURRENT_PANEL";

    protected EventListenerList listenerList = new EventListenerList();
    protected transient PropertyChangeEvent changeEvent;

    WizardFrame wizardFrame = null;
    WizardDialog wizardDialog = null;

    private List panelList = null;
    /**
     * -1 means no panel has been shown yet. The first getCurrentPanel call moves it to 0.
     */
    private int panelIndex = -1;
    private Map dataStore = null;

    /* buttons */
    private JButton previousButton = null;
    private JButton nextButton = null;
    private JButton cancelButton = null;

    /* actions */
    private Action previousAction;
    private Action nextAction;
    private Action cancelAction;

    /**
     * CHANGE_NEXT is the initial lastChange, so skip() before any navigation moves forward.
     */
    private static final int CHANGE_NEXT = 1;
    private static final int CHANGE_PREVIOUS = 2;
    /**
     * indicates the last delta change in the wizard
     */
    private int lastChange = CHANGE_NEXT;


    /**
     * Creates a new WizardManager object.
     */
    public WizardManager() {
        panelList = new ArrayList();
        dataStore = new HashMap();
    }

    void register(WizardFrame wizardFrame) {
        this.wizardFrame = wizardFrame;
    }

    void register(WizardDialog wizardDialog) {
        this.wizardDialog = wizardDialog;
    }

    /**
     * @return The WizardDialog object associated with this WizardManager, or
     *         null if this WizardManager is not associated with a WizardDialog.
     */
    public WizardDialog getWizardDialog() {
        return wizardDialog;
    }

    /**
     * @return The WizardFrame object associated with this WizardManager, or
     *         null if this WizardManager is not associated with a WizardFrame.
     */
    public WizardFrame getWizardFrame() {
        return wizardFrame;
    }

    /**
     * Adds a WizardPanel to this WizardManager.
     *
     * @param wizardPanel WizardPanel to be added to this WizardManager
     */
    public void add(WizardPanel wizardPanel) {
        panelList.add(wizardPanel);
    }

    /**
     * @param wizardPanel WizardPanel to be removed from this WizardManager
     */
    public void remove(WizardPanel wizardPanel) {
        panelList.remove(wizardPanel);
    }

    /**
     * @return the current panel
     */
    public WizardPanel getCurrentPanel() {
        // The first call shows panel 0. initData runs and listeners get an event with a null old
        // panel. This throws IndexOutOfBoundsException when no panel was added. It also configures
        // the buttons, so the three button getters must have been called first.
        if (panelIndex == -1) {
            panelIndex++;
            processPanelChange((WizardPanel)panelList.get(
                    panelIndex), null);
        }

        Object obj = panelList.get(panelIndex);

        return (WizardPanel) obj;
    }

    /**
     * @return an action that will advance this wizard to the previous panel
     */
    public Action getDefaultPreviousAction() {
        if (previousAction == null) {
            // The empty name is replaced by each panel's getPreviousButtonLabel on every panel
            // change.
            previousAction = new PreviousAction(this, "");
        }

        return previousAction;
    }

    final void previousPanel() {
        // The current panel's data is stored even when it is already the first panel.
        WizardPanel wizardPanelOld = getCurrentPanel();
        wizardPanelOld.store(dataStore);

        // At index 0 the index stays and no event fires, but lastChange still becomes
        // CHANGE_PREVIOUS.
        if (panelIndex > 0) {
            panelIndex--;

            WizardPanel wizardPanelNew = getCurrentPanel();
            processPanelChange(wizardPanelNew, wizardPanelOld);
        }

        lastChange = CHANGE_PREVIOUS;
    }

    private void processPanelChange(WizardPanel wizardPanelNew, WizardPanel wizardPanelOld) {
        // The new panel loads from dataStore before its buttons are configured, so allowPrevious,
        // allowNext and allowCancel see the state initData set up. Listeners are told last.
        wizardPanelNew.initData(this, dataStore);

        validateActionButtons(wizardPanelNew);

        fireStateChanged(wizardPanelOld, wizardPanelNew);
    }

    private void validateActionButtons(WizardPanel wizardPanelNew) {
        // Label and enabled state are written onto the action itself. A default action is one
        // shared instance, so each panel change overwrites what the previous panel set.
        Action action = getPreviousAction(wizardPanelNew);
        action.putValue(Action.NAME, wizardPanelNew.getPreviousButtonLabel());
        action.setEnabled(wizardPanelNew.allowPrevious());
        previousButton.setAction(action);

        action = getNextAction(wizardPanelNew);
        action.putValue(Action.NAME, wizardPanelNew.getNextButtonLabel());
        action.setEnabled(wizardPanelNew.allowNext());
        nextButton.setAction(action);

        action = getCancelAction(wizardPanelNew);
        action.putValue(Action.NAME, wizardPanelNew.getCancelButtonLabel());
        action.setEnabled(wizardPanelNew.allowCancel());
        cancelButton.setAction(action);
    }

    private Action getCancelAction(WizardPanel wizardPanelNew) {
        // A panel returning null gets the manager's shared default action.
        Action action = wizardPanelNew.getCancelAction();
        action = (action == null) ? getDefaultCancelAction() : action;

        return action;
    }

    private Action getNextAction(WizardPanel wizardPanelNew) {
        Action action = wizardPanelNew.getNextAction();
        action = (action == null) ? getDefaultNextAction() : action;

        return action;
    }

    private Action getPreviousAction(WizardPanel wizardPanel) {
        Action action = wizardPanel.getPreviousAction();
        action = (action == null) ? getDefaultPreviousAction() : action;

        return action;
    }

    /**
     * @return the data map that is shared between all the wizard panels.
     */
    public Map getDataStore() {
        return dataStore;
    }

    /**
     * @return an action that will advance this wizard to the next panel
     */
    public Action getDefaultNextAction() {
        if (nextAction == null) {
            nextAction = new NextAction(this);
        }

        return nextAction;
    }

    final void nextPanel() {
        WizardPanel wizardPanelOld = getCurrentPanel();
        wizardPanelOld.store(dataStore);

        // On the last panel the index stays and no event fires, but lastChange still becomes
        // CHANGE_NEXT.
        if (panelIndex < (panelList.size() - 1)) {
            panelIndex++;

            WizardPanel wizardPanelNew = getCurrentPanel();
            processPanelChange(wizardPanelNew, wizardPanelOld);
        }

        lastChange = CHANGE_NEXT;
    }

    /**
     * @see #skip(boolean)
     */
    public void skip() {
        skip(false);
    }

    /**
     * skip to the next or previous panel depending on what the last change was.
     * If usingAction is true then the next/previous actions will be
     * invoked.
     */
    public void skip(boolean usingAction) {
        // Repeats the last move. After next from panel 1 to 2, skip() goes to 3; after previous,
        // it goes back one more. With usingAction the panel's own action, or the default, runs
        // instead of moving directly.
        switch (lastChange) {
        case CHANGE_NEXT:

            if (usingAction) {
                // The event built here has id -1 and a null command.
                getNextAction(getCurrentPanel()).actionPerformed(new ActionEvent(
                        this, -1, null));
            } else {
                nextPanel();
            }

            break;

        case CHANGE_PREVIOUS:

            if (usingAction) {
                getPreviousAction(getCurrentPanel()).actionPerformed(new ActionEvent(
                        this, -1, null));
            } else {
                previousPanel();
            }

            break;
        }
    }

    /**
     * @return an action that will cancel this wizard
     */
    public Action getDefaultCancelAction() {
        if (cancelAction == null) {
            cancelAction = new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            // The dialog takes precedence; the frame is used only when no dialog
                            // is registered.
                            final Window window = (getWizardDialog() == null)
                                ? getWizardFrame() : getWizardDialog();
                            window.dispose();
                        }
                    };
        }

        return cancelAction;
    }

    /**
     * Adds a PropertyChangeListener to this WizardManager
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        listenerList.add(PropertyChangeListener.class, l);
    }

    /**
     * Removes a PropertyChangeListener from this WizardManager
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        listenerList.remove(PropertyChangeListener.class, l);
    }

    /**
     * @return all PropertyChangeListeners
     */
    public PropertyChangeListener[] getPropertyChangeListener() {
        return listenerList.getListeners(PropertyChangeListener.class);
    }

    /**
     * Notifies all listeners that have registered interest for notification on
     * this event type. The event instance is created lazily.
     */
    protected void fireStateChanged(WizardPanel oldWizardPanel,
        WizardPanel newWizardPanel) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The array holds class/listener pairs, hence the step of 2 and i + 1.
            if (listeners[i] == PropertyChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null) {
                    // One event object is shared by every listener of this firing.
                    changeEvent = new PropertyChangeEvent(this,
                            PROPERTY_ID_CURRENT_PANEL, oldWizardPanel,
                            newWizardPanel);
                }
                ((PropertyChangeListener) listeners[i + 1]).propertyChange(changeEvent);
            }
        }
        // Cleared so the next firing builds an event with its own old and new panels.
        changeEvent = null;
    }

    /**
     * @return JButton that invokes the panel's {@link WizardPanel#getPreviousAction()}
     *         if it exists, otherwise a default previous action will be invoked
     */
    public JButton getPreviousButton() {
        if (previousButton == null) {
            // The button starts with the default action. Every panel change replaces it with that
            // panel's action.
            previousButton = new JButton(getDefaultPreviousAction());
        }

        return previousButton;
    }

    /**
     * @return JButton that invokes the panel's {@link WizardPanel#getNextAction()}
     *         if it exists, otherwise a default next action will be invoked
     */
    public JButton getNextButton() {
        if (nextButton == null) {
            nextButton = new JButton(getDefaultNextAction());
        }

        return nextButton;
    }

    /**
     * @return JButton that invokes the panel's {@link WizardPanel#getCancelAction()}
     *         if it exists, otherwise a default cancel action will be invoked
     */
    public JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(getDefaultCancelAction());
        }

        return cancelButton;
    }

    /**
     * re-checks the panel state and updated wizard components as needed.
     */
    public void revalidate() {
        // Reapplies the current panel's labels and allow flags to the buttons. If no panel was
        // shown yet, this also shows panel 0.
        validateActionButtons(getCurrentPanel());
    }
}
