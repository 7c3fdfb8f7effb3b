package com.norridex.cumulus.db.trigger;

/**
 * Marker of the classes that deal in trigger condition types.
 */
public interface ConditionTypes
{
}
