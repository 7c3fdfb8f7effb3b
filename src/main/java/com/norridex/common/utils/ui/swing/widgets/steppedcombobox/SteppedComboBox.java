package com.norridex.common.utils.ui.swing.widgets.steppedcombobox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Combo box whose popup list is widened to fit its content.
 */
public class SteppedComboBox extends JComboBox {
	public SteppedComboBox() {
		//  take care of combo box popup list width
		installResizeHandler();
	}

	public SteppedComboBox(final Object items[]) {
		super(items);
		//  take care of combo box popup list width
		installResizeHandler();
	}

	public SteppedComboBox(final ComboBoxModel aModel) {
		super(aModel);
		//  take care of combo box popup list width
		installResizeHandler();
	}

	public SteppedComboBox(final Vector<?> items) {
		super(items);
		//  take care of combo box popup list width
		installResizeHandler();
	}

	private void installResizeHandler() {
		// The prototype value fixes the combo box's own preferred width from this sample string
		// rather than from its longest item, so only the popup grows to fit long entries.
		setPrototypeDisplayValue("M書");
		addPopupMenuListener(new PopupMenuListener() {

			// Combo box size saved just before it is stretched for the popup. A null value means
			// there is nothing to restore.
			private Dimension comboBoxSize = null;

			@Override
			public void popupMenuCanceled(final PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
				if (comboBoxSize != null) {
					setSize(comboBoxSize);
					comboBoxSize = null;
				}

			}

			@Override
			public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
				Object comp = getUI().getAccessibleChild(SteppedComboBox.this, 0);
				// If the look and feel does not expose a JPopupMenu as accessible child 0, the
				// popup keeps its default size.
				if (!(comp instanceof JPopupMenu)) {
					return;
				}

				JComponent scrollPaneComponent = (JComponent)((Container)comp).getComponent(0);
				if (scrollPaneComponent instanceof JScrollPane) {
					JScrollPane scrollPane = (JScrollPane)scrollPaneComponent;
					if (scrollPane.getComponentCount() > 1) {
						Dimension size = scrollPane.getPreferredSize();
						size.width = Math.max(size.width, getWidth()); // don't make smaller than width of combo box
						JViewport viewport = scrollPane.getViewport();

						JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
						Dimension preferredSizeViewPort = viewport.getPreferredSize();
						// The list's preferred width plus the scroll bar width keeps the widest
						// item unclipped when the bar shows. For example, a viewport of 180 and a
						// bar of 15 give 195.
						int newWidth = preferredSizeViewPort.width + verticalScrollBar.getPreferredSize().width;
						if (size.width < newWidth) {
							size.width = newWidth;
						}

						scrollPane.setMinimumSize(size);
						scrollPane.setSize(size);
						scrollPane.setMaximumSize(size);
						scrollPane.setPreferredSize(size);
						// The combo box is stretched to the popup width while the popup opens, and
						// its saved size is put back when the popup closes.
						comboBoxSize = SteppedComboBox.this.getSize();
						setSize(size.width, comboBoxSize.height);
						// restore the combo box size once the popup visibility changes
						((Component)comp).addPropertyChangeListener("visible", new PropertyChangeListener() {

							@Override
							public void propertyChange(final PropertyChangeEvent evt) {
								((Component)evt.getSource()).removePropertyChangeListener("visible", this);
								// This reuses the close handler. After the first restore the saved
								// size is null, so later calls change nothing.
								popupMenuWillBecomeInvisible(e);
							}
						});
					}
				}
			}
		});
	}
}
