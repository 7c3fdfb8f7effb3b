package com.norridex.common.utils.ui.swing.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditorSupport;

import javax.swing.JComponent;

/**
 * Base of the property editors of a property sheet: a PropertyEditor whose custom editor is the
 * component in {@link #editor}. Subclasses set the component and report a finished edit with
 * {@link #firePropertyChange(Object, Object)}.
 */
public abstract class AbstractEditor extends PropertyEditorSupport {
	protected JComponent editor;
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public boolean supportsCustomEditor() {
		return true;
	}

	public JComponent getCustomEditor() {
		return editor;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(Object oldValue, Object newValue) {
		listeners.firePropertyChange(new PropertyChangeEvent(this, "value", oldValue, newValue));
	}
}
