package com.norridex.common.utils.ui.swing.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A label, a slider and a text field kept in step. The field shows the slider's value as the
 * ValueConvertor converts it for display; a value typed into the field moves the slider.
 */
public class LabeledSlider extends JPanel {
	private static final long serialVersionUID = 1L;

	private JSlider slider;
	private JFormattedTextField textField;
	private boolean updating;

	/**
	 * @param labelAbove true puts the label above the slider, false left of it
	 */
	public LabeledSlider(final ValueConvertor convertor, String label, int columns, int min, int max, int value, boolean labelAbove) {
		super(new GridBagLayout());
		slider = new JSlider(min, max, value);
		textField = new JFormattedTextField(convertor.getDisplayValue(value));
		textField.setColumns(columns);
		textField.setHorizontalAlignment(JFormattedTextField.RIGHT);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!updating) {
					updating = true;
					textField.setValue(convertor.getDisplayValue(slider.getValue()));
					updating = false;
				}
			}
		});
		textField.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (!updating && evt.getNewValue() != null) {
					updating = true;
					slider.setValue(convertor.getSliderValue(evt.getNewValue()));
					updating = false;
				}
			}
		});
		int x = labelAbove ? 0 : 1;
		add(new JLabel(label), new GridBagConstraints(0, 0, labelAbove ? 2 : 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(slider, new GridBagConstraints(x, labelAbove ? 1 : 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		add(textField, new GridBagConstraints(x + 1, labelAbove ? 1 : 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	public JFormattedTextField getTextField() {
		return textField;
	}

	/**
	 * Converts between the slider's int values and the values the text field shows.
	 */
	public interface ValueConvertor {
		Object getDisplayValue(int sliderValue);

		int getSliderValue(Object displayValue);
	}
}
