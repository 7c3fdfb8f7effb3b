/*
 * Asks for a new password in a dialog with two password fields and OK and Cancel buttons. A single
 * document listener on both fields compares their contents on every edit and enables OK only while
 * they match. As a result getPassword, which reads the first field, returns a password that was
 * typed twice. Every visible text comes from a resource key, looked up first in the helper given
 * to the constructor and then in a shared fallback bundle. Closing behaviour and the OK and Cancel
 * actions come from the AbstractDialog base and are set up after the components are built.
 */
package com.norridex.common.utils.ui.swing.widgets.passwordeditor;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PasswordPopup extends AbstractDialog {

    // *************************************************************************
    // Constants
    // *************************************************************************
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance(PasswordEditor.class
            .getClassLoader(), "javautils");

    /**
     * Null when one of the two-argument constructors was used, in which case every text comes from
     * the fallback.
     */
    private BundleHelper bundleHelper;

    private static final String KEY_TITLE = "com.norridex.ui.passwordeditorpopup.title";

    private static final String KEY_OK = "com.norridex.ui.passwordeditorpopup.ok";

    private static final String KEY_CANCEL = "com.norridex.ui.passwordeditorpopup.cancel";

    private static final String KEY_TYPE_PASSWORD = "com.norridex.ui.passwordeditorpopup.typepassword";

    private static final String KEY_RETYPE_PASSWORD = "com.norridex.ui.passwordeditorpopup.retypepassword";

    // *************************************************************************
    // Attributes
    // *************************************************************************
    private JButton okButton;

    private JButton cancelButton;

    private JPasswordField passField2;

    private JPasswordField passField1;

    // *************************************************************************
    // Constructors
    // *************************************************************************
    public PasswordPopup(Frame parent, boolean isModal) {
        super(parent, isModal);
        initComponents();
        installDefaultClosingActions();
    }

    public PasswordPopup(Dialog parent, boolean isModal) {
        super(parent, isModal);
        initComponents();
        installDefaultClosingActions();
    }

    public PasswordPopup(Frame parent, boolean isModal, BundleHelper bundleHelper) {
        super(parent, isModal);
        this.bundleHelper = bundleHelper;
        initComponents();
        installDefaultClosingActions();
    }

    public PasswordPopup(Dialog parent, boolean isModal, BundleHelper bundleHelper) {
        super(parent, isModal);
        this.bundleHelper = bundleHelper;
        initComponents();
        installDefaultClosingActions();
    }

    protected String getResource(String key) {
        // Falls back to the shared bundle both when no helper was given and when the helper
        // returns no string for the key.
        String ret = (bundleHelper == null) ? null : bundleHelper.getStringFromBundle(key, true);
        if (ret == null) {
            ret = bundleHelperFallback.getStringFromBundle(key, false);
        }
        return ret;
    }

    /**
     * Initialize UI components
     */
    private void initComponents() {
        setTitle(getResource(KEY_TITLE));

        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());

        // curRow advances only after each field, so each label shares a row with its field: row 0
        // holds the first password, row 1 the retype and row 2 the buttons.
        int curRow = 0;
        Insets labelInsets = new Insets(5, 5, 0, 0);
        Insets passInsets = new Insets(5, 10, 0, 5);

        cp.add(new JLabel(getResource(KEY_TYPE_PASSWORD)), new GridBagConstraints(0, curRow, 1,
                1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, labelInsets, 0, 0));

        passField1 = new JPasswordField();
        MyDocumentListener listener = new MyDocumentListener();
        passField1.getDocument().addDocumentListener(listener);
        // Weight 1 on the x axis with horizontal fill lets the password fields take all extra
        // width, while the labels keep their natural size.
        cp.add(passField1, new GridBagConstraints(1, curRow++, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, passInsets, 0, 0));

        cp.add(new JLabel(getResource(KEY_RETYPE_PASSWORD)), new GridBagConstraints(0, curRow, 1,
                1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, labelInsets, 0, 0));

        passField2 = new JPasswordField();
        // The same listener watches both fields, so editing either one rechecks the match.
        passField2.getDocument().addDocumentListener(listener);
        cp.add(passField2, new GridBagConstraints(1, curRow++, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, passInsets, 0, 0));

        createOkButton();
        createCancelButton();

        JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[] { okButton,
                cancelButton });

        // The button panel spans both columns and sits at the right edge.
        cp.add(buttonPanel, new GridBagConstraints(0, curRow++, 2, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));

    }

    /**
     * Create the OK Button as default button.
     */
    protected void createOkButton() {
        okButton = new JButton(EXECUTE_ENTER_ACTION);
        // The button is built from the base class action, and its label is then replaced by the
        // localised text.
        okButton.setText(getResource(KEY_OK));
        // Making OK the default button lets Enter in either field press it.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Create the Cancel Button.
     */
    protected void createCancelButton() {
        cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(getResource(KEY_CANCEL));
    }

    // *************************************************************************
    // Getters
    // *************************************************************************
    public String getPassword() {
        // Reads only the first field; when OK was used, both fields held the same text. An empty
        // field gives an empty string.
        return new String(passField1.getPassword());
    }

    // *************************************************************************
    // Utility Methods..
    // *************************************************************************
    private class MyDocumentListener implements DocumentListener {

        /*
         * (non-Javadoc)
         * 
         * @see
         * javax.swing.event.DocumentListener#changedUpdate(javax.swing.event
         * .DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e) {
            // changedUpdate reports attribute changes only, but the same check runs for all three
            // kinds of event.
            check();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * javax.swing.event.DocumentListener#insertUpdate(javax.swing.event
         * .DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e) {
            check();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * javax.swing.event.DocumentListener#removeUpdate(javax.swing.event
         * .DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e) {
            check();
        }

        /**
         * Recomputes OK's enabled state from the current content of both fields. Arrays.equals
         * compares the characters one by one, so two empty fields count as a match and enable OK.
         * The null guards cover edits that arrive before both fields and the button exist, since
         * the listener is attached to the first field before the second field and OK are created.
         */
        private void check() {
            char[] text1 = null;
            char[] text2 = null;
            if (passField1 != null) {
                text1 = passField1.getPassword();
            }
            if (passField2 != null) {
                text2 = passField2.getPassword();
            }
            if (okButton != null) {
                okButton.setEnabled(text1 != null && text2 != null && Arrays.equals(text1, text2));
            }
        }

    }
}
