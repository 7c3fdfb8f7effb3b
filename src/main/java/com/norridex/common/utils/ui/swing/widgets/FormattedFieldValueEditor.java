package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.FieldValue;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Generische Fieldvalue Editor Komponente.
 */
public class FormattedFieldValueEditor<T extends FieldValue> extends JPanel {

    // variablen
    private JTextField textField;
    private T fieldValue = null;


    /**
     * Konstruktor.
     * @param fieldValue
     * @throws NullPointerException
     */
    public FormattedFieldValueEditor(T fieldValue) throws NullPointerException {
        /// null?
        if (fieldValue == null) {
            // Every other method dereferences fieldValue without checking, so null is rejected
            // here. setValue keeps the same rule.
            throw new NullPointerException("fieldValue must not be NULL");
        }

        // anfangswerte setzen
        this.fieldValue = fieldValue;

        // comps und ui
        initComponents();
        // Must run after initComponents, which creates textField.
        updateTextComponent();
    }


    private void initComponents() {
        // l&f
        setLayout(new BorderLayout());
        // textfield
        textField = new EnhancedTextField();
        // Text is committed only on focus loss or getValue(); typing alone never fires an event.
        textField.addFocusListener(new MyFocusAdapter());
        add(textField, BorderLayout.CENTER);
    }


    private void updateTextComponent() {
        if (fieldValue != null && fieldValue.hasValue()) {
            textField.setText(getFieldValueDisplayString());
        } else {
            textField.setText("");
        }
    }


    /**
     * Later edits call clearValue or setFromDisplayString on the instance passed here, so the
     * caller's object changes whenever the text is committed.
     */
    public void setValue(T fieldValue) throws NullPointerException {
        // wert nicht null?
        if (fieldValue == null) {
            throw new NullPointerException("fieldValue must not be NULL");
        }

        // hat sich wert geaendert?
        final boolean valueChange = !fieldValue.equals(this.fieldValue);

        // wert uebernehmen
        this.fieldValue = fieldValue;

        // text updaten
        updateTextComponent();

        // event
        if (valueChange) {
            // Fires only when the new value is not equals() to the previous one; the text is
            // refreshed either way.
            fireStateChanged();
        }
    }


    /**
     * Commits pending text first, so a call can fire stateChanged and modify the held value before
     * returning it.
     */
    public T getValue() {
        // text uebernehmen
        validateTextInput();

        // und wert zurueckgeben
        return fieldValue;
    }


    /**
     * validiert den in der textkomponente angegebenen wert.
     */
    private void validateTextInput() {
        // update und event event am ende triggern oder nicht?
        boolean changed = false;
        boolean updateTextComponent = false;

        // text des input-feldes
        final String currentValue = textField.getText();

        // null-wert
        if (currentValue.length() == 0) {
            // Empty text clears the value. The event fires only if there was a value to clear.
            changed = fieldValue.hasValue();
            // zurueckschreiben, wenn jetzt leer
            updateTextComponent = changed;
            // wert loeschen
            fieldValue.clearValue();
        } else {
            // bisherigen anzeigewert ermitteln
            final String oldValueString = fieldValue.hasValue() ? getFieldValueDisplayString() : "";

            // ueberhaupt etwas geaendert?
            try {
                // If the text still matches what the held value displays, parsing is skipped, so
                // an untouched field is never reformatted and never fires.
                if (!oldValueString.equals(currentValue)) {
                    // wert ohne fehler parsen?
                    fieldValue.setFromDisplayString(currentValue);

                    // hat sich der wert geaendert?
                    final String newDisplayString = getFieldValueDisplayString();
                    // Change is judged by display strings, not equals(). Two inputs that render
                    // identically count as no change, though the text may still be normalized,
                    // e.g. 1000 shown as 1,000 where grouping applies.
                    changed = !oldValueString.equals(newDisplayString);
                    // update notwendig, wenn wert geaendert ODER der rueckwandelte neue value sich von der direkt
                    // eingegebenen unterscheidet
                    updateTextComponent = changed || !currentValue.equals(newDisplayString);
                }
            } catch (Throwable e1) {
                // On any parse failure no event fires, and the text is rewritten from the held
                // value, discarding the input.
                updateTextComponent = true;
            }
        }

        // sicherstellen, dass textanzeige korrekt ist
        if (updateTextComponent) {
            // The text is refreshed before the event, so listeners reading the editor see the
            // normalized text.
            updateTextComponent();
        }

        // aenderung?
        if (changed) {
            // event
            fireStateChanged();
        }
    }


    private String getFieldValueDisplayString() {
        // validateTextInput compares strings produced here, so rendering and change detection must
        // go through this one method.
        if (fieldValue instanceof DataSizeFieldValue) {
            return ((DataSizeFieldValue) fieldValue).getDisplayString(null, true);
        } else {
            return fieldValue.getDisplayString();
        }
    }


    // ##################################################################################################################
    //
    // Focus-Listerner
    //
    // ##################################################################################################################

    /**
     * die focus-listener-klasse: markiert den text bei fokuserhalt und validiert ihn bei fokusverlust.
     */
    private class MyFocusAdapter extends FocusAdapter {

        public final static int COMMIT_OR_REVERT = 1;
        public final static int PERSIST = 3;

        public MyFocusAdapter() {
        }

        /**
         * Invoked when a component gains the keyboard focus.
         */
        @Override
        public void focusGained(FocusEvent e) {
            // focus
            textField.selectAll();
        }

        /**
         * Invoked when a component loses the keyboard focus.
         */
        @Override
        public void focusLost(FocusEvent e) {
            // text validieren
            validateTextInput();
        }
    }


    // ##################################################################################################################
    //
    // Event Listerner Handling
    //
    // ##################################################################################################################

    protected transient ChangeEvent changeEvent;

    @SuppressWarnings({"UnusedDeclaration"})
    public void addChangeListener(ChangeListener changeListener) {
        listenerList.add(ChangeListener.class, changeListener);
    }


    @SuppressWarnings({"UnusedDeclaration"})
    public void removeChangeListener(ChangeListener changeListener) {
        listenerList.remove(ChangeListener.class, changeListener);
    }


    @SuppressWarnings({"UnusedDeclaration"})
    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }


    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }


    // ##################################################################################################################
    //
    // getters and setters
    //
    // ##################################################################################################################


    public JTextField getEditor() {
        return textField;
    }


    /**
     * Sets the usage of the component. Default is enabled (true).
     *
     * @param enabled boolean
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }


    /**
     * Sets the component to read-only.
     *
     * @param enabled boolean
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public void setEditable(boolean enabled) {
        textField.setEditable(enabled);
    }
}
