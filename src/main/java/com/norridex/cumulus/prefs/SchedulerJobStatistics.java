package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Schedulers log their status information here
 */
public class SchedulerJobStatistics extends BaseManager {


	/**
	 * The current job is not yet executed.
	 */
	public static final int STATUS_OPTION_NOT_YET_EXECUTED = 0;
	/**
	 * The job is currently executed.
	 */
	public static final int STATUS_OPTION_EXECUTING = 1;
	/**
	 * The job is successfully executed.
	 */
	public static final int STATUS_OPTION_SUCCESSFUL = 2;
	/**
	 * The last execution was erroneous.
	 */
	public static final int STATUS_OPTION_ERROR = 3;
	/**
	 * Date for next start
	 */
	private static final int NEXT_DATE = 0;
	/**
	 * Status of Job
	 */
	private static final int STATUS = 1;
	/**
	 * Error Message
	 */
	private static final int ERRORMESSAGE = 2;

	/**
	 * Registry.
	 */
	protected static final RegistryEntry[] registry = {
			new RegistryEntry(	"Strt", long.class,
					"Next Start Date", false),
			new RegistryEntry(	"Stat", int.class,
					"Status", false),
			new RegistryEntry(	"EMsg", String.class,
					"Last Error Message", false),
	};
	/**
	 * Same construction as the other managers. No entry here is a child class, so pathEntryToClass
	 * stays empty.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	protected SchedulerJobStatistics(JPack core, Saver saver, String path,
																	 PreferencesImpl prefs, ChangeManager chman) {
		super(core, saver, path, prefs, chman);
	}

	/**
	 * Returns the error message. An empty <code>String</code>, if there has been no error message up to now.
	 *
	 * @return error message as String
	 */
	public String getErrorMessage() {
		// Returns "" rather than null while no error message has been stored.
		return getOption(dataKeys[ERRORMESSAGE], "");
	}

	/**
	 * Sets the error message of the last error.
	 *
	 * @param msg message to be set
	 */
	public void setErrorMessage(String msg) {
		setOption(dataKeys[ERRORMESSAGE], msg);
	}

	/**
	 * Get the next start date of the scheduler. If the date is not properly set, <code>null</code> is returned.
	 *
	 * @return next start date as Date
	 */
	public Date getNextStart() {
		// -1 marks an unset date, so a stored -1 also reads back as null. A stored 0 gives the
		// epoch Date.
		long option = getOption(dataKeys[NEXT_DATE], -1L);
		if (option == -1L) {
			return null;
		}
		return new Date(option);
	}

	/**
	 * Sets the next start date of the scheduler.
	 *
	 * @param date date to be set
	 */
	public void setNextStart(Date date) {
		// Stored as milliseconds since the epoch. A null date throws NullPointerException from
		// getTime.
		setOption(dataKeys[NEXT_DATE], date.getTime());
	}

	/**
	 * Gets the status of the job.
	 *
	 * @return status of the current job
	 */
	public int getStatus() {
		// Reads 0, STATUS_OPTION_NOT_YET_EXECUTED, while no status has been stored.
		return getOption(dataKeys[STATUS], STATUS_OPTION_NOT_YET_EXECUTED);
	}

	/**
	 * Sets the current status of the job.
	 *
	 * @param status status to be set
	 */
	public void setStatus(int status) {
		// Any int is stored as given. It is not checked against the STATUS_OPTION_ constants.
		setOption(dataKeys[STATUS], status);
	}

	/** Method hasChildClasses. */
	protected static boolean hasChildClasses() {
		return false;
	} // end hasChildClasses
}
