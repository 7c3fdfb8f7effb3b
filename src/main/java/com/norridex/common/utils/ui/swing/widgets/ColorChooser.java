package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button showing a colour. Pressing it opens a colour dialog with the title given; choosing
 * another colour there changes the button's colour and notifies the change listeners. Popup
 * listeners are told when the dialog opens and closes.
 */
public class ColorChooser extends JButton {
	private static final long serialVersionUID = 1L;

	private Color color;
	private String popupTitle;

	public ColorChooser(Color color, String popupTitle) {
		this.popupTitle = popupTitle;
		setPreferredSize(new Dimension(40, 20));
		setBorder(BorderFactory.createLineBorder(Color.black));
		setContentAreaFilled(false);
		setOpaque(true);
		setColor(color);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showChooser();
			}
		});
	}

	private void showChooser() {
		PopupEvent event = new PopupEvent(this);
		for (PopupListener l : listenerList.getListeners(PopupListener.class))
			l.popupRequested(event);
		Color chosen = JColorChooser.showDialog(this, popupTitle, color);
		for (PopupListener l : listenerList.getListeners(PopupListener.class))
			l.popupClosed(event);
		if (chosen != null && !chosen.equals(color)) {
			setColor(chosen);
			ChangeEvent changeEvent = new ChangeEvent(this);
			for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
				l.stateChanged(changeEvent);
		}
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Sets the colour without notifying the change listeners.
	 */
	public void setColor(Color color) {
		this.color = color;
		setBackground(color);
		repaint();
	}

	public void addPopupListener(PopupListener l) {
		listenerList.add(PopupListener.class, l);
	}
}
