package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.PlatformUtils;

import java.util.Locale;

/**
 * Used to represent a datasize field value.
 */

public class DataSizeFieldValue implements FieldValue {

    private long m_native;

    /**
     * The boolean is ignored. It exists only so this constructor's signature differs from the
     * public DataSizeFieldValue(long).
     */
    private DataSizeFieldValue(long nativePointer, boolean ignoredParameterToHaveDistinctSignatureForThisConstructor) {
        this.m_native = nativePointer;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Constructs an empty DataSizeFieldValue instance.
     */
    public DataSizeFieldValue() {
        initNative1();
    }

    private native void initNative1();

    // ---------------------------------------------------------------------------------------------

    /**
     * This constructor constructs an instance whose core value is set to the value passed in as coreDS.
     *
     * @param coreDS core value.
     */
    public DataSizeFieldValue(long coreDS) {
        // Native initialisation must come first; setCoreValue acts on the native object that
        // initNative1 creates.
        initNative1();
        setCoreValue(coreDS);
    }

    // ---------------------------------------------------

    public boolean hasValue() {
        return hasValue1();
    }

    private native boolean hasValue1();

    public void clearValue() {
        clearValue1();
    }

    private native void clearValue1();

    // ---------------------------------------------------------------------------------------------

    /**
     * Get a string representation of this field.
     *
     * @return Display string.
     */
    public String getDisplayString() {
        return getDisplayString1();
    }

    private native String getDisplayString1();

    // ------------------------------------

    public String getDisplayString(Locale locale) {
        return getDisplayString(locale, false);
    }

    /**
     * Get a string representation of this field, formatted for the specified locale.
     *
     * @param locale      Locale in which to get the display string. If null, the platform's format locale is used.
     * @param useAllUnits Whether to use all units in the display string.
     * @return Display string.
     */
    public String getDisplayString(Locale locale, boolean useAllUnits) {
        // A null locale falls back to the platform format locale. The other locale overloads in
        // this class have no such fallback and throw NullPointerException on null.
        return getDisplayString2((locale != null ? locale : PlatformUtils.getFormatLocale()).toString(), useAllUnits);
    }

    private native String getDisplayString2(String localeName, boolean useAllUnits);

    public void setFromDisplayString(String displayString) throws InvalidArgumentException {
        setFromDisplayString1(displayString);
    }

    private native void setFromDisplayString1(String displayString);

    public void setFromDisplayString(java.util.Locale locale, String displayString) throws InvalidArgumentException {
        setFromDisplayString2(locale.toString(), displayString);
    }

    private native void setFromDisplayString2(String localeName, String displayString);

    // ---------------------------------------------------------------------------------------------

    /**
     * Get the core value.
     *
     * @return the core value.
     */
    public long getCoreValue() {
        return getCoreValue1();
    }

    private native long getCoreValue1();

    // ----------------------------------


    /**
     * Set the core value.
     *
     * @param value core value.
     */
    public void setCoreValue(long value) {
        setCoreValue1(value);
    }

    private native void setCoreValue1(long value);

    // ---------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return getDisplayString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSizeFieldValue that = (DataSizeFieldValue) o;
        boolean thatHasValue = that.hasValue();
        boolean thisHasValue = this.hasValue();
        if (thisHasValue != thatHasValue) {
            return false;
        }
        // -1 is only a placeholder for "no value". Two empty values compare equal whatever their
        // stored core values. An empty value and a set value of -1 are told apart by the hasValue
        // check above.
        long thisValue = -1;
        long thatValue = -1;
        if (thisHasValue) {
            thisValue = this.getCoreValue();
        }
        if (thatHasValue) {
            thatValue = that.getCoreValue();
        }
        return thisValue == thatValue;
    }

    @Override
    public int hashCode() {
        // Example: a value of 5 gives 31 * 1 + 5 = 36.
        int result = (hasValue() ? 1 : 0);
        long temp = hasValue() ? getCoreValue() : -1;
        // Folds the 64-bit value into an int. For example, 0x0000000100000002 gives 2 ^ 1 = 3.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    // ------------------------------------
    // Finalizer
    // ------------------------------------

    @Override
    protected void finalize() {
        finalizeNative1();
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    private native void finalizeNative1();
}
