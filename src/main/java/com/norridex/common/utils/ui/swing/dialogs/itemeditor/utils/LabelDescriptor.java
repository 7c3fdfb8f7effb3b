/*
 * Holds an icon label and a text label as one pair, set in the constructor, with a getter for each
 * and no setters.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import javax.swing.JLabel;

public class LabelDescriptor {
    private JLabel textLabel;
    private JLabel iconLabel;

    public LabelDescriptor(JLabel iconLabel, JLabel textLabel) {
        this.iconLabel = iconLabel;
        this.textLabel = textLabel;
    }

    public JLabel getIconLabel() {
        return iconLabel;
    }

    public JLabel getTextLabel() {
        return textLabel;
    }
}
