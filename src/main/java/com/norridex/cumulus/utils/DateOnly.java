package com.norridex.cumulus.utils;

/**
 * A date without a time of day, in the runtime's int form (as DateOnlyFieldValue keeps it).
 */
public class DateOnly {
	private int value;

	public DateOnly(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** the int form, as the statistics show their other bounds */
	public String toString() {
		return String.valueOf(value);
	}
}
