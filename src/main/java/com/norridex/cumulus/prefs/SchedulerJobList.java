package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * List of scheduler job packs. Each one is also registered as a SchedulerJob manager under its
 * name and list position.
 */
public class SchedulerJobList
        extends ListPackManager
{

    // --------------------------------------------------------

    // Constructor, not to be used directly by clients.

    protected SchedulerJobList(JPack corePack,
            Saver saver, String path,
            PreferencesImpl prefs,
            ChangeManager manager)
    {
        super(corePack, saver, path, prefs, manager);
    }

    // --------------------------------------------------------


    /**
     * Create a new scheduler job with the name passed as name.
     *
     * @param name the new scheduler job's name
     * @return SchedulerJob the newly created object
     * @exception CumulusException
     * @exception InvalidNameException
     */
    public synchronized SchedulerJob create(String name)
            throws CumulusException, InvalidNameException
    {
        // Rejected before any pack, named set or list entry is created.
        if (Str.isEmpty(name))
        {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // Create a new record pack and a scheduler job manager for it.
        JPack pack = JPack.newRecordPack();
        // The path is keyed by the job name through SchedulerJob's primary key fields.
        SchedulerJob newSet = new SchedulerJob(
                pack,
                saver,
                buildPath(path,
                        SchedulerJob.getPKKeys(),
                        SchedulerJob.getPKValues(name)),
                preferences,
                changeManager
        );

        // set the name

        newSet.setName(name);

        // Put the pack in the appropriate list pack.

        preferences.createNamedSet(
                ServerSettings.KEY_SCHEDULER_JOBS,
                name,
                true,
                newSet.getPack()
        );

        // Appended only after the name is set, so the named set and the list entry both carry it.
        // The returned index is the one used for registration.
        int pos = append(newSet.getPack());

        // Register the new manager.

        register(name, pos, newSet);
        return newSet;
    }

    /**
     * Create a new scheduler job with the name passed as name and initialized
     * by the source job passed as copySource.
     *
     * @param name the new scheduler job's name
     * @param copySource the source job
     * @return SchedulerJob the newly created scheduler job
     * @exception CumulusException
     * @exception InvalidNameException
     */
    public synchronized SchedulerJob copy(String name, SchedulerJob copySource)
            throws CumulusException, InvalidNameException
    {
        // A null source throws here. A null name reaches the empty-name check.
        if (copySource == null)
        {
            throw new NullPointerException("source is null");
        }
        if (Str.isEmpty(name))
        {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // Copy the source job doing a pack copy to avoid sharing.

        // from the source job get the pack data (JPack instance)

        JPack sourcePack = copySource.getPack();

        // The named set is created from the source pack as it is, before the copy is renamed.
        preferences.createNamedSet(
                ServerSettings.KEY_SCHEDULER_JOBS,
                name,
                true,
                sourcePack
        );

        // create a new jpack out of the packdata, no need to clone

        JPack pack = new JPack(sourcePack.getData());

        // create and update the new Set

        SchedulerJob newSet = new SchedulerJob(
                pack,
                saver,
                buildPath(path,
                        SchedulerJob.getPKKeys(),
                        SchedulerJob.getPKValues(name)),
                preferences,
                changeManager);

        // need to set the name
        newSet.setName(name);

        // append the new pack & register

        int pos = append(newSet.getPack());

        // Registered under the new name at the index returned by append.
        register(name, pos, newSet);
        return newSet;
    }

    public void delete(SchedulerJob setToDelete) throws CumulusException
    {
        // The named set is removed from preferences first, then the entry from this list, both by
        // the job's current name.
        preferences.deleteNamedSet(ServerSettings.KEY_SCHEDULER_JOBS,
                setToDelete.getName());

        // remove from internal list

        remove(setToDelete.getName());
    }

    /**
     * Get a list of all SchedulerJob names from the preferences database.
     *
     * @return a list of strings
     */
    public List getSchedulerJobNames()
    {
        List result = new ArrayList();
        JPack packageToRead;
        // One result per list item, in list order.
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++)
        {
            // Reset each pass so that data from the previous item is never reused.
            packageToRead = null;
            try
            {
                packageToRead = coreData.getPackageAt(i);
            }
            catch (JPack.NoSuchElementException e)
            {
            }
            // Yields null for an item that has no name.
            result.add(SchedulerJob.readName(packageToRead));
        }
        return result;
    }


    /**
     * Returns a scheduler job that has the specified name. Returns null
     * if the job has not been found.
     */
    public SchedulerJob getSchedulerJob(String name)
    {
        SchedulerJob theOne;
        // A cached manager is returned without scanning.
        theOne = (SchedulerJob) getBaseManager(name);
        if (theOne == null)
        {
            JPack jobPack;
            // On a miss, every unregistered item is wrapped and registered, not only the match, so
            // later lookups hit the cache.
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++)
            {
                jobPack = null;
                try
                {
                    jobPack = coreData.getPackageAt(i);
                }
                catch (JPack.NoSuchElementException e)
                {
                    continue;
                }
                String jobName = SchedulerJob.readName(jobPack);
                if (!isRegistered(jobName))
                {
                    SchedulerJob job = new SchedulerJob(
                            jobPack,
                            saver,
                            buildPath(path,
                                    SchedulerJob.getPKKeys(),
                                    SchedulerJob.getPKValues(jobName)),
                            preferences,
                            changeManager);
                    // Registered by list position i.
                    register(jobName, i, job);
                    // The first match wins. An empty name never matches.
                    if (theOne == null && !Str.isEmpty(jobName) && jobName.equals(name))
                    {
                        theOne = job;
                    }
                }
            }
        }
        // Null when no item has that name.
        return theOne;
    }




    // --------------------------------------------------------
    // Hook up the child.Class methods so the Manager facility can find
    // and instantiate the correct classes for the list members.

    /**
     * @param pathEntry a path entry (an identifying key)
     * @return the class that matches the path entry
     */
    static protected Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Loaded on the first call, then returned from schedulerJobClass.
        return schedulerJobClass == null
                ? (schedulerJobClass = loadClass("com.norridex.cumulus.prefs.SchedulerJob"))
                : schedulerJobClass;
    }


    /**
     * Overrides the baseclasses method to indicate that there ARE some child classes
     *
     * @return true, as there are child classes
     */
    static protected boolean hasChildClasses()
    {
        return true;
    }


    // ------------------------------------------------------------
    // on-demand cache and loader for each required class.

    static Class schedulerJobClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
