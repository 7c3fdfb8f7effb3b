/*
 * Edits a nullable Color through a panel holding a swatch, a chooser button and a clear button.
 * Both buttons go through setValue, which keeps the stored colour and the swatch in step, then
 * report old and new values; a direct setValue call fires nothing.
 */
package com.norridex.common.utils.ui.swing.editors;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorEditor extends AbstractEditor {
    private Color currentValue;
    private JPanel colorRenderer;

    public ColorEditor() {
        JPanel content = new JPanel(new GridBagLayout());
        colorRenderer = new JPanel();
        colorRenderer.setOpaque(true);
        // Weights of 1 give the swatch all spare space, while the buttons in columns 1 and 2 keep
        // their natural size.
        content.add(colorRenderer, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        JButton colorChooserButton = new JButton(new AbstractAction("...") {
            public void actionPerformed(ActionEvent e) {
                // The dialog opens preselected with the current colour and returns null on cancel.
                Color bg = JColorChooser.showDialog(null, "", currentValue);
                if (bg != null) {
                    Color oldValue = currentValue;
                    ColorEditor.this.setValue(bg);
                    // oldValue is captured before setValue because setValue overwrites
                    // currentValue.
                    ColorEditor.this.firePropertyChange(oldValue, currentValue);
                }
            }
        });
        colorChooserButton.setMargin(new Insets(0,0,0,0));
        colorChooserButton.setMaximumSize(new Dimension(20,20));
        content.add(colorChooserButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        JButton clearColorButton = new JButton(new AbstractAction("X") {
            public void actionPerformed(ActionEvent e) {
                Color oldValue = currentValue;
                // Clearing stores null, so the swatch falls back to its parent's background.
                ColorEditor.this.setValue(null);
                ColorEditor.this.firePropertyChange(oldValue, currentValue);
            }
        });
        clearColorButton.setMargin(new Insets(0,0,0,0));
        clearColorButton.setMaximumSize(new Dimension(20,20));
        content.add(clearColorButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        ComponentHelper.setMinimumCommonButtonSizes(content);
        editor=content;
    }

    public void setValue(Object value) {
        // A non-Color value throws ClassCastException here before anything changes.
        currentValue=(Color)value;
        colorRenderer.setBackground((Color)value);
    }

    public Object getValue() {
        return currentValue;
    }
}
