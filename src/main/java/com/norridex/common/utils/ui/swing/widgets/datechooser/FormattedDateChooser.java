/*
 * Provides a date entry panel in two modes. The constructors that take a window build a formatted
 * text field with a small "..." button. The button opens a DateChooser popup owned by that frame
 * or dialog, and a date picked with OK is written back into the field. The boolean-only
 * constructor builds a JSpinner over a ValueModel instead; its editor text is first offered to an
 * optional AdditionalFormatHandler and otherwise parsed as a date. In both modes, value changes
 * are passed on as ChangeEvents to listeners kept in the panel's listenerList, and getValue,
 * setValue and getTextField use the spinner when it exists, else the field.
 */
package com.norridex.common.utils.ui.swing.widgets.datechooser;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.AbstractSpinnerModel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Date input with formatted date and a button to bring up the DateChooser.
 */
public class FormattedDateChooser extends JPanel {

    /**
     * Shared by all instances; it supplies the default popup title and OK and Cancel labels for
     * the Frame constructor.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(FormattedDateChooser.class.getClassLoader(), "javautils");

    /**
     * Set only by init, so it stays null in spinner mode; callers should use getTextField, which
     * covers both modes.
     */
    private JFormattedTextField textField;

    /**
     * The date spinner of a chooser made with FormattedDateChooser(boolean); null otherwise.
     */
    protected JSpinner spinner;

    /**
     * Read at each parse and format call rather than captured, so a handler set after construction
     * still takes effect.
     */
    private AdditionalFormatHandler additionalFormatHandler;

    /**
     * A chooser with the library's own popup title and labels; with withTime the field shows the
     * time of day as well.
     */
    public FormattedDateChooser(Frame owner, boolean withTime) {
        super(new BorderLayout());
        // A Frame that is not a JFrame is passed as null, and init then builds the button listener
        // with the null dialog argument.
        init(owner instanceof JFrame ? (JFrame) owner : null, bundleHelper.getStringFromBundle("com.norridex.ui.datechooser.title"),
                bundleHelper.getStringFromBundle("com.norridex.ui.generic.ok"), bundleHelper.getStringFromBundle("com.norridex.ui.generic.cancel"), null, null);
        if (withTime) {
            // Replaces the date-only formatter that init installed, wrapping a date-and-time
            // DateFormatter with the same ComponentHelper call.
            textField.setFormatterFactory(new DefaultFormatterFactory(ComponentHelper.createNullableFormatter(new DateFormatter(DateFormat.getDateTimeInstance()))));
        }
    }

    /**
     * A spinner over a date (with withTime, a date and time). Its value may also be any value that
     * the additional format handler accepts as text.
     */
    public FormattedDateChooser(boolean withTime) {
        super(new BorderLayout());
        // Chosen once here and captured by the anonymous formatter below, so the mode cannot
        // change later.
        final DateFormat dateFormat = withTime ? DateFormat.getDateTimeInstance() : DateFormat.getDateInstance();
        spinner = new JSpinner(new ValueModel());
        JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        field.setEditable(true);
        field.setFormatterFactory(new DefaultFormatterFactory(new JFormattedTextField.AbstractFormatter() {
            public Object stringToValue(String text) throws ParseException {
                // Empty text maps to null, which ValueModel stores like any other value.
                if (text == null || text.length() == 0)
                    return null;
                // The handler gets the first try; a ParseException from it means the text is not
                // its kind, so parsing falls through to the date format.
                if (additionalFormatHandler != null) {
                    try {
                        return additionalFormatHandler.stringToValue(text);
                    } catch (ParseException e) {
                        // not for the handler, so it must be a date
                    }
                }
                // If the text is not a date either, parseObject throws ParseException, and the
                // editor rejects the edit.
                return dateFormat.parseObject(text);
            }

            public String valueToString(Object value) throws ParseException {
                if (value == null)
                    return "";
                // A Date is always shown with the date format, even when a handler is set; only
                // other values go to the handler, and without one they raise ParseException.
                if (value instanceof Date)
                    return dateFormat.format((Date) value);
                if (additionalFormatHandler != null)
                    return additionalFormatHandler.valueToString(value);
                throw new ParseException(String.valueOf(value), 0);
            }
        }));
        // Relays the spinner's own change events to this panel's listeners, so callers need not
        // listen to the spinner.
        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireStateChanged();
            }
        });
        add(spinner, BorderLayout.CENTER);
    }

    /**
     * Turns text that is not a date into a value and back, e.g. a formula.
     */
    public interface AdditionalFormatHandler {
        public Object stringToValue(String text) throws ParseException;

        public String valueToString(Object value) throws ParseException;
    }

    public void setAdditionalFormatHandler(AdditionalFormatHandler additionalFormatHandler) {
        this.additionalFormatHandler = additionalFormatHandler;
    }

    /**
     * Holds any value; the arrows step a date by one day.
     */
    private static class ValueModel extends AbstractSpinnerModel {
        /**
         * May hold a Date, null, or whatever the handler produced.
         */
        private Object value;

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            // Equal values, including two nulls, return early without an event, so setting the
            // same value twice notifies listeners once.
            if (java.util.Objects.equals(value, this.value))
                return;
            this.value = value;
            fireStateChanged();
        }

        public Object getNextValue() {
            return step(1);
        }

        public Object getPreviousValue() {
            return step(-1);
        }

        /**
         * A non-Date value such as null or a handler value yields null, which JSpinner takes as
         * "no next value", so the arrows do nothing. For a Date, Calendar carries over month ends:
         * 31 January plus one day gives 1 February, with the time of day kept.
         */
        private Object step(int days) {
            if (!(value instanceof Date))
                return null;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return calendar.getTime();
        }
    }

    /**
     * The initialDate may be null, which leaves the field empty.
     */
    public FormattedDateChooser(JFrame jFrame, String dateChooserPopupTitle, String okLabel, String cancelLabel, Date initialDate) {
        super(new BorderLayout());
        init(jFrame, dateChooserPopupTitle, okLabel, cancelLabel, null, initialDate);
    }

    public FormattedDateChooser(JDialog jDialog, String dateChooserPopupTitle, String okLabel, String cancelLabel, Date initialDate) {
        super(new BorderLayout());
        init(null, dateChooserPopupTitle, okLabel, cancelLabel, jDialog, initialDate);
        
    }

    public FormattedDateChooser(JFrame jFrame, String dateChooserPopupTitle, String okLabel, String cancelLabel) {
        this(jFrame, dateChooserPopupTitle, okLabel, cancelLabel, null);
    }

    public FormattedDateChooser(JDialog jDialog, String dateChooserPopupTitle, String okLabel, String cancelLabel) {
        this(jDialog, dateChooserPopupTitle, okLabel, cancelLabel, null);
    }
    
    /**
     * Expects one of jFrame and jDialog; when jFrame is non-null it wins and jDialog is ignored.
     */
    private void init(JFrame jFrame, String dateChooserPopupTitle, String okLabel, String cancelLabel, JDialog jDialog, Date initialDate) {
        // The no-argument DateFormatter uses the default locale's date format without time.
        textField = new JFormattedTextField(ComponentHelper.createNullableFormatter(new DateFormatter()));
        textField.setValue(initialDate);
        // Listens only to the committed "value" property, so typing fires nothing until the field
        // commits.
        textField.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fireStateChanged();
            }
        });
        JButton selector = new JButton("...");
        // Pins the "..." button to 20 by 20 pixels in every size query, so BorderLayout cannot
        // stretch its width.
        selector.setMinimumSize(new Dimension(20, 20));
        selector.setPreferredSize(new Dimension(20, 20));
        selector.setMaximumSize(new Dimension(20, 20));
        if (jFrame != null) {
            selector.addActionListener(new SelectorActionListener(jFrame, dateChooserPopupTitle, okLabel, cancelLabel));
        } else{
            selector.addActionListener(new SelectorActionListener(jDialog, dateChooserPopupTitle, okLabel, cancelLabel));
        }
        add(textField, BorderLayout.CENTER);
        add(selector, BorderLayout.EAST);
    }

    /**
     * In spinner mode this returns the spinner editor's field, because textField is null there.
     */
    public JFormattedTextField getTextField() {
        if (spinner != null)
            return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        return textField;
    }

    /**
     * In spinner mode the value goes through ValueModel.setValue, which fires only when the value
     * differs.
     */
    public void setValue(Date value) {
        if (spinner != null)
            spinner.setValue(value);
        else
            textField.setValue(value);
    }

    /**
     * Returns Object, because in spinner mode the value may be a handler value rather than a Date.
     */
    public Object getValue() {
        if (spinner != null)
            return spinner.getValue();
        return textField.getValue();
    }

    /*
     * Change event handling.
     */
    public void addChangeListener(ChangeListener l) {
        // The ChangeListener Class is loaded by name on first use and cached in the static field;
        // it is the same key that fireStateChanged compares against.
        listenerList.add(changeListenerClass != null ? changeListenerClass : (changeListenerClass = classForName("javax.swing.event.ChangeListener")), l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(changeListenerClass != null ? changeListenerClass : (changeListenerClass = classForName("javax.swing.event.ChangeListener")), l);
    }

    public ChangeListener[] getChangeListeners() {
        return (ChangeListener[])(listenerList.getListeners(changeListenerClass != null ? changeListenerClass : (changeListenerClass = classForName("javax.swing.event.ChangeListener"))));
    }

    /**
     * One event object is created lazily and reused for every notification, since its only state
     * is the source.
     */
    protected transient ChangeEvent changeEvent;

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // listenerList stores class and listener in pairs, so the walk steps by two from the end,
        // and the most recently added listener is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (changeListenerClass != null ? changeListenerClass : (changeListenerClass = classForName("javax.swing.event.ChangeListener")))) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Exists only in text-field mode and reads the enclosing textField when clicked.
     */
    private class SelectorActionListener implements ActionListener {
        
        private JFrame jFrame;
        private JDialog jDialog;
        private String dateChooserPopupTitle;
        private String okLabel;
        private String cancelLabel;

        public SelectorActionListener(JFrame jFrame, String dateChooserPopupTitle, String okLabel, String cancelLabel) {
            this.jFrame = jFrame;
            init(dateChooserPopupTitle, okLabel, cancelLabel);
        }

        public SelectorActionListener(JDialog jDialog, String dateChooserPopupTitle, String okLabel, String cancelLabel) {
            this.jDialog = jDialog;
            init(dateChooserPopupTitle, okLabel, cancelLabel);
        }
        
        private void init(String dateChooserPopupTitle, String okLabel, String cancelLabel) {
            this.dateChooserPopupTitle = dateChooserPopupTitle;
            this.okLabel = okLabel;
            this.cancelLabel = cancelLabel;
        }

        public void actionPerformed(ActionEvent e) {
            if (jFrame != null) {
                // The field's current value is passed as the starting date; the cast holds because
                // the field's formatter produces Dates or null.
                DateChooser ds = new DateChooser(jFrame,
                                                 dateChooserPopupTitle,
                                                 okLabel, 
                                                 cancelLabel,
                                                 (Date)textField.getValue());
                ds.showDialog();
                // Cancel leaves the field untouched; on OK, setValue triggers the "value" listener
                // and so fireStateChanged.
                if (ds.isDoneWithOk()) {
                    textField.setValue(ds.getSelectedDate());
                }
            } else {
                DateChooser ds = new DateChooser(jDialog,
                                                 dateChooserPopupTitle,
                                                 okLabel, 
                                                 cancelLabel,
                                                 (Date)textField.getValue());
                ds.showDialog();
                if (ds.isDoneWithOk()) {
                    textField.setValue(ds.getSelectedDate());
                }
            }
        }
    }
    
    /**
     * Package-visible cache filled lazily by the listener methods; it starts as null.
     */
    static Class changeListenerClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers
            // need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
