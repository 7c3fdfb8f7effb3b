package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages a list of category fields in a category-view set or default view.
 */
public class CategoryFieldList extends ListPackManager {


   /**
    * Construct a CategoryFieldList.
    *
    * @param coreData The root Record for this list
    * @param preferences The preferences object that handles all preferences operations.
    */
   protected CategoryFieldList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
      super(coreData, saver, path, preferences, changeManager);
   }

   /**
    * Reads the GUIDs of all entries in the core, in the order of the core.
    *
    * @return a List with the GUIDs of the CategoryFields in the List
    */
   public List getCategoryFieldNames() {
      // The names come back in the core's order, one per item, including items whose GUID cannot
      // be read.
      List names = new ArrayList();
      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++) {
         JPack core = null;
         try {
            core = coreData.getPackageAt(i);
         }
         catch (JPack.NoSuchElementException e) { /* ignore */ }
         names.add(CategoryField.readGUID(core));
      }
      return names;
   }
   
   /**
    * @return a List with the CategoryFields for the GUIDs returned by getCategoryFieldNames()
    */
   public List getCategoryFields() {
      // The result has the same order and length as getCategoryFieldNames().
      List names = getCategoryFieldNames();
      List result = new ArrayList(names.size());
      for (Iterator iterator = names.iterator(); iterator.hasNext();) {
         String name = (String)iterator.next();
         result.add(getCategoryField(name));
      }
      return result;
   }
   
   /**
    * @return a CategoryField for the specified GUID, or null if the field-definition does not exist in this list
    */
   public CategoryField getCategoryField(String guid) {
      // The cache is checked first, by exact GUID. On a miss, every unregistered core entry is
      // wrapped and registered with its index, not just the matching one. One scan therefore
      // registers the whole list. The match ignores case and never hits an empty GUID. Null means
      // no unregistered entry matched.
      CategoryField categoryField = (CategoryField)getBaseManager(guid);
      if (categoryField == null) {
         int maxSize = coreData.countItems();
         for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {
               core = coreData.getPackageAt(i);
            }
            catch (JPack.NoSuchElementException e) { /* ignore */ }
            String foundUID = CategoryField.readGUID(core);
            if (!isRegistered(foundUID)) {
               CategoryField categoryFieldTemp =
                  new CategoryField(core, saver, buildPath(this.path, CategoryField.getPKKeys(), CategoryField.getPKValues(foundUID)), this.preferences, changeManager);
               register(foundUID, i, categoryFieldTemp);

               if ((categoryField == null) && (Str.isEmpty(foundUID) == false) && foundUID.equalsIgnoreCase(guid))
                  categoryField = categoryFieldTemp;
            }
         }
      }
      return categoryField;
   }
   
   /**
    * Adds a new database CategoryField to this, CategoryFieldList,
    * at the specified, index 0-based position, and registers it.
    *
    * @param rfd The definition of the field
    * @param pos The index where the CategoryField is to to be added
    * @return The newly created CategoryField, or any existing CategoryField already having the
    * same UID as rfd.getFieldUID(). Practically, this means that you can use this method to find
    * existing, or create non-existing fields, returning a CategoryField proxy object in both situations.
    */
   public CategoryField insert(FieldDefinition rfd, int pos) {
      // The lookup comes first, so inserting a UID that is already present returns the existing
      // proxy and changes nothing.
      String uid = rfd.getFieldUID().toString();
      CategoryField rf = getCategoryField(uid);
      if (rf == null) {
         JPack newPack = JPack.newRecordPack();
         rf =
            new CategoryField(newPack, saver, buildPath(this.path, CategoryField.getPKKeys(), CategoryField.getPKValues(uid)), this.preferences, changeManager);
         rf.setUID(uid);
         rf.setType(rfd.getFieldType());
         rf.setValueInterpretation(rfd.getValueInterpretation());
         rf.setFieldName(rfd.getName());
         // The new pack goes into the core at pos. It is then looked up again so the scan
         // registers it with its core index. The locally built proxy is replaced by the registered
         // one.
         super.insert(rf.getPack(), pos);
         rf = getCategoryField(uid); // this is here to register the field
      }
      return rf;
   }
   
   /**
    * Removes and unregisters an entry from the list and the core.
    */
   public void remove(CategoryField categoryField) {
      super.remove(categoryField.getUID());
   }
   
   public void moveUp(CategoryField entry) throws JPack.NoSuchElementException {
      super.moveUp(getPos(entry.getUID().hashCode()));
   }
   
   public void moveUpToTop(CategoryField entry) throws JPack.NoSuchElementException {
      super.moveUpToTop(getPos(entry.getUID().hashCode()));
   }
   
   public void moveDown(CategoryField entry) throws JPack.NoSuchElementException {
      super.moveDown(getPos(entry.getUID().hashCode()));
   }

   public void moveDownToEnd(CategoryField entry) throws JPack.NoSuchElementException {
      super.moveDownToEnd(getPos(entry.getUID().hashCode()));
   }
   
   static Class categoryFieldClass;
   
   /**
    * Every child path entry maps to CategoryField. The class is loaded on first use and cached in
    * the static field.
    */
   protected static Class getChildClass(PathEntry pathEntry) {
      checkType(pathEntry);
      return categoryFieldClass == null ? (categoryFieldClass = classForName("com.norridex.cumulus.prefs.CategoryField")) : categoryFieldClass;
   }

   protected static boolean hasChildClasses() {
      return true;
   }
   
   /**
    * A missing class is turned into NoClassDefFoundError, an unchecked Error, so callers need not
    * declare ClassNotFoundException.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
