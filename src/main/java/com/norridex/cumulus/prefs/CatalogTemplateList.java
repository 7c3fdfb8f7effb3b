/*
 * Manages the list of catalog templates kept in one preferences pack. Each change is first made on
 * the server's named sets through the preferences object. It is then mirrored in the local list
 * image by appending, inserting or removing a pack and registering the template under its name and
 * index. Template wrappers are built lazily from the packs and cached by name through the registry
 * inherited from ListPackManager, so name listings and lookups read the same underlying packs. The
 * copy, import and rename methods are synchronized on the list, while delete and setAsDefault are
 * not, and the ItemManager methods check the item's type before forwarding to the typed overloads.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * The registry names CatalogTemplate as the only child controller, and getChildClass answers
 * CatalogTemplate after checking the path entry.
 */
public class CatalogTemplateList extends ListPackManager
        implements ItemManager {

    /**
     * Contains all Subcontrollers with their PathCode strings this instance can instantiate.
     */
    protected final static RegistryEntry[] registry = new RegistryEntry[] {
            new RegistryEntry("List", CatalogTemplate.class, "Catalog Template", true)
    };

    /**
     * Fields removed when a catalog template is created from catalog settings:
     * the ID and the Catalog Name field.
     */
    private static GUID[] FIELDS_TO_REMOVE_FOR_TEMPLATE = new GUID[] {GUID.UID_ITEM_ID, GUID.UID_REC_CATALOG_NAME};

    protected CatalogTemplateList(
            JPack coreData,
            Saver saver,
            String path,
            PreferencesImpl preferences,
            BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * Both flags are false, so the copy drops the source's display names and descriptions.
     */
    public synchronized CatalogTemplate copy(String newName, CatalogTemplate copySource) throws CumulusException, InvalidNameException {
        return copy(newName, copySource, false, false);
    }

    public synchronized CatalogTemplate copy(String newName, CatalogTemplate copySource, boolean copyDisplayNames, boolean copyDescriptions)
            throws CumulusException, InvalidNameException
    {
        // A null source or name fails at once with NullPointerException, and an empty name fails
        // separately with InvalidNameException, before any server call is made.
        if ((copySource == null) || (newName == null)) {
            throw new NullPointerException("source or name is null");
        }

        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // add TemplateSet
        JPack binary = this.preferences.createNamedSet(ServerSettings.dataKeys[14],
                newName, isShared(), copySource.getPack());

        // If createNamedSet throws, the method leaves before anything is added to the local image.
        // Otherwise the wrapper holds the pack the server returned, under a path built from the
        // new name's primary-key values.
        CatalogTemplate newSet = new CatalogTemplate(binary, this.saver,
                buildPath(this.path, CatalogTemplate.getPKKeys(),
                        CatalogTemplate.getPKValues(newName)),
                this.preferences, this.changeManager);

        // These edits happen before append, so they are already in place when newSet's pack is
        // handed to the image.
        newSet.setName(newName);
        // a copy is never the default
        newSet.setIsDefault(false);
        if (!copyDisplayNames) {
            newSet.clearDisplayNames();
        }
        if (!copyDescriptions) {
            newSet.clearDescriptions();
        }

        // append returns the index of the new pack, and registering under that index keeps the
        // name-to-position mapping used by getPos and rename in step.
        int pos = append(newSet.getPack());
        register(newName, pos, newSet);

        return newSet;
    }

    /**
     * <p>Imports the given catalog template data into this list of catalog templates.</p>
     *
     * @param data the catalog template settings, to import into this list of catalog templates.
     * @param duplicatesMode how to handle a catalog template with the same name that already exists
     * @return the imported set
     * @throws PermissionDeniedException if the current user is not admin
     * @throws CumulusException         if an unexpected exception occurs
     */
    public synchronized CatalogTemplate importSet(JPack data, SetImportDuplicatesMode duplicatesMode)
            throws CumulusException, PermissionDeniedException {

        // Only admin users may import; anyone else gets PermissionDeniedException before any
        // server call or local change.
        if (this.preferences.getCumulusSession().getUserContext().isAdmin()) {

            CatalogTemplate result = null;

            // newSet wraps the incoming data under a path from its own primary-key values. It is
            // the object that REPLACE stores directly and that ADD_NUMBER renames on each retry.
            CatalogTemplate newSet = new CatalogTemplate(data, this.saver,
                    buildPath(this.path,
                            CatalogTemplate.getPKKeys(),
                            CatalogTemplate.getPKValues(data)),
                    this.preferences, this.changeManager);

            // An imported set is never default on arrival; only the REPLACE branch can restore
            // that flag from the set it replaces.
            newSet.setIsDefault(false);

            // The first attempt creates the set under its own name. On success it is the server's
            // returned pack, not the input data, that is wrapped, appended and registered.
            try {
                // create
                JPack serverResult = this.preferences.createNamedSet(ServerSettings.dataKeys[14],
                        newSet.getName(), isShared(), newSet.getPack());
                result = new CatalogTemplate(serverResult, this.saver,
                        buildPath(this.path,
                                CatalogTemplate.getPKKeys(),
                                CatalogTemplate.getPKValues(serverResult)),
                        this.preferences, this.changeManager);
                int pos = append(result.getPack());
                register(result.getName(), pos, result);
            } catch (InvalidNameException ignored) {
                //
                // catalog template exists already (with same name), handle it regarding the given mode
                //
                switch (duplicatesMode) {

                    // REPLACE keeps the old template's default flag, removes the old template from
                    // the image by name, appends and registers newSet, then saves with save(true).
                    // No createNamedSet call is made on this path, and because the new pack is
                    // appended, the template moves to the end of the list.
                    case REPLACE: {

                        // The lookup matches names ignoring case and builds the template if it is
                        // not yet registered.
                        CatalogTemplate existingSet = getCatalogTemplate(newSet.getName());
                        if (existingSet.isDefault()) {
                            // if the old item was default, then the new one will be the default too!
                            newSet.setIsDefault(true);
                        }
                        // remove the old one
                        remove(newSet.getName());
                        // append the new one to the image of the list
                        int pos = append(newSet.getPack());
                        // register the new one in the current list
                        register(newSet.getName(), pos, newSet);
                        // save the list
                        save(true);
                        result = newSet;
                        break;
                    }

                    // ADD_NUMBER keeps retrying creation, catching each InvalidNameException,
                    // until the server accepts a suffixed name. The first accepted set is wrapped,
                    // appended and registered exactly as on the normal path.
                    case ADD_NUMBER: {

                        boolean foundValidName = false;
                        int nameSuffix = 1;
                        // The suffix is always added to this saved base name, not to the last
                        // attempt. So if "Shots" and "Shots 1" are taken, the next try is "Shots
                        // 2", not "Shots 1 1".
                        String baseName = newSet.getName();

                        while (!foundValidName) {
                            try {
                                // adjust the set name adding a number; e.g. testSet becomes testSet 1, testSet 2 and so on
                                String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
                                newSet.setName(newName);
                                JPack newSetPackage = this.preferences.createNamedSet(ServerSettings.dataKeys[14],
                                        newSet.getName(), isShared(), newSet.getPack());
                                result = new CatalogTemplate(newSetPackage, this.saver,
                                        buildPath(this.path,
                                                CatalogTemplate.getPKKeys(),
                                                CatalogTemplate.getPKValues(newSetPackage)),
                                        this.preferences, this.changeManager);
                                int pos = append(result.getPack());
                                register(result.getName(), pos, result);
                                foundValidName = true;
                            } catch (InvalidNameException invalidName) {
                                // do nothing going on looking for a valid name for the set to insert
                            }
                        }
                        break;
                    }
                }
            }

            // On a name clash with any mode other than REPLACE or ADD_NUMBER, result stays null,
            // nothing is added, and null is returned.
            return result;
        } else {
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
        }

    }

    /**
     * Same defaults as the template copy: display names and descriptions are not kept.
     */
    public synchronized CatalogTemplate copy(String newName, CatalogSettingsRoot copySource) throws CumulusException, InvalidNameException {
        return copy(newName, copySource, false, false);
    }

    public synchronized CatalogTemplate copy(String newName, CatalogSettingsRoot copySource, boolean copyDisplayNames, boolean copyDescriptions)
        throws CumulusException, InvalidNameException
    {
        if ((copySource == null) || (newName == null)) {
            throw new NullPointerException("source or name is null");
        }

        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // A template pack is built from catalog settings. The settings' data goes into a new
        // JPack, eight layout items named by CatalogTemplateLayout keys are deleted from it, and
        // the result is nested in a fresh record pack before the server creates the set.
        JPack temp = JPack.newRecordPack();
        JPack sourcePack = new JPack(copySource.getPack().getData());

        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[2]);
        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[3]);
        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[13]);
        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[14]);
        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[8]);
        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[7]);
        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[5]);
        sourcePack.deleteItem(CatalogTemplateLayout.dataKeys[6]);
        // The trimmed settings pack is stored under a CatalogTemplate data key, giving the nested
        // shape that createNamedSet receives here.
        temp.putPackage(CatalogTemplate.dataKeys[2], sourcePack);

        // add TemplateSet
        JPack binary = this.preferences.createNamedSet(ServerSettings.dataKeys[14],
                newName, isShared(), temp);

        // The path comes from the new name, not from the server's returned pack.
        CatalogTemplate newSet = new CatalogTemplate(binary, this.saver,
                buildPath(this.path, CatalogTemplate.getPKKeys(),
                        CatalogTemplate.getPKValues(newName)),
                this.preferences, this.changeManager);

        // The ID and catalog-name fields are removed from both the record and the category field
        // lists of the new template's layout, matched by GUID string; a list without the field is
        // skipped. Any exception in this block is swallowed, so the copy still finishes if the
        // layout or a field list cannot be read.
        try {
        // Remove UIDs that do not exist for TEMPLATES
        CatalogTemplateLayout catalogTemplateLayout = newSet.getLayout();
        CatalogFieldList recordFieldList = catalogTemplateLayout.getCatalogRecordFieldList();
        CatalogFieldList categoryFieldList = catalogTemplateLayout.getCatalogCategoryFieldList();
        for (GUID guid : FIELDS_TO_REMOVE_FOR_TEMPLATE) {
            String guidString = guid.toString();
            CatalogField field = recordFieldList.getCatalogField(guidString);
            if (field != null) {
                recordFieldList.remove(field);
            }
            field = categoryFieldList.getCatalogField(guidString);
            if (field != null) {
                categoryFieldList.remove(field);
            }
        }
        }
        catch (Exception ignored) {
        }

        // Unlike the copy from a template, setIsDefault is not called on this path.
        newSet.setName(newName);
        if (!copyDisplayNames) {
            newSet.clearDisplayNames();
        }
        if (!copyDescriptions) {
            newSet.clearDescriptions();
        }

        // As in the other copy, the pack is appended and then registered under the name and
        // returned index.
        int pos = append(newSet.getPack());

        register(newName, pos, newSet);

        return newSet;
    }

    /**
     * Both keep flags are false, so a plain rename clears display names and descriptions.
     */
    public synchronized void rename(String newName, CatalogTemplate setToRename) throws CumulusException, InvalidNameException {
        rename(newName, setToRename, false, false);
    }

    public synchronized void rename(String newName, CatalogTemplate setToRename, boolean keepDisplayNames, boolean keepDescriptions)
            throws CumulusException, InvalidNameException {

        // The old index is read before anything changes, so the renamed pack can go back into the
        // same slot.
        String oldName = setToRename.getName();
        int pos = getPos(oldName);

        // do the rename on the server
        this.preferences.renameNamedSet(ServerSettings.dataKeys[14], oldName, newName);

        // register the renamed set
        setToRename.setName(newName);
        // Clearing happens only after the server rename has returned; if renameNamedSet throws,
        // neither the template nor the image has been changed.
        if (!keepDisplayNames) {
            setToRename.clearDisplayNames();
        }
        if (!keepDescriptions) {
            setToRename.clearDescriptions();
        }

        // save in image
        remove(oldName);
        // Removing by the old name and inserting at the saved index keeps the list order.
        // Registering under newName afterwards points later lookups at the renamed set.
        insert(setToRename.getPack(), pos);

        // register
        register(newName, pos, setToRename);
    }

    /**
     * The server set is deleted first; only if that call returns is the entry, matched by the
     * template's current name, removed from the local image.
     */
    public void delete(CatalogTemplate setToDelete) throws CumulusException {
        // remove on server
        this.preferences.deleteNamedSet(ServerSettings.dataKeys[14], setToDelete.getName());
        // commit in image
        remove(setToDelete.getName());
    }

    /**
     * Names are read straight from the packs in image order without building any templates. An
     * index whose pack cannot be read is skipped, so the list may be shorter than countItems.
     */
    public List<String> getCatalogTemplateNames() {
        List<String> result = new ArrayList<String>();
        int maxSize = this.coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            try {
                JPack core = this.coreData.getPackageAt(i);
                String name = CatalogTemplate.readName(core);

                result.add(name);
            } catch (JPack.NoSuchElementException ignored) {
            }
        }

        return result;
    }

    /**
     * Every template named in the image has its default flag cleared, building any that are not
     * registered yet, and then the flag is set on the given template. No save call is made here.
     */
    public void setAsDefault(CatalogTemplate newDefaultSet) {
        List<String> names = getCatalogTemplateNames();
        for (String name : names) {
            CatalogTemplate unsetDefault = getCatalogTemplate(name);
            unsetDefault.setIsDefault(false);
        }
        // Because the given template is set only after the loop, it ends as default even if it was
        // cleared during the loop.
        newDefaultSet.setIsDefault(true);
    }

    public CatalogTemplate getCatalogTemplate(String name) {
        CatalogTemplate catalogTemplate = (CatalogTemplate) getBaseManager(name);
        // On a cache miss, every pack is scanned and a wrapper is built for each name not yet
        // registered. The first one whose name equals the request ignoring case is returned. For
        // example, asking for "Photo" when the image holds "Raw" and "photo" registers both and
        // returns "photo"; if nothing matches, null is returned.
        if (null == catalogTemplate) {
            // not yet built

            int maxSize = this.coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                try {
                    JPack core = this.coreData.getPackageAt(i);
                    String foundName = CatalogTemplate.readName(core);

                    if (!isRegistered(foundName)) {

                        CatalogTemplate temp = new CatalogTemplate(core, this.saver,
                                buildPath(this.path,
                                        CatalogTemplate.getPKKeys(),
                                        CatalogTemplate.getPKValues(foundName)),
                                this.preferences, this.changeManager);
                        // Every unregistered pack is registered during the scan, not only the
                        // match, so later lookups for those names are answered by getBaseManager
                        // without another scan.
                        register(foundName, i, temp);

                        // An empty name read from a pack never matches, and once a match is found,
                        // later equal names are still registered but not returned.
                        if ((null == catalogTemplate)
                                && !Str.isEmpty(foundName)
                                && (foundName.equalsIgnoreCase(name))) {

                            catalogTemplate = temp;
                        }
                    }
                } catch (JPack.NoSuchElementException ignored) {
                }
            }
        }

        return catalogTemplate;
    }

    /**
     * Only a CatalogTemplate is accepted; any other item, null included, fails the instanceof
     * check and gets InvalidParameterException.
     */
    @Override
    public Item copy(String id, Item item, boolean copyDisplayNames, boolean copyDescriptions)
            throws InvalidNameException, CumulusException
    {
        if (item instanceof CatalogTemplate) {
            CatalogTemplate catalogTemplate = (CatalogTemplate)item;
            return copy(id, catalogTemplate, copyDisplayNames, copyDescriptions);
        }
        else {
            throw new InvalidParameterException("Given item is not of type CatalogTemplate");
        }
    }

    /**
     * Same type gate as copy, then the named-set delete.
     */
    @Override
    public void delete(Item item) throws CumulusException {
        if (item instanceof CatalogTemplate) {
            CatalogTemplate catalogTemplate = (CatalogTemplate)item;
            delete(catalogTemplate);
        }
        else {
            throw new InvalidParameterException("Given item is not of type CatalogTemplate");
        }
    }

    /**
     * Item IDs for this manager are template names, so lookup is the same case-insensitive name
     * search.
     */
    @Override
    public Item getItem(String id) {
        return getCatalogTemplate(id);
    }

    /**
     * Returns the name list in image order, built fresh on each call.
     */
    @Override
    public Collection<String> getItemIDs() {
        return getCatalogTemplateNames();
    }

    @Override
    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions)
            throws InvalidNameException, CumulusException
    {
        if (item instanceof CatalogTemplate) {
            CatalogTemplate catalogTemplate = (CatalogTemplate)item;
            rename(newID, catalogTemplate, keepDisplayNames, keepDescriptions);
        }
        else {
            throw new InvalidParameterException("Given item is not of type CatalogTemplate");
        }
    }

    @Override
    public void setAsDefault(Item item) {
        if (item instanceof CatalogTemplate) {
            CatalogTemplate catalogTemplate = (CatalogTemplate)item;
            setAsDefault(catalogTemplate);
        }
        else {
            throw new InvalidParameterException("Given item is not of type CatalogTemplate");
        }
    }

    @Override
    public String getPath() {
        return this.path;
    }

    /**
     * The same named-set key is passed to every createNamedSet, renameNamedSet and deleteNamedSet
     * call in this class.
     */
    @Override
    public int getItemType() {
        return ServerSettings.dataKeys[14];
    }

    /**
     * Provides the Class of the Controllers at the end of the given path.
     */
    protected static Class getChildClass(PathEntry pathEntry) {
        // The path entry is checked first; the child class returned is CatalogTemplate for every
        // entry that passes.
        checkType(pathEntry);
        return CatalogTemplate.class;
    }

    /**
     * Indicates whether this list can have registered ChildClasses
     */
    protected static boolean hasChildClasses() {
        return true;
    }
}
