/*
 * Holds a fixed catalogue of the functions a field formula can call, each as a descriptor with its
 * name, an HTML signature line and help text looked up through the bundle cache. The static
 * initializer fills a sorted map keyed by name once, when the class loads. getFunctions hands out
 * a read-only view of that map. Descriptors compare, hash and test equality by name alone, so two
 * entries with the same name but different help count as equal.
 */
package com.norridex.cumulus.utils;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public final class FieldFormulaFunctions {

    /**
     * Describes one formula function for display; because the constructor is private, instances
     * are only created inside FieldFormulaFunctions, by its static initializer.
     */
    public static class FunctionDescriptor implements Comparable {
        private String functionHTMLHelp;
        private String functionName;
        /**
         * An HTML fragment with the name in bold followed by the argument list, where square
         * brackets mark optional arguments, e.g. subString (string, startIndex [, count]).
         */
        private String functionSignature;

        private FunctionDescriptor(String functionName, String functionSignature, String functionHTMLHelp) {
            this.functionHTMLHelp = functionHTMLHelp;
            this.functionName = functionName;
            this.functionSignature = functionSignature;
        }

        public String getFunctionHelp() {
            return functionHTMLHelp;
        }

        public String getFunctionName() {
            return functionName;
        }

        public String getFunctionSignature() {
            return functionSignature;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FunctionDescriptor that = (FunctionDescriptor) o;

            // Only the name takes part, which keeps equals consistent with hashCode and compareTo;
            // a null name would throw here, since the constructor does not check it.
            return functionName.equals(that.functionName);
        }

        @Override
        public int hashCode() {
            return functionName.hashCode();
        }

        /**
         * Orders by name in String's case-sensitive natural order, the same order the map keys
         * use. Anything that is not a descriptor returns -1 and so sorts after this one;
         * instanceof is false for null, so null gives -1 rather than an exception.
         */
        public int compareTo(Object o) {
            if (o instanceof FunctionDescriptor) {
                return functionName.compareTo(((FunctionDescriptor) o).functionName);
            }

            return -1;
        }
    }

    /**
     * Declared before FUNCTIONS and the static block because static initializers run in textual
     * order; moved below the block, it would still be null when the block calls it.
     */
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(FieldFormulaFunctions.class.getClassLoader(), "cjc");
    /**
     * Each key repeats its descriptor's name, so the key order matches compareTo. Uppercase sorts
     * before lowercase, so fieldHasValue precedes fieldValue ('H' is 72, 'V' is 86), and date
     * precedes dateOnly as its prefix.
     */
    private static SortedMap<String, FunctionDescriptor> FUNCTIONS = new TreeMap<String, FunctionDescriptor>();

    static {
        // Each entry's help key is the lowercased name under field.formula.functions, e.g.
        // startOfDay reads field.formula.functions.startofday.help, so a new function needs both a
        // put here and a matching bundle key. The signature for min, max and sum shows two
        // required arguments followed by any number of optional ones.
        FUNCTIONS.put("min",
                new FunctionDescriptor("min", "<html><b>min</b> (a, b [, c [ ,d ...]])</html>", bundleCache.getStringFromBundle("field.formula.functions.min.help")));

        FUNCTIONS.put("max",
                new FunctionDescriptor("max", "<html><b>max</b> (a, b [, c [ ,d ...]])</html>", bundleCache.getStringFromBundle("field.formula.functions.max.help")));

        FUNCTIONS.put("sum",
                new FunctionDescriptor("sum", "<html><b>sum</b> (a, b [, c [ ,d ...]])</html>", bundleCache.getStringFromBundle("field.formula.functions.sum.help")));

        // The time functions from now through startOfYear take no arguments, so their signatures
        // show empty parentheses.
        FUNCTIONS.put("now",
                new FunctionDescriptor("now", "<html><b>now</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.now.help")));

        FUNCTIONS.put("startOfMinute",
                new FunctionDescriptor("startOfMinute", "<html><b>startOfMinute</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofminute.help")));

        FUNCTIONS.put("startOfHour",
                new FunctionDescriptor("startOfHour", "<html><b>startOfHour</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofhour.help")));

        FUNCTIONS.put("startOfDay",
                new FunctionDescriptor("startOfDay", "<html><b>startOfDay</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofday.help")));

        FUNCTIONS.put("startOfWeek",
                new FunctionDescriptor("startOfWeek", "<html><b>startOfWeek</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofweek.help")));

        FUNCTIONS.put("startOfMonth",
                new FunctionDescriptor("startOfMonth", "<html><b>startOfMonth</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofmonth.help")));

        FUNCTIONS.put("startOfYear",
                new FunctionDescriptor("startOfYear", "<html><b>startOfYear</b> ()</html>", bundleCache.getStringFromBundle("field.formula.functions.startofyear.help")));

        FUNCTIONS.put("date",
                new FunctionDescriptor("date", "<html><b>date</b> (datestring)</html>", bundleCache.getStringFromBundle("field.formula.functions.date.help")));

        FUNCTIONS.put("seconds",
                new FunctionDescriptor("seconds", "<html><b>seconds</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.seconds.help")));

        FUNCTIONS.put("minutes",
                new FunctionDescriptor("minutes", "<html><b>minutes</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.minutes.help")));

        FUNCTIONS.put("hours",
                new FunctionDescriptor("hours", "<html><b>hours</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.hours.help")));

        FUNCTIONS.put("days",
                new FunctionDescriptor("days", "<html><b>days</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.days.help")));

        FUNCTIONS.put("weeks",
                new FunctionDescriptor("weeks", "<html><b>weeks</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.weeks.help")));

        FUNCTIONS.put("months",
                new FunctionDescriptor("months", "<html><b>months</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.months.help")));

        FUNCTIONS.put("years",
                new FunctionDescriptor("years", "<html><b>years</b> (number)</html>", bundleCache.getStringFromBundle("field.formula.functions.years.help")));

        FUNCTIONS.put("length",
                new FunctionDescriptor("length", "<html><b>length</b> (string)</html>", bundleCache.getStringFromBundle("field.formula.functions.length.help")));

        FUNCTIONS.put("subString",
                new FunctionDescriptor("subString", "<html><b>subString</b> (string, startIndex [, count])</html>", bundleCache.getStringFromBundle("field.formula.functions.substring.help")));

        FUNCTIONS.put("indexOf",
                new FunctionDescriptor("indexOf", "<html><b>indexOf</b> (string, substring, [, startIndex])</html>", bundleCache.getStringFromBundle("field.formula.functions.indexof.help")));

        FUNCTIONS.put("lastIndexOf",
                new FunctionDescriptor("lastIndexOf", "<html><b>lastIndexOf</b> (string, substring, [, beforeIndex])</html>", bundleCache.getStringFromBundle("field.formula.functions.lastindexof.help")));

        FUNCTIONS.put("replace",
                new FunctionDescriptor("replace", "<html><b>replace</b> (string, oldstring, newstring)</html>", bundleCache.getStringFromBundle("field.formula.functions.replace.help")));

        FUNCTIONS.put("dateOnly",
                new FunctionDescriptor("dateOnly", "<html><b>dateOnly</b> (string)</html>", bundleCache.getStringFromBundle("field.formula.functions.dateonly.help")));

        // fieldValue alone accepts the optional as_string argument; the user and has-value
        // variants below take only the field specifier.
        FUNCTIONS.put("fieldValue",
                new FunctionDescriptor("fieldValue", "<html><b>fieldValue</b> (field_specifier [, as_string])</html>", bundleCache.getStringFromBundle("field.formula.functions.fieldvalue.help")));

        FUNCTIONS.put("userFieldValue",
                new FunctionDescriptor("userFieldValue", "<html><b>userFieldValue</b> (field_specifier)</html>", bundleCache.getStringFromBundle("field.formula.functions.userfieldvalue.help")));

        FUNCTIONS.put("fieldHasValue",
                new FunctionDescriptor("fieldHasValue", "<html><b>fieldHasValue</b> (field_specifier)</html>", bundleCache.getStringFromBundle("field.formula.functions.fieldhasvalue.help")));

        FUNCTIONS.put("userFieldHasValue",
                new FunctionDescriptor("userFieldHasValue", "<html><b>userFieldHasValue</b> (field_specifier)</html>", bundleCache.getStringFromBundle("field.formula.functions.userfieldhasvalue.help")));

        FUNCTIONS.put("string",
                new FunctionDescriptor("string", "<html><b>string</b> (value [, format])</html>", bundleCache.getStringFromBundle("field.formula.functions.string.help")));

        FUNCTIONS.put("integer",
                new FunctionDescriptor("integer", "<html><b>integer</b> (value)</html>", bundleCache.getStringFromBundle("field.formula.functions.integer.help")));
    }

    /**
     * Returns a read-only view of the shared map rather than a copy, so callers iterate in key
     * order and any put or remove through the view throws UnsupportedOperationException.
     */
    public static SortedMap<String, FunctionDescriptor> getFunctions() {
        return Collections.unmodifiableSortedMap(FUNCTIONS);
    }

}
