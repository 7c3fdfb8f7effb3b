package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.Date;

/**
 * Run state of one scheduler job: next start, status and error message. It has no child records.
 */
public class SchedulerJobStatistics
        extends BaseManager
{
    /**
     * Built from the same "Strt" code as SchedulerJobConfiguration's start date, so both produce
     * the same int key.
     */
    protected static final int KEY_NEXT_DATE = JPack.buildKey("Strt"); // number (date) - next time when scheduler job will be executed
    protected static final int KEY_STATUS = JPack.buildKey("Stat"); // number - contains the status: not yet executed, execution in progress, executed successfully, failed

    protected static final int KEY_ERRORMESSAGE = JPack.buildKey("EMsg"); // string - error message


    // values for the KEY_STATUS option
    public static final int STATUS_NOT_YET_EXECUTED = 0;
    /**
     * Status values run from 0 to 3. setStatus stores any int without checking it.
     */
    public static final int STATUS_EXECUTING = 1;
    public static final int STATUS_SUCCESSFUL = 2;
    public static final int STATUS_ERROR = 3;


    // --------------------------------------------------------

    // Constructor, not to be used directly by clients.

    protected SchedulerJobStatistics(JPack corePack,
            Saver saver, String path,
            PreferencesImpl prefs,
            ChangeManager manager)
    {
        super(corePack, saver, path, prefs, manager);
    }

    // --------------------------------------------------------

    /**
     * Returns the stored error message of the scheduler job; empty if none is set.
     *
     * @return errorMessage
     */
    public String getErrorMessage()
    {
        // Unset reads as an empty string, never null.
        return getOption(KEY_ERRORMESSAGE, "");
    }

    /**
     * Sets the error message of the scheduler job.
     *
     * @param Msg error message as a string
     */
    public void setErrorMessage(String Msg)
    {
        setOption(KEY_ERRORMESSAGE, Msg);
    }

    /**
     * Returns the time and date when the next scheduled job should be run,
     * or null if none has been set.
     */
    public Date getNextStart()
    {
        // -1 marks "unset". Unlike getStartDate in the configuration, this returns null rather
        // than now.
        long longval = getOption(KEY_NEXT_DATE, -1L);
        if (longval == -1L)
        {
            // if no value has been set yet, return null
            return null;
        }
        return new Date(longval);
    }

    /**
     * Sets the point in time when a scheduled job will be executed.
     */
    public void setNextStart(Date nextDate)
    {
        // A null date throws NullPointerException before anything is stored.
        setOption(KEY_NEXT_DATE, nextDate.getTime());
    }

    // ---------------

    /**
     * Returns the current status for this scheduler job. Possible
     * values: not yet executed, currently executing,
     * successful or error.
     */
    public int getStatus()
    {
        // Unset reads as STATUS_NOT_YET_EXECUTED (0).
        return getOption(KEY_STATUS, STATUS_NOT_YET_EXECUTED);
    }

    /**
     * Sets the current status for this scheduler job. Possible
     * values: not yet executed, currently executing,
     * successful or error.
     */
    public void setStatus(int status)
    {
        setOption(KEY_STATUS, status);
    }

    // ------------------------------------------------------------

    /**
     * Telling the base class whether this class should have any subrecords or not.
     *
     * @return boolean if subrecords should be OK or not
     */
    static protected boolean hasChildClasses()
    {
        // False, so the manager facility expects no subrecords here.
        return false;
    }
}
