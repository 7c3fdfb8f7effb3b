package com.norridex.cumulus;

/**
 * Marks classes that deal in field type numbers; the numbers are those of the Cumulus.FieldType*
 * constants (0 string ... 9 long).
 */
public interface FieldTypes {
}
