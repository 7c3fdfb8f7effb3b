/*
 * Wraps one scheduler job stored as a JPack record: its name and two nested records, a
 * configuration and statistics. The name is the primary key that a containing list uses to build
 * paths, and readName gets it from a raw pack. Each child getter builds its manager on first use
 * from the nested package, or from a new record pack if that is missing, registers it, and returns
 * the same instance afterwards.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class SchedulerJob extends BaseManager {

	private static final String KEY_NAME_STRING			= "SNam";
	private static final String KEY_CONFIGURATION_STRING	= "Conf";
	private static final String KEY_STATISTICS_STRING		= "Stat";

	private static final int KEY_NAME					= JPack.buildKey(KEY_NAME_STRING);
	private static final int KEY_CONFIGURATION		= JPack.buildKey(KEY_CONFIGURATION_STRING);
	private static final int KEY_STATISTICS			= JPack.buildKey(KEY_STATISTICS_STRING);

	static Class jobConfigurationClass;
	static Class jobStatisticsClass;

	/**
	 * Maps the configuration and statistics key strings to their classes, so getChildClass returns
	 * null for any other record key.
	 */
	protected static Map pathEntryToClass = new HashMap();
	static {
		pathEntryToClass.put(KEY_CONFIGURATION_STRING, jobConfigurationClass == null ? (jobConfigurationClass = loadClass("com.norridex.cumulus.prefs.SchedulerJobConfiguration")) : jobConfigurationClass);
		pathEntryToClass.put(KEY_STATISTICS_STRING, jobStatisticsClass == null ? (jobStatisticsClass = loadClass("com.norridex.cumulus.prefs.SchedulerJobStatistics")) : jobStatisticsClass);
	}

	/**
	 * The name is the only primary-key field for this job's path.
	 */
	private static String[] keys = { KEY_NAME_STRING };

	protected static String[] getPKKeys() { return keys; }
	protected static String[] getPKValues(String name) { return new String[] { name }; }
	protected static String[] getPKValues(JPack core) { return new String[] { readName(core) }; }

	protected SchedulerJob(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getName() { return getOption(KEY_NAME, (String)null); }
	void setName(String value) { setOption(KEY_NAME, value); }

	/**
	 * The registry is checked first, so the package is looked up and wrapped only once.
	 */
	public SchedulerJobConfiguration getJobConfiguration() {
		SchedulerJobConfiguration jobConfiguration = (SchedulerJobConfiguration)getBaseManager(KEY_CONFIGURATION);
		if (jobConfiguration != null) {
			return jobConfiguration;
		} else {
			JPack core = null;
			try {
				core = coreData.getPackage(KEY_CONFIGURATION);
			} catch (JPack.NoSuchElementException e) { // ignore
				core = JPack.newRecordPack();
			}
			jobConfiguration = new SchedulerJobConfiguration(core, saver, buildPath(KEY_CONFIGURATION_STRING), preferences, changeManager);
			register(KEY_CONFIGURATION, jobConfiguration);
			return jobConfiguration;
		}
	}

	/**
	 * Works like getJobConfiguration, under the statistics key and its own path segment.
	 */
	public SchedulerJobStatistics getJobStatistics() {
		SchedulerJobStatistics jobStats = (SchedulerJobStatistics)getBaseManager(KEY_STATISTICS);
		if (jobStats != null) {
			return jobStats;
		} else {
			JPack core = null;
			try {
				core = coreData.getPackage(KEY_STATISTICS);
			} catch (JPack.NoSuchElementException e) { // ignore
				core = JPack.newRecordPack();
			}
			jobStats = new SchedulerJobStatistics(core, saver, buildPath(KEY_STATISTICS_STRING), preferences, changeManager);
			register(KEY_STATISTICS, jobStats);
			return jobStats;
		}
	}

	/**
	 * Returns null when the name is missing or cannot be read, so no exception reaches the caller.
	 */
	static String readName(JPack core) {
		try {
			return core.hasItem(KEY_NAME) ? core.getString(KEY_NAME) : null;
		} catch (JPack.NoSuchElementException e) { // ignore
			return null;
		}
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
	}
	protected static boolean hasChildClasses() { return true; }

	/**
	 * Wraps ClassNotFoundException in an unchecked error for use from the static initializer
	 * above.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
