package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * A class representing a Cumulus Permission Template List in the Cumulus Server.
 *
 * <p>
 * A Permission Template List helps maintain Permission Templates for a CumulusDatabase.
 * <p>
 *
 *
 */
public class PermissionTemplatesList extends ListPackManager implements ItemManager {

    /**
     * Wraps the packs of all permission templates held in coreData, and hands saver, preferences
     * and changeManager down to every template it builds.
     */
    protected PermissionTemplatesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
            BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * Copies a Permission Template.
     *
     * @param newName the name of the new Permission Template. Must not be null.
     * @param copySource the Permission Template that gets copied. Must not be null.
     * @return a newly created and registered Permission Template
     */
    public synchronized PermissionTemplate copy(String newName, PermissionTemplate copySource)
            throws CumulusException, InvalidNameException {
        // The short form drops the source's display names and descriptions.
        return copy(newName, copySource, false, false);
    }

    /**
     * Copies a Permission Template allowing custom copy parameters.
     *
     * @param newName the name of the new Permission Template. Must not be null.
     * @param copySource the Permission Template that gets copied. Must not be null.
     * @param copyDisplayNames true, if the Permission Template Display name will be copied.
     * @param copyDescriptions true, if the Permission Template Description will be copied.
     * @return a newly created and registered Permission Template
     */
    public synchronized PermissionTemplate copy(String newName, PermissionTemplate copySource, boolean copyDisplayNames,
            boolean copyDescriptions) throws CumulusException, InvalidNameException {
        // A null source is refused here. An empty name is refused before any server call, so
        // nothing is created for it.
        if (copySource == null) {
            throw new NullPointerException("source is null");
        }
        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // The server creates the set first. If this call throws, nothing below runs, so the local
        // list and registry stay unchanged.
        JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[6], newName,
                isShared(), copySource.getPack());
        // The path is built from the new name, not from the source's name.
        PermissionTemplate newSet = new PermissionTemplate(binary, saver,
                buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(newName)), preferences,
                changeManager);
        // set new name in pack
        // set isDefault to false!!!
        newSet.setName(newName);
        // A copy is never the default, so copying the default template does not produce a second
        // default.
        newSet.setIsDefault(false);
        if (!copyDisplayNames) {
            newSet.clearDisplayNames();
        }
        if (!copyDescriptions) {
            newSet.clearDescriptions();
        }
        // insert new pack at the end
        int pos = append(newSet.getPack());
        // register this Permission Template
        register(newName, pos, newSet);

        return newSet;
    }

    /**
     * Imports a serialized Permission Template into the Cumulus Server. The Permission Template has to be fully
     * defined.
     *
     * @param data the Permission Template Jpack for import
     * @param duplicatesMode a value indicating how to handle name duplicates
     * @return the registered Permission Template created for the import
     */
    public synchronized PermissionTemplate importSet(JPack data, SetImportDuplicatesMode duplicatesMode)
            throws CumulusException, PermissionDeniedException {
        // Only admin users may import. Everyone else gets PermissionDeniedException and nothing is
        // created.
        if (preferences.getCumulusSession().getUserContext().isAdmin()) {
            PermissionTemplate result = null;
            // attempt to create this set
            PermissionTemplate newSet = new PermissionTemplate(data, saver,
                    buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(data)), preferences,
                    changeManager);
            // Imported templates never arrive as default. Only REPLACE can set the flag again, by
            // inheriting it from the template it replaces.
            newSet.setIsDefault(false);
            try {
                // The pack returned by the server, not the imported one, is wrapped and stored. An
                // InvalidNameException here is treated as a name clash and handed to
                // duplicatesMode.
                JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[6],
                        newSet.getName(), isShared(), newSet.getPack());
                result = new PermissionTemplate(serverResult, saver,
                        buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(serverResult)),
                        preferences, changeManager);
                // insert new pack at the end
                int pos = append(result.getPack());
                // register this set
                register(result.getName(), pos, result);
            } catch (InvalidNameException ignored) {
                // With any mode other than ADD_NUMBER or REPLACE, result stays null, so a skipped
                // import returns null.
                switch (duplicatesMode) {
                case ADD_NUMBER:
                    // Append a number to the name until it is unique; suffixes start at 1
                    boolean foundValidName = false;
                    // Suffixes start at 1 and follow a space. If "Basic" and "Basic 1" already
                    // exist, importing "Basic" tries "Basic 1", which fails, and then "Basic 2",
                    // which succeeds.
                    int nameSuffix = 1;
                    String baseName = newSet.getName();
                    // The loop ends only once the server accepts a name. Any exception other than
                    // InvalidNameException leaves the method.
                    while (true) {
                        if (foundValidName) {
                            break;
                        }
                        try {
                            // The suffix is always added to the original name, not to the previous
                            // attempt, so names run "Basic 2" and not "Basic 1 2".
                            String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
                            // The candidate name is written into the pack as well, so the data
                            // sent to the server carries the same name as the argument.
                            newSet.setName(newName);
                            JPack newSetPackage = preferences.createNamedSet(
                                    ServerSettings.dataKeys[6], newSet.getName(),
                                    isShared(), newSet.getPack());
                            result = new PermissionTemplate(newSetPackage, saver,
                                    buildPath(path, PermissionTemplate.getPKKeys(),
                                            PermissionTemplate.getPKValues(newSetPackage)),
                                    preferences, changeManager);
                            // insert new pack at the end
                            int pos = append(result.getPack());
                            // register this Permission Template
                            register(result.getName(), pos, result);
                            foundValidName = true;
                        } catch (InvalidNameException invalidName) {
                            // name exists
                            continue;
                        }
                    }
                    break;
                // REPLACE swaps the pack in the local list without another createNamedSet call. It
                // is the only path here that ends with save(true).
                case REPLACE:
                    // Remove already stored set with the same name and store the new one
                    PermissionTemplate existingSet = getPermissionTemplate(newSet.getName());
                    // inherit isDefault
                    if (existingSet.isDefault()) {
                        newSet.setIsDefault(true);
                    }
                    // The old entry is removed before appending, so the list never holds two
                    // entries with the same name.
                    remove(newSet.getName());

                    // insert new pack at the end
                    int pos = append(newSet.getPack());
                    // register this set
                    register(newSet.getName(), pos, newSet);

                    save(true);
                    result = newSet;
                    break;
                default:
                    // do nothing, don't import
                    break;
                }
            }
            return result;
        } else {
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
        }
    }

    /**
     * Renames a Permission Template. Will register the Permission Template with it's new name.
     *
     * @param newName the new name of the Permission Template. Must not be null.
     * @param setToRename the Permission Template that gets renamed. Must not be null.
     */
    public synchronized void rename(String newName, PermissionTemplate setToRename) throws CumulusException,
            InvalidNameException {
        // Like copy, the short form drops display names and descriptions.
        rename(newName, setToRename, false, false);
    }

    /**
     * Renames a Permission Template allowing custom rename parameters. Will register the Permission Template with it's
     * new name.
     *
     * @param newName the new name of the Permission Template. Must not be null.
     * @param setToRename the Permission Template that gets renamed. Must not be null.
     * @param keepDisplayNames true, if the Permission Template's Display name won't be deleted.
     * @param keepDescriptions true, if the Permission Template's Description won't be deleted.
     */
    public synchronized void rename(String newName, PermissionTemplate setToRename, boolean keepDisplayNames,
            boolean keepDescriptions) throws CumulusException, InvalidNameException {
        String oldName = setToRename.getName();
        // The position is read before anything changes, so the renamed pack returns to the same
        // slot rather than going to the end.
        int pos = getPos(oldName);
        // rename server-side first, if this fails the new name is not registered
        preferences.renameNamedSet(ServerSettings.dataKeys[6], oldName, newName);
        setToRename.setName(newName);
        if (!keepDisplayNames) {
            // clear Permission Template Display name
            setToRename.clearDisplayNames();
        }
        if (!keepDescriptions) {
            // clear Permission Template Description
            setToRename.clearDescriptions();
        }
        // remove and re-insert into core pack
        remove(oldName);
        // Reinserting at pos keeps the order of the list. remove(oldName) has already dropped the
        // entry registered under the old name.
        insert(setToRename.getPack(), pos);
        // register this Permission Template under it's new name
        register(newName, pos, setToRename);
    }

    /**
     * Deletes a Permission Template from the Preferences in the Cumulus Server.
     *
     * @param setToDelete the Permission Template that gets deleted
     */
    public void delete(PermissionTemplate setToDelete) throws CumulusException {
        // The server delete comes first. If it throws, the local entry stays.
        preferences.deleteNamedSet(ServerSettings.dataKeys[6], setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Returns a list with the names of all Permission Templates.
     *
     * @return a list with the names of all Permission Templates
     */
    public List<String> getPermissionTemplateNames() {
        List<String> result = new ArrayList<>();
        // There is one entry per pack in coreData, in stored order. Names are read directly from
        // the packs, without creating or registering template objects.
        final int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; ++i) {
            JPack core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
                // ignore
            }
            result.add(PermissionTemplate.readName(core));
        }
        return result;
    }

    /**
     * Returns the requested Permission Template.
     *
     * @param name the name of the Permission Template
     * @return the Permission Template
     */
    public PermissionTemplate getPermissionTemplate(String name) {
        // Fast path: a template already registered under this name. On a miss, every unregistered
        // pack is wrapped and registered, so one lookup registers the whole list.
        PermissionTemplate permissionTemplate = (PermissionTemplate) getBaseManager(name);
        if (permissionTemplate == null) {
            final int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; ++i) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // ignore
                }
                String foundName = PermissionTemplate.readName(core);
                // Packs already registered are skipped, and their existing objects stay in place.
                if (!isRegistered(foundName)) {
                    PermissionTemplate permissionTemplateTemp = new PermissionTemplate(core, saver,
                            buildPath(path, PermissionTemplate.getPKKeys(), PermissionTemplate.getPKValues(foundName)),
                            preferences, changeManager);
                    // register even on empty name
                    register(foundName, i, permissionTemplateTemp);
                    // The first matching pack wins, but the scan goes on so that every remaining
                    // pack is registered too. An empty name never matches here, although it is
                    // still registered above.
                    if (permissionTemplate == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
                        permissionTemplate = permissionTemplateTemp;
                    }
                }
            }
        }
        // Null when no pack carries the name.
        return permissionTemplate;
    }

    /**
     * Sets the provided template to be the default template and
     * unsets any previous default.
     *
     * @param newDefaultSet Template to set default
     */
    public void setAsDefault(PermissionTemplate newDefaultSet) {
        // Fetching each template by name registers all of them. Every default flag is cleared
        // before the new one is set.
        List<String> names = getPermissionTemplateNames();

        // Unset the current default
        for (String name : names) {
            PermissionTemplate unsetDefault = getPermissionTemplate(name);
            unsetDefault.setIsDefault(false);
        }

        // The flag is set last, so newDefaultSet ends up default even though the loop cleared it.
        newDefaultSet.setIsDefault(true);
    }

    /**
     * Creates a copy of the given {@link Item}.
     *
     * @param newID              the ID for the new Item. Must not be null.
     * @param src                the PermissionTemplate that gets copied. Must not be null.
     * @param copyDisplayNames   a value indication whether display names of the
     *                           new PermissionTemplate should be copied as well
     * @param copyDescriptions   a value indication whether descriptions of the
     *                           new PermissionTemplate should be copied as well
     * @return a newly created and registered PermissionTemplate
     * @throws InvalidNameException
     *             when the given name is null or an empty string
     * @throws CumulusException
     *             when a Cumulus exception occurs
     */
    @Override
    public Item copy(String newID, Item src,
                     boolean copyDisplayNames, boolean copyDescriptions)
            throws InvalidNameException, CumulusException {
        // The Item overloads accept only PermissionTemplate. Anything else, including null, gets
        // InvalidParameterException.
        if (src instanceof PermissionTemplate) {
            PermissionTemplate permissionTemplate = (PermissionTemplate)src;
            return copy(newID, permissionTemplate, copyDisplayNames, copyDescriptions);
        }
        else {
            throw new InvalidParameterException("Given item is not of type PermissionTemplate");
        }
    }

    /**
     * Deletes a Permission Template from the preferences in the Cumulus Server.
     *
     * @param item the item that gets deleted
     */
    @Override
    public void delete(Item item) throws CumulusException {
        if (item instanceof PermissionTemplate) {
            PermissionTemplate permissionTemplate = (PermissionTemplate)item;
            delete(permissionTemplate);
        }
        else {
            throw new InvalidParameterException("Given item is not of type PermissionTemplate");
        }
    }

    /**
     * Returns the item with the given ID.
     *
     * @param id the ID of the item
     * @return the item
     */
    @Override
    public Item getItem(String id) {
        return getPermissionTemplate(id);
    }

    /**
     * Returns a Collection that contains all the item IDs.
     *
     * @return an Collection object that contains the
     *         names of all the items
     */
    @Override
    public Collection<String> getItemIDs() {
        return getPermissionTemplateNames();
    }

    /**
     * Renames a given PermissionTemplate and lets you preserve the display
     * names and descriptions of the renamed PermissionTemplate.
     *
     * @param newID            new name of the PermissionTemplate
     * @param item       PermissionTemplate to be renamed
     * @param keepDisplayNames use display names of PermissionTemplate to be renamed
     * @param keepDescriptions use descriptions of PermissionTemplate to be renamed
     * @throws InvalidNameException when newName is empty or null or in use already
     * @throws CumulusException when a Cumulus exception occurs
     */
    @Override
    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions)
            throws InvalidNameException, CumulusException {
        if (item instanceof PermissionTemplate) {
            PermissionTemplate permissionTemplate = (PermissionTemplate)item;
            rename(newID, permissionTemplate, keepDisplayNames, keepDescriptions);
        }
        else {
            throw new InvalidParameterException("Given item is not of type PermissionTemplate");
        }
    }

    /**
     * Sets the provided template to be the default template and
     * unsets any previous default.
     *
     * @param item Template to set as default
     */
    @Override
    public void setAsDefault(Item item) {
        if (item instanceof PermissionTemplate) {
            PermissionTemplate permissionTemplate = (PermissionTemplate)item;
            setAsDefault(permissionTemplate);
        }
        else {
            throw new InvalidParameterException("Given item is not of type PermissionTemplate");
        }
    }

    /**
     * The path of this item.
     */
    @Override
    public String getPath() {
        return this.path;
    }

    /**
     * The type of this item.
     * @return ServerSettings.dataKeys[6]
     */
    @Override
    public int getItemType() {
        // This is the same key as the one passed to the server calls above.
        return ServerSettings.dataKeys[6];
    }

    /**
     * Whatever the path entry, once checkType has run the child class is PermissionTemplate.
     */
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        return PermissionTemplate.class;
    }
    protected static boolean hasChildClasses() {
        return true;
    }
    /**
     * A single list entry whose children are PermissionTemplate objects.
     */
    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("List", PermissionTemplate.class, "Permission Template", true)
    };

}
