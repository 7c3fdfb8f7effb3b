/*
 * Shows a password as a read-only masked field next to a small "..." button. The button opens a
 * modal PasswordPopup, and when the user confirms with OK the entered password becomes the
 * editor's value. The popup's owner is chosen from the parent component or its window, so that it
 * attaches to a Frame or a Dialog. setValue stores the value, updates the field and notifies the
 * registered ChangeListeners, which is how callers learn of a new password. The BundleHelper is
 * passed unchanged to the popup for its texts.
 */
package com.norridex.common.utils.ui.swing.widgets.passwordeditor;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * A PasswordEditor.
 * 
 * 
 */
public class PasswordEditor extends JPanel {

    // *************************************************************************
    // Constants
    // *************************************************************************
    private static final Logger log = Logging.getLogger(PasswordEditor.class);

    // *************************************************************************
    // Attributes
    // *************************************************************************
    private javax.swing.JTextField textField;

    private javax.swing.JButton selector;

    private Component parent;

    private String value = null;

    protected transient ChangeEvent changeEvent;

    private BundleHelper bundleHelper;

    // *************************************************************************
    // Constructors
    // *************************************************************************
    public PasswordEditor(Component parent) {
        this(parent, (BundleHelper) null);
    }

    public PasswordEditor(Component parent, BundleHelper bundleHelper) {
        this.parent = parent;
        this.bundleHelper = bundleHelper;

        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        // The field starts with six placeholder characters, shown masked, until a value is set.
        textField = new JPasswordField("******");
        textField.setEditable(false);
        // Takes the font of a plain JTextField so the password field matches ordinary text fields
        // under the current look and feel.
        textField.setFont((new JTextField()).getFont());
        if (value != null) {
            textField.setText(value);
        }

        selector = new JButton("...");
        Dimension buttonDim = new Dimension(20, 20);
        selector.setMinimumSize(buttonDim);
        selector.setPreferredSize(buttonDim);
        selector.setMaximumSize(buttonDim);
        selector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                PasswordPopup passPopup = null;
                // Chooses the popup owner. A null or Frame parent is used directly as a Frame, and
                // a Dialog parent is used as a Dialog. Any other component falls back to its
                // window ancestor: for a panel inside a JDialog that is the JDialog, so the Dialog
                // constructor is used. An ancestor that is neither a Frame nor a Dialog gives no
                // owner.
                if (parent != null && !(parent instanceof Frame)) {
                    if (parent instanceof Dialog) {
                        passPopup = new PasswordPopup((Dialog) parent, true,
                                bundleHelper);
                    } else {
                        Window anc = SwingUtilities.getWindowAncestor(parent);
                        if (anc != null && !(anc instanceof Frame)) {
                            if (anc instanceof Dialog) {
                                passPopup = new PasswordPopup((Dialog) anc, true,
                                        bundleHelper);
                            } else {
                                passPopup = new PasswordPopup((Frame) null, true, bundleHelper);
                            }
                        } else {
                            passPopup = new PasswordPopup((anc == null) ? null
                                    : (Frame) anc, true, bundleHelper);
                        }
                    }
                } else {
                    passPopup = new PasswordPopup(
                            (parent == null) ? null : (Frame) parent, true,
                            bundleHelper);
                }
                // The popup is created modal, and its OK result is read straight after this call.
                passPopup.showDialogAndKeepMinimumSize(new Dimension(300, 70));

                // On cancel the value stays as it was and no change event is fired.
                if (passPopup.isDoneWithOk()) {
                    value = passPopup.getPassword();
                    setValue(value);
                }
                // Brings a window parent back to the front after the popup closes.
                if (parent instanceof Window) {
                    ((Window) parent).toFront();
                }
            }
        });

        add(textField, BorderLayout.CENTER);
        add(selector, BorderLayout.EAST);
    }

    @Override
    public void updateUI() {
        // The JPanel constructor already calls updateUI before initComponents has built the
        // children, which is why textField is checked for null.
        super.updateUI();

        if (textField != null) {
            textField.setEditable(false);
            int h = textField.getHeight();
            // Makes the button square, as tall as the field currently is.
            selector.setSize(h, h);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a panel does not disable its children, so both are switched explicitly.
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        selector.setEnabled(enabled);
    }

    // *************************************************************************
    // Getters
    // *************************************************************************
    public String getValue() {
        return value;
    }

    // *************************************************************************
    // Setters
    // *************************************************************************
    public void setValue(String value) {
        this.value = value;
        // A null value shows as an empty field; listeners are notified on every call, even when
        // the value did not change.
        this.textField.setText(value == null ? "" : value);
        fireStateChanged();
    }

    // *************************************************************************
    // Utility Methods..
    // *************************************************************************
    /**
     * Adds a ChangeListener
     * 
     * @param l
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a ChangeListener
     * 
     * @param l
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Returns an array of all the ChangeListeners
     * 
     * @returns all the ChangeListeners
     */
    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    /**
     * Notifies all listeners that have registered interest for notification on
     * this event type.
     */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // listenerList holds pairs of class and listener, so the loop steps by two from the last
        // pair and notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // One ChangeEvent, with this editor as its source, is created on first use and
                // reused for all later notifications.
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
