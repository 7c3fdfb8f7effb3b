/*
 * Keeps an ordered list of category field entries in coreData, each entry a record pack keyed by
 * its field UID string. Lookups go through getCategoryField, which first asks the registry of
 * built wrappers. On a miss it wraps and registers every unregistered entry in one pass, so later
 * lookups find them in the registry. Inserts place a pack at a position through the superclass and
 * then register it under its UID. Removes and moves go through the superclass, by UID or by a
 * position looked up from the UID.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for list of CategoryFields.
 */

public class CategoryFieldList extends ListPackManager {

  protected static final RegistryEntry[] registry = {
      new RegistryEntry("List", CategoryField.class, "Category Field", true) };

  protected CategoryFieldList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                              ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }

  public List<String> getCategoryFieldNames() {
    List<String> names;

    names = new ArrayList<String>();

    // The count is read once, so the loop covers the entries present when the call starts.
    int maxSize = coreData.countItems();

    for (int i = 0; i < maxSize; i++) {
      JPack core = null;
      try {
        core = coreData.getPackageAt(i);
      } catch (JPack.NoSuchElementException e) {
      }
      // A name is added on every pass, so the result has one UID per index in list order.
      names.add(CategoryField.readGUID(core));
    }
    return names;
  }

  public List<GUID> getCategoryFieldUIDs() {
    List<String> names = getCategoryFieldNames();
    List<GUID> result = new ArrayList<GUID>(names.size());
    for (String name : names) {
      try {
        // Names that the GUID constructor rejects are skipped, so this list can be shorter than
        // the field list and its indexes need not match list positions.
        GUID uid = new GUID(name);
        result.add(uid);
      }
      catch (Exception e) {
        // not a GUID-looking name
      }
    }
    return result;
  }

  public List<CategoryField> getCategoryFields() {
    List<String> names = getCategoryFieldNames();
    List<CategoryField> result = new ArrayList<CategoryField>(names.size());
    for (String name : names) {
      // The first lookup that misses the registry runs the full registering scan, so later names
      // in this loop are found in the registry.
      result.add(getCategoryField(name));
    }
    return result;
  }

  /**
   * Return an existing or create a new CategoryField for a field UID
   *
   * @return null if no field with this UID exists
   */
  public CategoryField getCategoryField(String fieldUid) {
    CategoryField result = (CategoryField) getBaseManager(fieldUid);
    // A registry hit returns at once and skips the scan.
    if (result == null) {
      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++) {
        JPack core = null;
        try {
          core = coreData.getPackageAt(i);
        } catch (JPack.NoSuchElementException e) {
        }
        String foundUID = CategoryField.readGUID(core);
        // Only unregistered entries are wrapped. The match ignores case and the first match wins,
        // so a request for "ABC" finds a stored "abc". An empty stored UID never matches.
        if (!isRegistered(foundUID)) {
          CategoryField resultTmp = new CategoryField(core, saver, buildPath(path,
              CategoryField.getPKKeys(), CategoryField.getPKValues(foundUID)),
              preferences, changeManager);
          // The list index is passed with the wrapper, so the registry records each entry's
          // position.
          register(foundUID, i, resultTmp);
          if (result == null
              && !Str.isEmpty(foundUID)
              && foundUID.equalsIgnoreCase(fieldUid)) {
            result = resultTmp;
          }
        }
      }
    }
    return result;
  }

  public CategoryField insertSeparator(String name, int pos) {
    // A newly constructed GUID is the key, so a separator does not take the UID of an existing
    // field definition.
    String uid = new GUID().toString();
    JPack newPack = JPack.newRecordPack();
    CategoryField rf = new CategoryField(newPack, saver, buildPath(path, CategoryField.getPKKeys(),
        CategoryField.getPKValues(uid)),
        preferences, changeManager);
    rf.setUID(uid);
    rf.setType(5);     // separator field type
    rf.setIsSeparator(true);
    rf.setFieldName(name);
    super.insert(rf.getPack(), pos);
    // Registered at the same pos given to the superclass insert.
    register(uid, pos, rf);
    return rf;
  }

  /**
   * Insert a CategoryField for the given field definition unless one with its UID already exists
   *
   * @return the existing or newly inserted CategoryField
   */
  public CategoryField insert(FieldDefinition fieldDefinition, int pos) {
    String uid = fieldDefinition.getFieldUID().toString();
    CategoryField rf = getCategoryField(uid);
    // If the UID already exists, the existing entry is returned unchanged and pos is ignored.
    if (rf == null) {
      JPack newPack = JPack.newRecordPack();
      rf = new CategoryField(newPack, saver, buildPath(path, CategoryField.getPKKeys(),
          CategoryField.getPKValues(uid)),
          preferences, changeManager);
      rf.setUID(uid);
      rf.setType(fieldDefinition.getFieldType());
      rf.setValueInterpretation(fieldDefinition.getValueInterpretation());
      rf.setFieldName(fieldDefinition.getName());
      super.insert(rf.getPack(), pos);
      // Looking the UID up again lets the scan wrap and register the new pack at the index where
      // it now sits.
      rf = getCategoryField(uid);    // retrieve what was inserted
    }
    return rf;
  }

  /**
   * Removes the given <code>CategoryField</code> from this list.
   */
  public void remove(CategoryField categoryField) {
    super.remove(categoryField.getUID());
  }

  public void moveUp(CategoryField fieldDefinition) throws JPack.NoSuchElementException {
    // The position is looked up by the UID's hashCode, while remove passes the UID itself.
    super.moveUp(getPos(fieldDefinition.getUID().hashCode()));
  }

  public void moveUpToTop(CategoryField fieldDefinition) throws JPack.NoSuchElementException {
    super.moveUpToTop(getPos(fieldDefinition.getUID().hashCode()));
  }

  public void moveDown(CategoryField fieldDefinition) throws JPack.NoSuchElementException {
    super.moveDown(getPos(fieldDefinition.getUID().hashCode()));
  }

  public void moveDownToEnd(CategoryField fieldDefinition) throws JPack.NoSuchElementException {
    super.moveDownToEnd(getPos(fieldDefinition.getUID().hashCode()));
  }

  protected static Class getChildClass(PathEntry pathEntry) {
    // The path entry is checked before CategoryField is reported as the child type.
    checkType(pathEntry);
    return CategoryField.class;
  }

  protected static boolean hasChildClasses() {
    return true;
  }
}
