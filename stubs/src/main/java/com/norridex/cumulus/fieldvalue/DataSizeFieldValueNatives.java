/*
 * Stand-in for the natives of DataSizeFieldValue in the client's runtime (see
 * standin.NativesAgent): a number of bytes, shown in the largest unit that keeps it at 1 or more.
 */
package com.norridex.cumulus.fieldvalue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

import standin.Handles;

/**
 * In this stub the value is a one-element Long array whose null entry means no value; display
 * divides by 1024 up to TB with at most two decimals (1536 shows as "1.5 KB") and ignores
 * useAllUnits, and parsing accepts only these unit names, in any case.
 */
public class DataSizeFieldValueNatives {
	private static final String[] UNITS = {"Bytes", "KB", "MB", "GB", "TB"};

	/** the bytes, or null when there is no value */
	private static Long[] of(DataSizeFieldValue self) {
		return (Long[]) Handles.of(self);
	}

	public static void initNative1(DataSizeFieldValue self) {
		Handles.bind(self, new Long[1]);
	}

	public static boolean hasValue1(DataSizeFieldValue self) {
		return of(self)[0] != null;
	}

	public static void clearValue1(DataSizeFieldValue self) {
		of(self)[0] = null;
	}

	public static long getCoreValue1(DataSizeFieldValue self) {
		return of(self)[0] != null ? of(self)[0].longValue() : 0;
	}

	public static void setCoreValue1(DataSizeFieldValue self, long value) {
		of(self)[0] = Long.valueOf(value);
	}

	public static String getDisplayString1(DataSizeFieldValue self) {
		return getDisplayString2(self, Locale.getDefault().toString(), false);
	}

	public static String getDisplayString2(DataSizeFieldValue self, String localeName, boolean useAllUnits) {
		if (of(self)[0] == null) {
			return "";
		}
		double value = of(self)[0].longValue();
		int unit = 0;
		while (unit < UNITS.length - 1 && value >= 1024) {
			value /= 1024;
			unit++;
		}
		return format(localeName).format(value) + " " + UNITS[unit];
	}

	public static void setFromDisplayString1(DataSizeFieldValue self, String displayString) {
		setFromDisplayString2(self, Locale.getDefault().toString(), displayString);
	}

	/** a number, optionally followed by a unit */
	public static void setFromDisplayString2(DataSizeFieldValue self, String localeName, String displayString) {
		String[] parts = displayString.trim().split("\\s+");
		try {
			double value = format(localeName).parse(parts[0]).doubleValue();
			int unit = 0;
			if (parts.length > 1) {
				while (unit < UNITS.length && !UNITS[unit].equalsIgnoreCase(parts[1])) {
					unit++;
				}
			}
			if (parts.length > 2 || unit == UNITS.length) {
				throw new InvalidArgumentException("not a data size: " + displayString);
			}
			of(self)[0] = Long.valueOf(Math.round(value * Math.pow(1024, unit)));
		} catch (java.text.ParseException e) {
			throw new InvalidArgumentException("not a data size: " + displayString);
		}
	}

	private static DecimalFormat format(String localeName) {
		String[] parts = localeName.split("_");
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0])));
	}

	public static void finalizeNative1(DataSizeFieldValue self) {
	}
}
