/*
 * A Swing panel that edits one optional Date through a single text field. The date is shown as
 * text using a DateFormat, and when the field loses focus that text is parsed back into the stored
 * value. Calling setValue, or a successful edit, notifies the ChangeListeners registered on the
 * panel. Mouse listeners, colours, the enabled state and the editable state are passed on to the
 * inner field.
 */
package com.norridex.cumulus.ejp.iptc.widgets;

import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateChooser extends JPanel {

  /**
   * Created on first notification, then reused for every later event; its source is this panel.
   */
  protected transient ChangeEvent changeEvent = null;
  private DateFormat dateFormatter;
  private JTextFieldExtended textField;
  private Date value = null;

  public DateChooser() {
    super(new BorderLayout());
    this.dateFormatter = DateFormat.getDateInstance();
    this.textField = new JTextFieldExtended();
    this.textField.addFocusListener(new MyFocusAdapter());
    this.add(this.textField, BorderLayout.CENTER);
  }

  /**
   * Writes the stored value into the field: null gives empty text, otherwise the text is formatted
   * with the current formatter.
   */
  private void setFieldValue() {
    if (this.value == null) {
      this.textField.setText("");
    } else {
      this.textField.setText(this.dateFormatter.format(this.value));
    }
  }

  public DateChooser(Date initialDate) {
    this();
    this.value = initialDate;
    this.setFieldValue();
  }

  /**
   * this() installs the default formatter first, so the passed format must replace it before
   * setFieldValue formats the initial text.
   */
  public DateChooser(Date initialDate, DateFormat dateFormat) {
    this();
    this.dateFormatter = dateFormat;
    this.value = initialDate;
    this.setFieldValue();
  }

  /**
   * No value is set, so the field starts empty.
   */
  public DateChooser(DateFormat dateFormat) {
    this();
    this.dateFormatter = dateFormat;
  }

  /**
   * Listeners are notified even when the new value equals the old one, including null.
   */
  public void setValue(Date value) {
    this.value = value;
    this.setFieldValue();
    this.fireStateChanged();
  }

  /**
   * Declared as Object although it holds a Date or null, so callers must cast.
   */
  public Object getValue() {
    return this.value;
  }

  private class MyFocusAdapter extends FocusAdapter {

    public static final int COMMIT_OR_REVERT = 1;

    public static final int PERSIST = 3;

    @Override
    public void focusGained(FocusEvent e) {
      // do nothing
    }

    @Override
    public void focusLost(FocusEvent e) {
      String currentValue = DateChooser.this.textField.getText();
      // Empty text clears the value; listeners are told only when a date was cleared.
      if (currentValue.length() == 0) {
        if (DateChooser.this.value != null) {
          DateChooser.this.value = null;
          fireStateChanged();
        }
      } else {
        try {
          // A successful parse notifies listeners even if it gives the same date as before.
          DateChooser.this.value = DateChooser.this.dateFormatter.parse(currentValue);
          fireStateChanged();
        } catch (Throwable e1) {
          //This will reset the value if the parse fails
        }
        // Also rewrites successfully parsed text in the formatter's own form, so the field always
        // matches the stored value.
        DateChooser.this.setFieldValue();
      }
    }
  }

  public void setBackgroundLabel(String label) {
    this.textField.setBackgroundText(label);
  }

  /**
   * Adds a ChangeListener to this chooser
   */
  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  /**
   * Removes a ChangeListener from this chooser
   */
  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  /**
   * Returns an array of all the ChangeListeners added
   */
  public ChangeListener[] getChangeListeners() {
    return listenerList.getListeners(ChangeListener.class);
  }

  /**
   * Run each ChangeListeners stateChanged() method.
   */
  protected void fireStateChanged() {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

  /**
   * Also registered on the text field, which covers the panel, so clicks on the field reach the
   * listener.
   */
  @Override
  public synchronized void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    this.textField.addMouseListener(l);
  }

  @Override
  public synchronized void removeMouseListener(MouseListener l) {
    super.removeMouseListener(l);
    this.textField.removeMouseListener(l);
  }

  public void setBackgroundTextField(Color bg) {
    this.textField.setBackground(bg);
  }

  public void setForegroundTextField(Color fg) {
    this.textField.setForeground(fg);
  }

  /**
   * Passed on so a disabled chooser also disables typing into its field.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    this.textField.setEnabled(enabled);
  }

  /**
   * Only the field's editable state changes; the panel itself stays as it is.
   */
  public void setEditable(boolean enabled) {
    this.textField.setEditable(enabled);
  }
}
