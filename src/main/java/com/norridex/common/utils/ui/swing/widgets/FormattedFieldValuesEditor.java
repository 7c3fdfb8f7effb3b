/*
 * Edits a list of field values through one text field. The values are shown joined by the
 * separator and a space, and the text is split back into values by a pluggable Factory whenever
 * focus leaves the field or getValues is called. Each parse pass compares the parsed values with
 * the held list. It adopts them and notifies ChangeListeners only when they differ, and otherwise
 * rewrites the text from the held list when entries were rejected or the text is not in its joined
 * form. Each nested factory is a stateless singleton that builds a fresh value and turns any
 * exception into null, and the nested Integer, Long and Double values parse and format through a
 * NumberFormatter bound to the platform format locale.
 */
package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.FieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * Generische Fieldvalues Editor Komponente (Liste von FieldValues).
 * <p/>
 * Es wird mit der Factory eine Factory uebergeben, die einen String vom User in einen FieldValue konvertieren
 * muss. Ist dies nicht moeglich, muss NULL zurueckgegeben werden.
 */
public class FormattedFieldValuesEditor<T extends FieldValue> extends JPanel {

    // variablen
    private JTextField textField;
    /**
     * Held values in display order; a parse pass replaces the whole list rather than editing it,
     * and setValues stores the caller's list itself.
     */
    private List<T> fieldValues = new ArrayList<T>();
    /**
     * Passed unchanged to every factory call; among the shown factories only LengthInInchFactory
     * hands it on to the value it builds.
     */
    private CumulusSession cumulusSession;
    private Factory<T> factory;
    /**
     * Used both to join values for display, followed by one space, and as the pattern for
     * String.split in validateTextInput, where it is read as a regular expression; a plain
     * semicolon has no special meaning there.
     */
    private String separator = ";";


    /**
     * Konstruktor.
     *
     * @param cumulusSession
     * @param factory
     */
    public FormattedFieldValuesEditor(final CumulusSession cumulusSession, final Factory<T> factory) {
        super(new BorderLayout());
        // session speichern
        this.cumulusSession = cumulusSession;
        // Neither argument is checked; the factory is first dereferenced in validateTextInput, so
        // a null factory fails only on the first focus loss or getValues call.
        this.factory = factory;

        // comps und ui
        initComponents();
    }


    public FormattedFieldValuesEditor(final CumulusSession cumulusSession, final Factory<T> factory,
                                      final Set<T> fieldValues) {
        // Delegating first creates the text field, so updateTextComponent below has a component to
        // write to.
        this(cumulusSession, factory);

        // anfangswerte setzen
        this.fieldValues.addAll(fieldValues);
        // Shows the initial values without firing a change event; their display order follows the
        // iteration order of the given set.
        updateTextComponent();
    }


    private void initComponents() {
        // textfield
        textField = new EnhancedTextField();
        // Focus gain selects all text and focus loss commits it; this listener is the only
        // automatic trigger for parsing.
        textField.addFocusListener(new MyFocusAdapter());
        add(textField, BorderLayout.CENTER);
    }


    private void updateTextComponent() {
        // An empty list clears the field; otherwise the text is rebuilt from the held values,
        // which discards whatever was typed.
        if (fieldValues.isEmpty()) {
            textField.setText("");
        } else {
            textField.setText(convertValuesToString(fieldValues));
        }
    }


    /**
     * Joins display strings with the separator and one space, e.g. values 1, 2 and 3 give "1; 2;
     * 3"; the length check keeps a separator from leading the first entry.
     */
    private String convertValuesToString(final List<T> values) {
        // vorbereiten
        final StringBuilder stringBuilder = new StringBuilder();

        // alle in strings wandeln
        for (T value : values) {
            // wenn nicht leer, muss noch separator eingefuegt werden
            if (stringBuilder.length() > 0) {
                stringBuilder.append(separator);
                stringBuilder.append(' ');
            }
            // und wert
            stringBuilder.append(getFieldValueDisplayString(value));
        }

        // zurueckgeben
        return stringBuilder.toString();
    }


    private String getFieldValueDisplayString(final FieldValue fieldValue) {
        // Data sizes use their two-argument overload with null and true; every other type uses its
        // plain display string. validateTextInput compares this joined output with the typed text
        // to decide whether to rewrite it.
        if (fieldValue instanceof DataSizeFieldValue) {
            return ((DataSizeFieldValue) fieldValue).getDisplayString(null, true);
        } else {
            return fieldValue.getDisplayString();
        }
    }


    /**
     * Stores the given list itself, not a copy, and fires a change event every time, even when the
     * values are equal; a null list makes updateTextComponent fail on isEmpty.
     */
    public void setValues(final List<T> fieldValues) {
        // neue werte uebernehmen
        this.fieldValues = fieldValues;
        // text updaten
        updateTextComponent();
        // event
        fireStateChanged();
    }


    /**
     * Commits pending text first, which may replace the list and notify listeners, then returns a
     * read-only view; a later commit assigns a new list, so a view returned earlier keeps showing
     * the old one.
     */
    public List<T> getValues() {
        // text uebernehmen
        validateTextInput();

        // und wert zurueckgeben
        return Collections.unmodifiableList(fieldValues);
    }


    /**
     * validiert die in der textkomponente angegebenen werte.
     */
    private void validateTextInput() {
        // ungueltige eintraege gefunden?
        boolean invalidEntryFound = false;

        // originalliste
        final List<T> oldValues = new ArrayList<T>(fieldValues);
        // Built fresh on every pass and becomes the held list only when a change is found.
        final List<T> foundValues = new ArrayList<T>();

        // text des input-feldes
        final String currentText = textField.getText();

        // in einzelne texte zerlegen
        final String[] singleValueTexts = currentText.split(separator);
        // alle texte
        for (String singleValueText : singleValueTexts) {
            // Each piece is trimmed, so "1;2" and "1 ; 2" both give two entries; empty text still
            // gives one empty piece, because split returns the whole string when no separator
            // occurs.
            T t = factory.convertFromDisplayString(cumulusSession, singleValueText.trim());
            if (t != null) {
                foundValues.add(t);
            } else {
                // A rejected piece is dropped rather than kept as text. For example, held values
                // 1, 2 and text "1; x" give found values 1 only, so the sizes differ, the list
                // becomes 1, the field shows "1" and listeners are notified.
                invalidEntryFound = true;
            }
        }

        // zustandskontrolle
        boolean changed = oldValues.size() != foundValues.size();
        // wenn immer noch gleichgross, muessen alte wert mit neuen abgeglichen werden
        if (!changed) {
            // wir entfernen die neuen aus den alten
            oldValues.removeAll(foundValues);
            // removeAll strips every element equal to any found value, so a non-empty remainder
            // means some old value is missing from the text.
            changed = !oldValues.isEmpty();

            // wenn immer noch nicht geandert, das gleiche nochmal mit neuen gegen alte checken
            if (!changed) {
                // wir entfernen die alten aus den neuen
                List<T> foundValuesTemp = new ArrayList<T>(foundValues);
                // Compares against fieldValues, not oldValues, because oldValues was already
                // emptied by the previous step.
                foundValuesTemp.removeAll(fieldValues);
                // Unchanged means equal sizes with each side containing the other's elements, so
                // order alone is no change: held values 1, 2 with text "2;1" keep the list as 1,
                // 2, and since "2; 1" differs from the typed text the field is rewritten as "1;
                // 2".
                changed = !foundValuesTemp.isEmpty();
            }
        }

        // geaendert?
        if (changed) {
            // werte uebernehmen
            fieldValues = foundValues;
            // textanzeige updaten
            updateTextComponent();

            // event
            fireStateChanged();
        } else {
            // wenn ungueltige eintraege enthalten sind, text wieder herstellen
            if (invalidEntryFound) {
                // textanzeige updaten
                updateTextComponent();
            } else {
                // bereinigten text erzeugen
                final String newValue = convertValuesToString(foundValues);
                // nur wenn veraendert, update ausloesen
                if (!newValue.equals(currentText)) {
                    // textanzeige updaten
                    updateTextComponent();
                }
            }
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
        public void focusGained(final FocusEvent e) {
            // focus
            textField.selectAll();
        }

        /**
         * Invoked when a component loses the keyboard focus.
         */
        @Override
        public void focusLost(final FocusEvent e) {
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
    public void addChangeListener(ChangeListener listener) {
        // Listeners live in the listenerList inherited from JComponent, which fireStateChanged
        // reads.
        listenerList.add(ChangeListener.class, listener);
    }


    @SuppressWarnings({"UnusedDeclaration"})
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }


    /**
     * listenerList stores alternating class and listener entries, so the loop steps by two from
     * the end and later-registered listeners hear first; one ChangeEvent with this editor as
     * source is created on first need and reused for all later notifications.
     */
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
        // Exposes the inner field itself; text set on it directly is parsed only on the next focus
        // loss or getValues call.
        return textField;
    }


    /**
     * Sets the usage of the component. Default is enabled (true).
     *
     * @param enabled boolean
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded because disabling a Swing container does not disable its children.
        textField.setEnabled(enabled);
    }


    /**
     * Sets the component to read-only.
     *
     * @param enabled boolean
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public void setEditable(final boolean enabled) {
        // Unlike setEnabled, only the text field changes; the panel's own state is untouched.
        textField.setEditable(enabled);
    }


    // ##################################################################################################################
    //
    // Factory Interface
    //
    // ##################################################################################################################

    public interface Factory<T extends FieldValue> {

        /**
         * Must return null for text it cannot convert; validateTextInput counts null as an invalid
         * entry and drops it.
         */
        T convertFromDisplayString(CumulusSession cumulusSession, String displayString);
    }


    // ##################################################################################################################
    //
    // Factories, um die Standardwerte zu verwerten (Long etc.)
    //
    // ##################################################################################################################

    /**
     * Factory fuer IntegerFieldValue.
     */
    public static class IntegerFactory implements Factory<IntegerFieldValue> {

        /**
         * Eagerly created singleton; the factory holds no state, so one instance serves every
         * editor.
         */
        private final static IntegerFactory instance = new IntegerFactory();

        private IntegerFactory() {
        }


        public static IntegerFactory getInstance() {
            return instance;
        }


        @Override
        public IntegerFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                          final String displayString) {
            // A fresh value per call keeps results independent of each other; any Exception from
            // parsing, including an out-of-int-range rejection, becomes null.
            try {
                IntegerFieldValue result = new IntegerFieldValue();
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Factory fuer LongFieldValue.
     */
    public static class LongFactory implements Factory<LongFieldValue> {

        private final static LongFactory instance = new LongFactory();

        private LongFactory() {
        }


        public static LongFactory getInstance() {
            return instance;
        }


        @Override
        public LongFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                       final String displayString) {
            // Same pattern as IntegerFactory; the IllegalArgumentException thrown by
            // LongFieldValue on bad input is caught here too.
            try {
                LongFieldValue result = new LongFieldValue();
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Factory fuer DoubleFieldValue.
     */
    public static class DoubleFactory implements Factory<DoubleFieldValue> {

        private final static DoubleFactory instance = new DoubleFactory();

        private DoubleFactory() {
        }


        public static DoubleFactory getInstance() {
            return instance;
        }


        @Override
        public DoubleFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                         final String displayString) {
            // Same pattern; parsing rules, including rounding on display, come from
            // DoubleFieldValue.
            try {
                DoubleFieldValue result = new DoubleFieldValue();
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Dateigroessen Reprasentation als Fieldvalue.
     */
    public static class DataSizeFactory implements Factory<DataSizeFieldValue> {

        private final static DataSizeFactory instance = new DataSizeFactory();

        private DataSizeFactory() {
        }


        public static DataSizeFactory getInstance() {
            return instance;
        }


        @Override
        public DataSizeFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                           final String displayString) {
            // Parsing is left entirely to DataSizeFieldValue; failures become null like in the
            // other factories.
            try {
                DataSizeFieldValue result = new DataSizeFieldValue();
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Aufloesung Repraesentation als Fieldvalue.
     */
    public static class ResolutionFactory implements Factory<ResolutionFieldValue> {

        private final static ResolutionFactory instance = new ResolutionFactory();

        private ResolutionFactory() {
        }


        public static ResolutionFactory getInstance() {
            return instance;
        }


        @Override
        public ResolutionFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                             final String displayString) {
            try {
                ResolutionFieldValue result = new ResolutionFieldValue();
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Laenge in Zoll Repraesentation als Fieldvalue.
     */
    public static class LengthInInchFactory implements Factory<LengthInInchFieldValue> {

        private final static LengthInInchFactory instance = new LengthInInchFactory();

        private LengthInInchFactory() {
        }


        public static LengthInInchFactory getInstance() {
            return instance;
        }


        @Override
        public LengthInInchFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                               final String displayString) {
            try {
                // The only factory here that gives the session to the value it builds.
                LengthInInchFieldValue result = new LengthInInchFieldValue(cumulusSession);
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Datum ohne Uhrzeit.
     */
    public static class DateOnlyFactory implements Factory<DateOnlyFieldValue> {

        private final static DateOnlyFactory instance = new DateOnlyFactory();

        private DateOnlyFactory() {
        }


        public static DateOnlyFactory getInstance() {
            return instance;
        }


        @Override
        public DateOnlyFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                           final String displayString) {
            try {
                // Same pattern; the date format is whatever DateOnlyFieldValue parses.
                DateOnlyFieldValue result = new DateOnlyFieldValue();
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Uhrzeit ohne Datum.
     */
    public static class TimeOnlyFactory implements Factory<TimeOnlyFieldValue> {

        private final static TimeOnlyFactory instance = new TimeOnlyFactory();

        private TimeOnlyFactory() {
        }


        public static TimeOnlyFactory getInstance() {
            return instance;
        }


        @Override
        public TimeOnlyFieldValue convertFromDisplayString(final CumulusSession cumulusSession,
                                                           final String displayString) {
            try {
                // Same pattern; the time format is whatever TimeOnlyFieldValue parses.
                TimeOnlyFieldValue result = new TimeOnlyFieldValue();
                result.setFromDisplayString(displayString);
                return result;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }


    /**
     * Integer implementierung des FieldValue-Interfaces.
     */
    public static class IntegerFieldValue implements FieldValue {

        /**
         * Integer-only NumberFormat for the platform format locale, so grouping follows that
         * locale, e.g. 1234 shows as "1,234" in an English locale; each instance has its own
         * formatter.
         */
        private NumberFormatter displayFormatter = new NumberFormatter(NumberFormat.getIntegerInstance(
                PlatformUtils.getFormatLocale()));

        private Integer value = null;
        /**
         * When false, getDisplayString falls back to Integer.toString, e.g. "1234" without
         * grouping; parsing always goes through the locale formatter.
         */
        private boolean useRegionalSettings = true;


        public IntegerFieldValue() {
        }


        /**
         * A null argument gives an empty value, the same as the no-argument constructor.
         */
        public IntegerFieldValue(final Integer value) {
            // wert setzen
            this.value = value;
        }


        @Override
        public boolean hasValue() {
            // null is the empty state that clearValue restores.
            return value != null;
        }


        @Override
        public void clearValue() {
            // wert loeschen
            value = null;
        }


        @Override
        public String getDisplayString() {
            try {
                // No value gives an empty string; otherwise the locale formatter or plain toString
                // is chosen by useRegionalSettings, and a ParseException from formatting also
                // gives an empty string.
                return hasValue() ? useRegionalSettings ? displayFormatter.valueToString(value) : value.toString() : "";
            } catch (ParseException e) {
                return "";
            }
        }


        /**
         * The locale argument is ignored; output follows the locale fixed when the formatter was
         * built.
         */
        public String getDisplayString(final Locale locale) {
            return getDisplayString();
        }


        @Override
        public void setFromDisplayString(final String value) throws InvalidArgumentException {
            try {
                // The parsed object can be a Long or, for input beyond the long range, a Double,
                // so it is read through Number.
                Number number = (Number) displayFormatter.stringToValue(value);
                int intValue = number.intValue();
                // Rejects values outside the int range: "3000000000" parses to 3000000000 but
                // narrows to -1294967296, so the check fails and nothing is stored.
                if (number.longValue() != intValue) {
                    throw new InvalidArgumentException(value);
                }
                this.value = intValue;
            } catch (NumberFormatException e) {
                // Both failures surface as InvalidArgumentException; value keeps its previous
                // content because it is assigned only after the range check.
                throw new InvalidArgumentException(value);
            } catch (ParseException e) {
                throw new InvalidArgumentException(e.getMessage());
            }
        }


        /**
         * The locale is ignored, as in getDisplayString(Locale).
         */
        public void setFromDisplayString(final Locale locale, final String value) throws InvalidArgumentException {
            setFromDisplayString(value);
        }


        public Integer getValue() {
            return value;
        }


        public void setValue(final Integer value) {
            this.value = value;
        }


        public boolean isUseRegionalSettings() {
            return useRegionalSettings;
        }


        public void setUseRegionalSettings(final boolean useRegionalSettings) {
            this.useRegionalSettings = useRegionalSettings;
        }


        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final IntegerFieldValue that = (IntegerFieldValue) o;

            // Equal only for the same concrete class and equal boxed values, two empty values
            // included; useRegionalSettings takes no part, so the editor's change check ignores
            // display mode.
            return value != null ? value.equals(that.value) : that.value == null;
        }


        @Override
        public int hashCode() {
            // Consistent with equals: an empty value hashes to 0.
            return value != null ? value.hashCode() : 0;
        }
    }


    /**
     * Long implementierung des FieldValue-Interfaces.
     */
    public static class LongFieldValue implements FieldValue {

        private NumberFormatter displayFormatter = new NumberFormatter(NumberFormat.getIntegerInstance(
                PlatformUtils.getFormatLocale()));

        private Long value = null;
        private boolean useRegionalSettings = true;


        public LongFieldValue() {
        }


        public LongFieldValue(final Long value) {
            // wert setzen
            this.value = value;
        }


        @Override
        public boolean hasValue() {
            return value != null;
        }


        @Override
        public void clearValue() {
            // wert loeschen
            value = null;
        }


        @Override
        public String getDisplayString() {
            try {
                return hasValue() ? useRegionalSettings ? displayFormatter.valueToString(value) : value.toString() : "";
            } catch (ParseException e) {
                return "";
            }
        }


        public String getDisplayString(final Locale locale) {
            return getDisplayString();
        }


        @Override
        public void setFromDisplayString(final String value) throws IllegalArgumentException {
            try {
                // Unlike IntegerFieldValue there is no range check; input beyond the long range
                // parses to a Double, and longValue clamps it to Long.MAX_VALUE or Long.MIN_VALUE.
                this.value = ((Number) displayFormatter.stringToValue(value)).longValue();
            } catch (NumberFormatException e) {
                // Failures are reported as the unchecked IllegalArgumentException, so callers need
                // not declare them.
                throw new IllegalArgumentException(value);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }


        public void setFromDisplayString(final Locale locale, final String value) throws IllegalArgumentException {
            setFromDisplayString(value);
        }


        public void setValue(final Long value) {
            this.value = value;
        }


        public Long getValue() {
            return value;
        }


        public boolean isUseRegionalSettings() {
            return useRegionalSettings;
        }


        public void setUseRegionalSettings(final boolean useRegionalSettings) {
            this.useRegionalSettings = useRegionalSettings;
        }


        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final LongFieldValue that = (LongFieldValue) o;

            // Same rule as IntegerFieldValue.equals: class and boxed value only, display mode
            // ignored.
            return value != null ? value.equals(that.value) : that.value == null;
        }


        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }
    }


    /**
     * Double implementierung des FieldValue-Interfaces.
     */
    public static class DoubleFieldValue implements FieldValue {

        /**
         * General number format of the platform locale; its default of at most three fraction
         * digits means display may round, e.g. 1.23456 shows as "1.235" in an English locale.
         */
        private NumberFormatter displayFormatter = new NumberFormatter(NumberFormat.getNumberInstance(
                PlatformUtils.getFormatLocale()));

        private Double value = null;


        public DoubleFieldValue() {
        }


        public DoubleFieldValue(final Double value) {
            // wert setzen
            this.value = value;
        }


        @Override
        public boolean hasValue() {
            return value != null;
        }


        @Override
        public void clearValue() {
            // wert loeschen
            value = null;
        }


        @Override
        public String getDisplayString() {
            try {
                // There is no useRegionalSettings switch here; display always goes through the
                // locale formatter.
                return hasValue() ? displayFormatter.valueToString(value) : "";
            } catch (ParseException e) {
                return "";
            }
        }


        public String getDisplayString(final Locale locale) {
            return getDisplayString();
        }


        @Override
        public void setFromDisplayString(final String value) throws IllegalArgumentException {
            try {
                // Whatever Number the formatter returns is converted to double; parse failures
                // become IllegalArgumentException and leave value unchanged.
                this.value = ((Number) displayFormatter.stringToValue(value)).doubleValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(value);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }


        public void setFromDisplayString(final Locale locale, final String value) throws IllegalArgumentException {
            setFromDisplayString(value);
        }


        public Double getValue() {
            return value;
        }


        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final DoubleFieldValue that = (DoubleFieldValue) o;

            // Uses Double.equals, so two NaN values count as equal while 0.0 and -0.0 do not.
            return value != null ? value.equals(that.value) : that.value == null;
        }


        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }
    }
}
