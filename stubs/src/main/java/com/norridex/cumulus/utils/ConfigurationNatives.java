/*
 * Stand-in for the natives of Configuration in the client's runtime (see standin.NativesAgent):
 * the client's configuration values, none set unless a test sets them.
 */
package com.norridex.cumulus.utils;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationNatives {
	public static final Map<String, Object> values = new HashMap<String, Object>();

	public static String getStringValue1(String key) {
		Object value = values.get(key);
		return value != null ? value.toString() : null;
	}

	public static int getIntegerValue1(String key) {
		Object value = values.get(key);
		return value != null ? ((Number) value).intValue() : 0;
	}

	public static boolean getBooleanValue1(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}
}
