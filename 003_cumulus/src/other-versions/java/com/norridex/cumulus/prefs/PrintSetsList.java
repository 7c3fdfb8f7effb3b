/*
 * Keeps the user's named print settings as an ordered list of packs, and passes each create,
 * rename and delete to the preferences backend under the print-sets key. It also keeps a registry
 * of PrintSet wrappers, each tied to its name and list position, in step with the list. Wrappers
 * are built lazily: getPrintSet scans the list once and registers every unregistered entry by its
 * index, and the list-wide operations (all sets, default switching) go through that lookup. The
 * copy, rename and delete methods are synchronized on the list; the read paths are not. The
 * ItemManager methods accept a generic item only when it is a PrintSet.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;

/**
* The PrintSet list entry is a collection of all user defined Print Settings.
*/
public class PrintSetsList extends ListPackManager implements ItemManager
{
    protected PrintSetsList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * Creates a named set in the backend seeded from the source's pack, wraps the returned pack,
     * appends it to the list and registers it at the appended index. An empty name is rejected
     * with InvalidNameException before the backend is touched.
     */
    public synchronized PrintSet copy(String newName, PrintSet copySource) throws CumulusException, InvalidNameException
    {
        // This check fires only when both arguments are null.
        if ((copySource == null) && (newName == null))
            throw new NullPointerException("source or name is null");

        // Check for empty names!!
        if (Str.isEmpty(newName))
            throw new InvalidNameException("Empty name not allowed.");

        // Store set in backend in order to get pack
        JPack binary = preferences.createNamedSet(ServerSettings.KEY_PRINT_SETS, newName, isShared(), copySource.getPack());
        // The wrapper's path is built from the primary-key values derived from the new name.
        PrintSet newSet = new PrintSet(binary, saver, buildPath(path, PrintSet.getPKKeys(), PrintSet.getPKValues(newName)), preferences, changeManager);
        newSet.setName(newName);

        // append returns the index the pack landed at, and registering under that index keeps the
        // registry aligned with list order.
        int pos = append(newSet.getPack());
    	register(newName, pos, newSet);

        return newSet;
    }

    public synchronized void rename(String newName, PrintSet setToRename) throws CumulusException, InvalidNameException
    {
        String oldName = setToRename.getName();
        // The old position is read before anything changes, so the renamed set goes back in at the
        // same index rather than moving to the end.
        int pos = getPos(oldName);

        // The backend is renamed first; if it throws, the local name, list and registry are left
        // as they were.
        preferences.renameNamedSet(ServerSettings.KEY_PRINT_SETS, oldName, newName);
        setToRename.setName(newName);

        // Update current position of printSet in logical tree
        remove(oldName);
        // The entry under the old name is gone by now, so the pack is put back at its former index
        // and then registered under the new name.
        insert(setToRename.getPack(), pos);
        register(newName, pos, setToRename);
    }

    public synchronized void delete(PrintSet setToDelete) throws CumulusException
    {
        // The backend record is deleted before the local entry, so a failing backend call leaves
        // the list unchanged.
        preferences.deleteNamedSet(ServerSettings.KEY_PRINT_SETS, setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Reads names straight from each stored pack in list order, without building or registering
     * wrappers.
     */
    public List getPrintSetNames()
    {
        List result = new ArrayList();
        int maxSize = coreData.countItems();

        for (int i = 0; i < maxSize; ++i)
        {
            JPack core = null;
            try
            {
                core = coreData.getPackageAt(i);
            }
            catch (JPack.NoSuchElementException ex) { }
            result.add(PrintSet.readName(core));
        }

        return result;
    }

    /**
     * Builds one wrapper per name through getPrintSet, so the first call registers every entry.
     */
    public List getPrintSets()
    {
        List names = getPrintSetNames();
        List result = new ArrayList(names.size());

        Iterator iterator = names.iterator();
        while (iterator.hasNext())
            result.add(getPrintSet((String)iterator.next()));

        return result;
    }

    /**
     * Returns the cached wrapper when the name is registered. Otherwise it scans all packs,
     * registers each unregistered one at its index and returns the one whose non-empty name equals
     * the argument. Example: with packs A and B and nothing registered, asking for B registers A
     * at 0 and B at 1 and returns the B wrapper. A name with no match yields null.
     */
    public PrintSet getPrintSet(String name)
    {
        // See if we already know this printSet
        PrintSet printSetTemplate = (PrintSet)getBaseManager(name);
        if (printSetTemplate == null)
        {
            // Fetch all printset records
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++)
            {
                JPack core = null;
                try
                {
                    core = coreData.getPackageAt(i);
                }
                catch (JPack.NoSuchElementException ex) { }
                String foundName = PrintSet.readName(core);

                if (!isRegistered(foundName)) {
                    PrintSet printSetTemplateTemp = new PrintSet(core, saver, buildPath(path, PrintSet.getPKKeys(), PrintSet.getPKValues(foundName)), preferences, changeManager);
                    register(foundName, i, printSetTemplateTemp);

                    // Only the first match is kept, but the scan goes on so that the remaining
                    // entries get registered too.
                    if ((printSetTemplate == null) && (!Str.isEmpty(foundName)) && foundName.equals(name))
                        printSetTemplate = printSetTemplateTemp;
                }
            }
        }

        return printSetTemplate;
    }
    
    /**
     * Sets the given PrintSet as default. Unsets all other PrintSets as default.
     * 
     * @param newDefaultSet the PrintSet to set as default
     */
    public void setAsDefault(PrintSet newDefaultSet)
    {
        // Walks every name, so all wrappers get registered as a side effect. The flag is cleared
        // on every set, the new default included, before the new default is set.
        List names = getPrintSetNames();
        Iterator iterator = names.iterator();
        
        while (iterator.hasNext())
        {
            String s = (String) iterator.next();
            PrintSet unsetDefault = getPrintSet(s);
            unsetDefault.setIsDefault(false);
        }
        
        newDefaultSet.setIsDefault(true);
    }

    // Implementation of ItemManager interface:

    public Item copy(String id, Item item) throws InvalidNameException, CumulusException
    {
        // The ItemManager variants cast and delegate to the typed methods, throwing
        // InvalidParameterException for anything that is not a PrintSet.
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            return copy(id, printSet);            
        }
        else
            throw new InvalidParameterException("Given item is not of type PrintSet");
    }

    public void delete(Item item) throws CumulusException
    {
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            delete(printSet);            
        }
        else
            throw new InvalidParameterException("Given item is not of type PrintSet");
    }

    public Item getItem(String id)
    {
        return getPrintSet(id);
    }

    public Collection getItemIDs()
    {
        return getPrintSetNames();
    }

    public void rename(String newID, Item item) throws InvalidNameException, CumulusException
    {
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            rename(newID, printSet);            
        }
        else
            throw new InvalidParameterException("Given item is not of type PrintSet");
    }

    public void setAsDefault(Item item)
    {
        if (item instanceof PrintSet)
        {
            PrintSet printSet = (PrintSet)item;
            setAsDefault(printSet);            
        }
        else
            throw new InvalidParameterException("Given item is not of type PrintSet");
    }

    // Static constants and methods
    
    static Class printSetClass;

    /**
     * checkType runs first; the PrintSet class is looked up by name once and cached in the static
     * field.
     */
    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        return printSetClass == null ? (printSetClass = classForName("com.norridex.cumulus.prefs.PrintSet")) : printSetClass;
    }

    protected static boolean hasChildClasses()
    {
        return true;
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
     * throws clause.
     */
    static Class classForName(String className)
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
