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
 * Model for list of CatalogTemplates IDataPreferences data node.
 */
public class CatalogTemplateList extends ListPackManager implements ItemManager {

  /**
   * Declares a single "List" child entry of type CatalogTemplate; getChildClass below returns the
   * same class.
   */
  protected static final RegistryEntry[] registry = {
      new RegistryEntry("List", CatalogTemplate.class, "Catalog Template", true) };

  /**
   * Field GUIDs that must be removed when making a copy as template
   */
  private static GUID[] FIELDS_TO_REMOVE_FOR_TEMPLATE = { GUID.UID_ITEM_ID, GUID.UID_REC_CATALOG_NAME };

  protected CatalogTemplateList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                                ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }

  /**
   * Create a duplicate of an existing set with a new name added to the list.
   *
   * @param newName    Name for this set. May not be empty.
   * @param copySource Existing set to copy from.
   * @throws com.norridex.cumulus.CumulusException if an error occurs on the server side
   * @throws javax.naming.InvalidNameException  if <code>newName</code> is not a legal name.
   */

  public synchronized CatalogTemplate copy(String newName, CatalogTemplate copySource) throws CumulusException,
      InvalidNameException {
    if (copySource == null || newName == null) {
      throw new NullPointerException("source or name is null");
    }
    if (Str.isEmpty(newName)) {
      throw new InvalidNameException("Empty name not allowed.");
    }

    // create new set
    JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[14], newName,
        isShared(), copySource.getPack());
    // The path is built from newName, which matches the name set on the next line.
    CatalogTemplate newSet = new CatalogTemplate(binary, saver, buildPath(path,
        CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(newName)), preferences, changeManager);
    // Name and default flag are set after creation, so a copy never keeps the source's default
    // status.
    newSet.setName(newName);
    newSet.setIsDefault(false);

    // register new set and store data
    int pos = append(newSet.getPack());
    // Registration uses the index returned by append, so it must follow the append.
    register(newName, pos, newSet);
    return newSet;
  }

  /**
   * Import existing set with original values. If the name exists, the
   * behaviour is determined by setImportDuplicatesMode. Requires admin user.
   *
   * @param data
   *            copy of existing set. Not null.
   * @param setImportDuplicatesMode
   *            SetImportDuplicatesMode
   * @return the imported set
   * @throws com.norridex.cumulus.CumulusException
   *             if an error occurs on the server side
   * @throws com.norridex.cumulus.exceptions.PermissionDeniedException if not admin user.
   */
  public synchronized CatalogTemplate importSet(JPack data, SetImportDuplicatesMode setImportDuplicatesMode)
      throws CumulusException, PermissionDeniedException {
    // Only admins may import; anyone else gets PermissionDeniedException before anything is sent
    // to the server.
    if (preferences.getCumulusSession().getUserContext().isAdmin()) {
      CatalogTemplate newSet = null;
      CatalogTemplate ret = null;

      // This first wrapper is used to read the name and clear the default flag on the incoming
      // data before the server call.
      newSet = new CatalogTemplate(data, saver, buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate
          .getPKValues(data)), preferences, changeManager);
      newSet.setIsDefault(false);

      // create new set from src
      try {
        // createNamedSet reports a taken name with InvalidNameException, which leads to the
        // duplicate handling below.
        JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[14], newSet.getName(), isShared(),
            newSet.getPack());
        // Rebuilt from the server's reply so the registered set and its path follow what the
        // server returned.
        newSet = new CatalogTemplate(serverResult, saver, buildPath(path, CatalogTemplate.getPKKeys(), CatalogTemplate
            .getPKValues(serverResult)), preferences, changeManager);
        int pos = append(newSet.getPack());
        register(newSet.getName(), pos, newSet);
        ret = newSet;
      } catch (InvalidNameException e) {
        // name exists
        switch (setImportDuplicatesMode) {
        case ADD_NUMBER: {
          boolean ok = false;
          // Suffixes start at 1 and grow by one per collision, so base "Layout" tries "Layout 1",
          // then "Layout 2", until one is accepted. Only InvalidNameException retries; any other
          // CumulusException leaves the method.
          int i = 1;
          // The base name is read once, so suffixes never pile up as in "Layout 1 2".
          String baseName = newSet.getName();
          while (!ok) {
            try {
              String name = new StringBuilder(baseName).append(' ').append(i++).toString();
              newSet.setName(name);
              JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[14], newSet.getName(), isShared(),
                  newSet.getPack());
              newSet = new CatalogTemplate(serverResult, saver, buildPath(path, CatalogTemplate.getPKKeys(),
                  CatalogTemplate.getPKValues(serverResult)), preferences, changeManager);
              int pos = append(newSet.getPack());
              register(newSet.getName(), pos, newSet);
              ok = true;
              ret = newSet;
            } catch (InvalidNameException e2) {
            }
          }
          break;
        }
        // The replacement inherits the old set's default flag. It replaces the local entry through
        // remove, append and save, and goes to the end of the list rather than the old position.
        case REPLACE: {
          // replace
          CatalogTemplate oldSet = getCatalogTemplate(newSet.getName());
          if (oldSet.isDefault()) {
            newSet.setIsDefault(true);
          }
          remove(newSet.getName());
          int pos = append(newSet.getPack());
          register(newSet.getName(), pos, newSet);
          save(true);
          ret = newSet;
          break;
        }
        // Other modes leave the existing set alone and return null.
        default:
          break;
        }
      }
      // Null when the name existed and the mode was neither ADD_NUMBER nor REPLACE.
      return ret;
    } else {
      throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
    }
  }

  /**
   * Create a catalog template from existing catalog settings with a new name added to the list.
   *
   * @param newName    Name for this set. May not be empty.
   * @param copySource Existing settings to copy from. Not null.
   * @throws com.norridex.cumulus.CumulusException if an error occurs on the server side
   * @throws javax.naming.InvalidNameException  if <code>newName</code> is not a legal name.
   */

  public synchronized CatalogTemplate copy(String newName, CatalogSettingsRoot copySource) throws CumulusException,
      InvalidNameException {
    // Both arguments are required here; either one null throws.
    if (copySource == null || newName == null) {
      throw new NullPointerException("source or name is null");
    }
    if (Str.isEmpty(newName)) {
      throw new InvalidNameException("Empty name not allowed.");
    }


    // create new set
    JPack tmp = JPack.newRecordPack();
    // hasItem guards each delete, so entries that are absent are skipped without error.
    JPack tmpPack = copySource.getPack();
    if (tmpPack.hasItem(CatalogTemplateLayout.dataKeys[2]) ) {
      try {
        tmpPack.deleteItem(CatalogTemplateLayout.dataKeys[2]);
      } catch (JPack.NoSuchElementException e1) {
      }
    }
    if (tmpPack.hasItem(CatalogTemplateLayout.dataKeys[3]) ) {
      try {
        tmpPack.deleteItem(CatalogTemplateLayout.dataKeys[3]);
      } catch (JPack.NoSuchElementException e2) {
      }
    }
    if (tmpPack.hasItem(CatalogTemplateLayout.dataKeys[13]) ) {
      try {
        tmpPack.deleteItem(CatalogTemplateLayout.dataKeys[13]);
      } catch (JPack.NoSuchElementException e2) {
      }
    }

    // The settings are wrapped under CatalogTemplate.dataKeys[2] in a fresh record pack, and that
    // wrapper is what the server receives.
    tmp.putPackage(CatalogTemplate.dataKeys[2], tmpPack);
    JPack binary = preferences.createNamedSet(ServerSettings.dataKeys[14], newName,
        isShared(), tmp);
    CatalogTemplate newSet = new CatalogTemplate(binary, saver, buildPath(path,
        CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(newName)), preferences, changeManager);

    // template doesn't need the item ID and catalog name fields
    try {
      // Field removal runs on the set already created; any failure is swallowed so the template is
      // still returned.
      CatalogTemplateLayout tmpras = newSet.getLayout();
      CatalogFieldList recordFieldList = tmpras.getCatalogRecordFieldList();
      CatalogFieldList categoryFieldList = tmpras.getCatalogCategoryFieldList();
      String uid;
      // Each GUID is removed from both the record and the category field lists wherever it
      // appears.
      for (GUID uidGuid : FIELDS_TO_REMOVE_FOR_TEMPLATE) {
        uid = uidGuid.toString();
        CatalogField field = recordFieldList.getCatalogField(uid);
        if (field != null) {
          recordFieldList.remove(field);
        }
        field = categoryFieldList.getCatalogField(uid);
        if (field != null) {
          categoryFieldList.remove(field);
        }
      }
    } catch (Exception ex) {
      // in the worst case, we have a template with the Item ID and Catalog Name fields
    }

    newSet.setName(newName);

    // register new set and store data
    int pos = append(newSet.getPack());
    register(newName, pos, newSet);
    return newSet;
  }

  /**
   * Rename a catalog template on the server.
   *
   * @param newName     New name. Cannot be empty or conflict with
   *                    other items in the same Collection.
   * @param setToRename CatalogTemplate to rename.
   * @throws com.norridex.cumulus.CumulusException if an error occurs on the server side
   * @throws javax.naming.InvalidNameException  if the name already exists
   */

  public synchronized void rename(String newName, CatalogTemplate setToRename) throws CumulusException,
      InvalidNameException {
    // The position is read before removal so the renamed pack goes back to the same index. The
    // server rename runs first; if it throws, the local list is unchanged.
    String oldName = setToRename.getName();
    int pos = getPos(oldName);
    preferences.renameNamedSet(ServerSettings.dataKeys[14], oldName, newName);
    setToRename.setName(newName);
    remove(oldName);
    insert(setToRename.getPack(), pos);
    register(newName, pos, setToRename);
  }

  public void delete(CatalogTemplate setToDelete) throws CumulusException {
      // The server delete runs first; local removal happens only if it succeeds.
      preferences.deleteNamedSet(ServerSettings.dataKeys[14], setToDelete.getName());
      remove(setToDelete.getName());
  }

  /**
   *
   * @return List of CatalogTemplate names
   */
  public List<String> getCatalogTemplateNames() {
    // Names come in stored order; unreadable packages are skipped, so the list can be shorter than
    // countItems.
    List<String> result;
    result = new ArrayList<String>();

    int maxSize = coreData.countItems();

    for (int i = 0; i < maxSize; i++) {
      JPack core = null;
      try {
        core = coreData.getPackageAt(i);
        result.add(CatalogTemplate.readName(core));
      } catch (JPack.NoSuchElementException e) {
      }
    }
    return result;
  }

  /**
   * Clears the flag on every template found by name, then sets it on newDefaultSet.
   */
  public void setAsDefault(CatalogTemplate newDefaultSet) {
    List<String> names = getCatalogTemplateNames();
    for (String name : names) {
      CatalogTemplate oldDefaultSet = getCatalogTemplate(name);
      oldDefaultSet.setIsDefault(false);
    }
    newDefaultSet.setIsDefault(true);
  }

  /**
   * Return an existing or create a new one for an existing
   *
   * @param catalogTemplateName
   * @return null if catalogTemplateName doesn't exist
   */
  public CatalogTemplate getCatalogTemplate(String catalogTemplateName) {
    // A registered manager is returned first. Otherwise the scan registers every unregistered
    // entry as a side effect and returns the first case-insensitive match; an empty name never
    // matches.
    CatalogTemplate result = (CatalogTemplate) getBaseManager(catalogTemplateName);
    if (result == null) {
      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++) {
        try {
          JPack core = coreData.getPackageAt(i);
          String foundCatalogTemplateName = CatalogTemplate.readName(core);
          if (!isRegistered(foundCatalogTemplateName)) {
            CatalogTemplate resultTmp = new CatalogTemplate(core, saver, buildPath(path,
                CatalogTemplate.getPKKeys(), CatalogTemplate.getPKValues(foundCatalogTemplateName)),
                preferences, changeManager);
            register(foundCatalogTemplateName, i, resultTmp);
            if (result == null
                && !Str.isEmpty(foundCatalogTemplateName)
                && foundCatalogTemplateName.equalsIgnoreCase(catalogTemplateName)) {
              result = resultTmp;
            }
          }
        } catch (JPack.NoSuchElementException e) {
        }
      }
    }
    return result;
  }

  /**************** ItemManager methods **************/

  public Item copy(String name, Item item) throws InvalidNameException, CumulusException {
    // The ItemManager adapters accept only CatalogTemplate; any other type, and null, throws
    // InvalidParameterException.
    if (item instanceof CatalogTemplate) {
      CatalogTemplate set = (CatalogTemplate) item;
      return copy(name, set);
    } else {
      throw new InvalidParameterException("Given item is not of type CatalogTemplate");
    }
  }

  public void delete(Item item) throws CumulusException {
    if (item instanceof CatalogTemplate) {
      CatalogTemplate set = (CatalogTemplate) item;
      delete(set);
    } else {
      throw new InvalidParameterException("Given item is not of type CatalogTemplate");
    }
  }

  public Item getItem(String catalogTemplateName) {
    return getCatalogTemplate(catalogTemplateName);
  }

  public Collection<String> getItemIDs() {
    return getCatalogTemplateNames();
  }

  public void rename(String newName, Item item) throws InvalidNameException, CumulusException {
    if (item instanceof CatalogTemplate) {
      CatalogTemplate set = (CatalogTemplate) item;
      rename(newName, set);
    } else {
      throw new InvalidParameterException("Given item is not of type CatalogTemplate");
    }
  }

  public void setAsDefault(Item item) {
    if (item instanceof CatalogTemplate) {
      CatalogTemplate set = (CatalogTemplate) item;
      setAsDefault(set);
    } else {
      throw new InvalidParameterException("Given item is not of type CatalogTemplate");
    }
  }

  protected static Class getChildClass(PathEntry pathEntry) {
    checkType(pathEntry);
    return CatalogTemplate.class;
  }

  protected static boolean hasChildClasses() {
    return true;
  }
}
