/*
 * Stand-in for the client's configuration storage behind Configuration (see standin.NativesAgent):
 * the values of <application folder>/conf/configuration.properties; a key not there reads as unset.
 */
package com.norridex.cumulus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigurationNatives {
	private static Properties g_values;

	private static synchronized String value(String key) {
		if (g_values == null) {
			g_values = new Properties();
			File file = new File(System.getProperty("com.norridex.cumulus.application.home", "."), "conf/configuration.properties");
			if (file.isFile()) {
				try {
					InputStream in = new FileInputStream(file);
					try {
						g_values.load(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return g_values.getProperty(key);
	}

	public static String getStringValue1(String key) {
		return value(key);
	}

	public static int getIntegerValue1(String key) {
		String value = value(key);
		return value != null ? Integer.parseInt(value.trim()) : 0;
	}

	public static boolean getBooleanValue1(String key) {
		return Boolean.parseBoolean(value(key));
	}
}
